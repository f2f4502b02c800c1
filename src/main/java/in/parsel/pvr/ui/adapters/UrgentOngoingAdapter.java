/*
 * Shows shipper jobs in a RecyclerView as cards with shipment id, client, address, COD amount,
 * tracking and run-sheet ids, and a dial button. QT_FK shipments that carry a tag also get
 * distance, ETA and an urgent badge. onCreateViewHolder inflates the card, and FKViewHolder looks
 * up and styles its views once. onBindViewHolder wires listeners through bind, then resets every
 * optional part before showing it again, because holders are recycled across jobs. Row taps go to
 * the OnPVROrderInteraction listener, while the checkbox and navigate button go to the
 * OnFKOrderInteraction listener with a flag telling them apart.
 */
package in.parsel.pvr.ui.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import in.parsel.pvr.R;
import in.parsel.pvr.api.OnFKOrderInteraction;
import in.parsel.pvr.api.OnPVROrderInteraction;
import in.parsel.pvr.constants.Font;
import in.parsel.pvr.core.PVRApplication;
import in.parsel.pvr.model.ShipperJob;
import in.parsel.pvr.utils.PVRUtil;

import java.util.List;

public class UrgentOngoingAdapter extends RecyclerView.Adapter<UrgentOngoingAdapter.FKViewHolder> {

    private List<ShipperJob> shipperJobList;
    private OnPVROrderInteraction mItemClickListener;
    private OnFKOrderInteraction fListener;
    private Context context;

    /**
     * Keeps the given list by reference, so the caller and this adapter share it, and changing it
     * elsewhere needs a notify call before the view refreshes.
     */
    public UrgentOngoingAdapter(Context context, List<ShipperJob> shipperJobs, OnPVROrderInteraction listener, OnFKOrderInteraction fKListener) {
        shipperJobList = shipperJobs;
        mItemClickListener = listener;
        fListener = fKListener;
        this.context = context;
    }

    @Override
    public FKViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_fk, parent, false);
        return new FKViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final FKViewHolder holder, int position) {
        final ShipperJob job = shipperJobList.get(position);
        // Listeners are attached on every bind so that a recycled holder reports the job it now
        // shows, not one bound earlier.
        holder.bind(job, mItemClickListener, fListener);
        // Stripes alternate by adapter position: even rows are white and odd rows light grey.
        if (position % 2 == 0) {
            holder.mView.setBackgroundColor(Color.parseColor("#ffffff"));
        } else {
            holder.mView.setBackgroundColor(Color.parseColor("#e7ebe8"));
        }

        // Everything below needs getShipment() to be non-null; a missing dest or tag only blanks
        // the value that depends on it.
        holder.txtShipId.setText("#SHIP ID :" + job.getShipment().getShipmentId());
        // The first destination entry supplies the client name, address and phone.
        holder.txtClientName.setText("CLIENT :" + (job.getShipment().getDest() != null ? job.getShipment().getDest().get(0).getName() : ""));
        // When dest is non-null its first entry is read, so an empty dest list would throw here.
        holder.txtAddress.setText("TO :" + (job.getShipment().getDest() != null ? job.getShipment().getDest().get(0).getAddress() : ""));
        // For prepaid jobs this COD text is overwritten at the end of the method, so this line
        // must stay before that check.
        holder.txtCOD.setText("COD :" + job.getShipment().getCod());
        holder.txtTrackingId.setText("TRACK ID :" + job.getShipment().getOrderId());
        holder.txtRunsheetId.setText("RUN ID :" + (job.getShipment().getTag() != null ? job.getShipment().getTag().getRunsheetId() : ""));

        // Unchecking here does not reach the onItemClick path, which runs only when the box
        // becomes checked, and the box is hidden in any case.
        holder.chck.setChecked(false);
        holder.chck.setVisibility(View.GONE);
        if (job.getShipment().getDest() != null) {
            if (!(PVRUtil.isEmptyString(job.getShipment().getDest().get(0).getPhone()))) {
                // recycled views may have hidden the button for an earlier job
                holder.btnCall.setVisibility(View.VISIBLE);
                holder.btnCall.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The number is read again from the same job at click time; ACTION_DIAL
                        // only opens the dialer with the number filled in and does not place the
                        // call.
                        Uri number = Uri.parse("tel:" + job.getShipment().getDest().get(0).getPhone());
                        Intent callIntent = new Intent(Intent.ACTION_DIAL, number);
                        context.startActivity(callIntent);
                    }
                });
            } else {
                holder.btnCall.setVisibility(View.GONE);
            }
        } else {
            holder.btnCall.setVisibility(View.GONE);
        }
        // Both optional blocks start hidden, so a recycled card from a QT_FK job does not keep
        // showing them for a job of another type.
        holder.layoutDT.setVisibility(View.GONE);
        holder.linarUrgent.setVisibility(View.GONE);
        // getType() must be non-null, since equalsIgnoreCase is called on it; the block needs both
        // the QT_FK type and a tag.
        if (job.getShipment().getType().equalsIgnoreCase("QT_FK") && job.getShipment().getTag() != null) {
            holder.layoutDT.setVisibility(View.VISIBLE);
            // When the shipment option is empty, the urgent row stays hidden from the reset above;
            // otherwise it shows only for the one matching option string, compared without regard
            // to case.
            if (!PVRUtil.isEmptyString(job.getShipment().getTag().getShipmentOption())) {
                if (job.getShipment().getTag().getShipmentOption().equalsIgnoreCase("AMZL 111")) {
                    holder.linarUrgent.setVisibility(View.VISIBLE);
                } else {
                    holder.linarUrgent.setVisibility(View.GONE);
                }
            }
            // The stored distance is divided by 1000.0 and shown in default double form, e.g. 2500
            // becomes 2.5 and 1000 becomes 1.0.
            holder.txtDistanceValue.setText(String.valueOf(job.getShipment().getTag().getEstimatedDistance() / 1000.0));
            // The duration is split with integer division and remainder, e.g. 125 gives 2 and 5,
            // printed as 2:05 with the seconds padded to two digits.
            int minutes = job.getShipment().getTag().getEstimatedDuration() / 60;
            int seconds = job.getShipment().getTag().getEstimatedDuration() % 60;
            holder.txtETAValue.setText(String.format("%d:%02d", minutes, seconds));
        }
        // A prepaid job shows zero COD whatever amount the shipment carries; the null and empty
        // checks come first so that equalsIgnoreCase never runs on a missing payment type.
        if (job.getShipment().getTag() != null && !PVRUtil.isEmptyString(job.getShipment().getTag().getPaymentType()) && job.getShipment().getTag().getPaymentType().equalsIgnoreCase("prepay")) {
            holder.txtCOD.setText("COD : 0");
        }
    }

    @Override
    public int getItemCount() {
        return shipperJobList.size();
    }

    /**
     * Because the list is shared, this empties the caller's list as well.
     */
    public void clearAll() {
        shipperJobList.clear();
        notifyDataSetChanged();
    }

    /**
     * Appends to the existing items rather than replacing them; call clearAll first to show only
     * the new jobs.
     */
    public void addAll(List<ShipperJob> jobs) {
        shipperJobList.addAll(jobs);
        notifyDataSetChanged();
    }

    /**
     * Holds the card's views, each found once when the holder is created, with the Avenir typeface
     * set on the text-bearing ones, so binding only sets text, visibility and listeners.
     */
    public class FKViewHolder extends RecyclerView.ViewHolder {
        TextView txtShipId, txtClientName, txtAddress, txtRunsheetId, txtTrackingId, txtCOD;
        CheckBox chck;
        Button btnCall, btnNavigate;
        LinearLayout linarUrgent;
        TextView txtUrgent;
        TextView txtDistanceLbl;
        TextView txtDistanceValue;
        TextView txtETALbl;
        TextView txtETAValue;
        LinearLayout layoutDT;

        public final View mView;

        public FKViewHolder(View itemView) {
            super(itemView);
            mView = itemView;
            txtClientName = mView.findViewById(R.id.txtClientName);
            txtClientName.setTypeface(PVRApplication.getTypeFace(Font.AVENIR_BOOK));

            txtShipId = mView.findViewById(R.id.txtShipmentId);
            txtShipId.setTypeface(PVRApplication.getTypeFace(Font.AVENIR_BOOK));

            txtTrackingId = mView.findViewById(R.id.txtTrackingId);
            txtTrackingId.setTypeface(PVRApplication.getTypeFace(Font.AVENIR_BOOK));

            txtAddress = mView.findViewById(R.id.txtAddress);
            txtAddress.setTypeface(PVRApplication.getTypeFace(Font.AVENIR_BOOK));

            txtRunsheetId = mView.findViewById(R.id.txtRunsheetId);
            txtRunsheetId.setTypeface(PVRApplication.getTypeFace(Font.AVENIR_BOOK));

            txtCOD = mView.findViewById(R.id.txtCOD);
            txtCOD.setTypeface(PVRApplication.getTypeFace(Font.AVENIR_BOOK));

            btnCall = mView.findViewById(R.id.btnCustomer);
            btnCall.setTypeface(PVRApplication.getTypeFace(Font.AVENIR_BOOK));

            chck = mView.findViewById(R.id.check);
            chck.setTypeface(PVRApplication.getTypeFace(Font.AVENIR_BOOK));
            btnNavigate = mView.findViewById(R.id.btnNavigate);
            btnNavigate.setTypeface(PVRApplication.getTypeFace(Font.AVENIR_BOOK));

            linarUrgent = mView.findViewById(R.id.linearUrgent);
            txtUrgent = mView.findViewById(R.id.txtUrgent);
            txtUrgent.setTypeface(PVRApplication.getTypeFace(Font.AVENIR_BOOK));

            txtDistanceLbl = mView.findViewById(R.id.txtDistanceLbl);
            txtDistanceLbl.setTypeface(PVRApplication.getTypeFace(Font.AVENIR_BOOK));

            txtDistanceValue = mView.findViewById(R.id.txtDistanceValue);
            txtDistanceValue.setTypeface(PVRApplication.getTypeFace(Font.AVENIR_BOOK));

            txtETALbl = mView.findViewById(R.id.txtTimeLbl);
            txtETALbl.setTypeface(PVRApplication.getTypeFace(Font.AVENIR_BOOK));

            txtETAValue = mView.findViewById(R.id.txtTimeValue);
            txtETAValue.setTypeface(PVRApplication.getTypeFace(Font.AVENIR_BOOK));

            layoutDT = mView.findViewById(R.id.layoutDT);
        }

        /**
         * Replaces all three listeners on each call. A row tap sends the job to the PVR listener;
         * the checkbox and navigate button use the FK listener with false and true respectively.
         */
        public void bind(final ShipperJob item, final OnPVROrderInteraction listener, final OnFKOrderInteraction fListener) {
            mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(item);
                }
            });
            chck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The box works as a one-shot trigger: checking it reports the job and then
                    // unchecks it at once, and this test ignores the resulting false callback.
                    if (isChecked) {
                        fListener.onItemClick(item, false);
                        buttonView.setChecked(false);
                    }
                }
            });
            btnNavigate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fListener.onItemClick(item, true);
                }
            });
        }

    }
}
