/*
 * Binds a list of ShipperJob records to rows of the fragment_unassignedshipment layout in a
 * RecyclerView. onCreateViewHolder inflates a row, and the ViewHolder looks up its text views and
 * call buttons once. onBindViewHolder then fills them from the job's shipment, reading the first
 * entry of each address or destination list, and wires the call buttons to open the phone dialer.
 * The list passed to the constructor is read directly for each position and for the item count,
 * and a tap on a row is passed to the optional listener along with the bound job.
 */
package in.parsel.pvr.ui.fragment;

import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import in.parsel.pvr.R;
import in.parsel.pvr.api.OnListFragmentInteractionListener;
import in.parsel.pvr.core.PVRApplication;
import in.parsel.pvr.model.ShipperJob;
import in.parsel.pvr.utils.DateUtil;
import in.parsel.pvr.utils.PVRUtil;

import java.util.List;

public class TurnedAwayShipmentRecyclerViewAdapter extends RecyclerView.Adapter<TurnedAwayShipmentRecyclerViewAdapter.ViewHolder> {

    /**
     * The caller's list is kept by reference, not copied, so getItemCount and binding always see
     * its current contents.
     */
    private final List<ShipperJob> mValues;
    private final OnListFragmentInteractionListener mListener;

    public TurnedAwayShipmentRecyclerViewAdapter(List<ShipperJob> items, OnListFragmentInteractionListener listener) {
        mValues = items;
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_unassignedshipment, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // The job is stored on the holder so that the click listeners created below read it
        // through the holder when clicked, not when bound.
        holder.mItem = mValues.get(position);
        // The shipment id is written only when the order number is empty. Otherwise txtShipmentId
        // is cleared.
        if (PVRUtil.isEmptyString(holder.mItem.getShipment().getOrderNumber()))
            holder.txtShipmentId.setText("#SHIP ID :" + holder.mItem.getShipment().getShipmentId());
        else
            holder.txtShipmentId.setText("");

        // Every branch sets some text, even an empty one, because rows are recycled and text from
        // an earlier binding would otherwise stay on screen.
        if (holder.mItem.getShipment().getCreatedDate() != null)
            holder.txtStartTime.setText(DateUtil.getFormattedDateWithTime(holder.mItem.getShipment().getCreatedDate()));
        else
            holder.txtStartTime.setText("");

        // Only the first pickup address entry is shown, however many the list holds.
        if (holder.mItem.getShipment().getAddress() != null) {
            holder.txtPickUp.setText("From :" + holder.mItem.getShipment().getAddress().get(0).getAddress());
        } else holder.txtPickUp.setText("Origin not configured");
        // Cleared first so that a recipient name from a recycled row is not left behind when
        // neither destination below supplies a name.
        holder.txtReceipientName.setText("");
        // actualDest wins over dest whenever its first entry formats to a non-empty address. For
        // example, if actualDest is null and dest's first entry formats to "MG Road", the row
        // reads "To :MG Road", and its name, if non-empty, fills the recipient field.
        if (holder.mItem.getShipment().getActualDest() != null && !PVRUtil.isEmptyString(PVRUtil.getAddress(holder.mItem.getShipment().getActualDest().get(0)))) {
            String address = PVRUtil.getAddress(holder.mItem.getShipment().getActualDest().get(0));
            holder.txtDrop.setText("To :" + address);
            if (!PVRUtil.isEmptyString(holder.mItem.getShipment().getActualDest().get(0).getName())) {
                holder.txtReceipientName.setText(holder.mItem.getShipment().getActualDest().get(0).getName());
            }
        } else if (holder.mItem.getShipment().getDest() != null && !PVRUtil.isEmptyString(PVRUtil.getAddress(holder.mItem.getShipment().getDest().get(0)))) {
            String address = PVRUtil.getAddress(holder.mItem.getShipment().getDest().get(0));
            holder.txtDrop.setText("To :" + address);
            if (!PVRUtil.isEmptyString(holder.mItem.getShipment().getDest().get(0).getName())) {
                holder.txtReceipientName.setText(holder.mItem.getShipment().getDest().get(0).getName());
            }
        } else {
            holder.txtDrop.setText("Dest not configured");
        }

        // The button is made visible before each decision because a recycled row may have hidden
        // it in an earlier binding.
        holder.btnReceipientNo.setVisibility(View.VISIBLE);
        if (holder.mItem.getShipment().getDest() != null) {
            if (!PVRUtil.isEmptyString(holder.mItem.getShipment().getDest().get(0).getPhone())) {
                holder.btnReceipientNo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The phone is read again at click time from holder.mItem, so the number
                        // dialled is that of the job bound when the tap happens.
                        Uri number = Uri.parse("tel:" + holder.mItem.getShipment().getDest().get(0).getPhone());
                        Intent dial = new Intent(Intent.ACTION_DIAL, number);
                        v.getContext().startActivity(dial);
                    }
                });
            } else {
                holder.btnReceipientNo.setVisibility(View.GONE);
            }
        } else {
            holder.btnReceipientNo.setVisibility(View.GONE);
        }

        // The shipment's user phone takes priority, and the carrier phone is used only when the
        // user is null. A user with an empty phone hides the button even if the carrier has a
        // phone.
        holder.btnCarrierNo.setVisibility(View.VISIBLE);
        if (holder.mItem.getShipment().getUser() != null) {
            if (!PVRUtil.isEmptyString(holder.mItem.getShipment().getUser().getPhone())) {
                holder.btnCarrierNo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Uri number = Uri.parse("tel:" + holder.mItem.getShipment().getUser().getPhone());
                        Intent dial = new Intent(Intent.ACTION_DIAL, number);
                        v.getContext().startActivity(dial);
                    }
                });
            } else {
                holder.btnCarrierNo.setVisibility(View.GONE);
            }
        } else if (holder.mItem.getShipment().getCarrier() != null) {
            if (!PVRUtil.isEmptyString(holder.mItem.getShipment().getCarrier().getPhone())) {
                holder.btnCarrierNo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Uri number = Uri.parse("tel:" + holder.mItem.getShipment().getCarrier().getPhone());
                        Intent dial = new Intent(Intent.ACTION_DIAL, number);
                        v.getContext().startActivity(dial);
                    }
                });
            } else {
                holder.btnCarrierNo.setVisibility(View.GONE);
            }
        } else {
            holder.btnCarrierNo.setVisibility(View.GONE);
        }
        // The COD value is appended after the rupee sign exactly as getCod returns it, with no
        // number formatting.
        holder.txtCOD.setText("COD :\u20B9" + holder.mItem.getShipment().getCod());
        // The listener is set on the whole row root. A missing listener makes taps do nothing.
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mListener) {
                    // Notify the listener that an item has been selected.
                    mListener.onListFragmentInteraction(holder.mItem);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Root view of the row, which is also the target of the row click listener.
         */
        public final View mView;
        public ShipperJob mItem;
        TextView txtShipmentId;
        TextView txtCarrierName;
        Button btnCarrierNo;
        TextView txtPickUp;
        TextView txtDrop;
        TextView txtReceipientName;
        TextView txtStartTime;
        TextView txtEndTime;
        Button btnReceipientNo;
        TextView txtCOD;
        TextView txtAmountPaid;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            // Each lookup happens once per holder, so binding a recycled row needs no further
            // findViewById calls.
            txtShipmentId = itemView.findViewById(R.id.txtPLShipmentId);
            txtCarrierName = itemView.findViewById(R.id.txtPLCarrierName);
            btnCarrierNo = itemView.findViewById(R.id.btnPLCallShipper);
            txtPickUp = itemView.findViewById(R.id.txtPLFromAddress);
            txtDrop = itemView.findViewById(R.id.txtPLToAddress);
            txtReceipientName = itemView.findViewById(R.id.txtPFReceipientName);
            txtStartTime = itemView.findViewById(R.id.txtStartTime);
            txtEndTime = itemView.findViewById(R.id.txtEndTime);
            btnReceipientNo = itemView.findViewById(R.id.btPLCallReceipient);
            txtCOD = itemView.findViewById(R.id.txtPLCOD);
            txtAmountPaid = itemView.findViewById(R.id.txtPLAmountPaid);
        }

    }
}
