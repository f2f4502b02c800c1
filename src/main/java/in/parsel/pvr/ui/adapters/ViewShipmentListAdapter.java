/*
 * Shows a list of shipper jobs in a RecyclerView, one card per job. The adapter holds the job
 * list, and callers append to it or empty it through addAll and clearAll, each of which redraws
 * every row. For each visible row, onBindViewHolder reads the job's shipment, fills the holder's
 * text views, hides sections whose data is missing and wires call buttons that open the phone
 * dialer. getAddress chooses between the geocoded and the entered text of an address. The nested
 * holder looks up its child views and sets their typeface once, when the row is created.
 */
package in.parsel.pvr.ui.adapters;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import in.parsel.pvr.R;
import in.parsel.pvr.constants.Font;
import in.parsel.pvr.core.PVRApplication;
import in.parsel.pvr.model.Address;
import in.parsel.pvr.model.ShipperJob;
import in.parsel.pvr.utils.PVRUtil;

import java.util.List;

public class ViewShipmentListAdapter extends RecyclerView.Adapter<ViewShipmentListAdapter.PickUpViewHolder> {

    /**
     * Jobs are shown in list order. This is the same list object passed to the constructor, so
     * addAll, clearAll and getLoads all work on that one instance.
     */
    private final List<ShipperJob> mValues;

    public ViewShipmentListAdapter(List<ShipperJob> dataSet) {
        // The caller's list is kept as is, not copied, so later changes the caller makes to it
        // also change what getItemCount and onBindViewHolder see.
        mValues = (dataSet);
    }

    /**
     * Appends the new jobs after the existing ones. notifyDataSetChanged carries no position
     * range, so every visible row is rebound.
     */
    public void addAll(List<ShipperJob> newLoads){
        mValues.addAll(newLoads);
        notifyDataSetChanged();
    }

    /**
     * Empties the shared list and redraws, leaving getItemCount at zero.
     */
    public void clearAll(){
        mValues.clear();
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public PickUpViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself. The parent is still
        // passed so the root's layout params are resolved against it.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_parsel, parent, false);
        return new PickUpViewHolder(view);
    }


    @Override
    public void onBindViewHolder(@NonNull final PickUpViewHolder holder, int position) {

        // bind has an empty body, so all the row filling happens in the steps below.
        holder.bind(mValues.get(position));

        final ShipperJob job = mValues.get(position);
        // Alternates row backgrounds. Even positions such as 0 and 2 get the first color and odd
        // ones such as 1 and 3 get the second.
        if (position % 2 == 0) {
            holder.mView.setBackgroundColor(Color.parseColor("#ffffff"));
        } else {
            holder.mView.setBackgroundColor(Color.parseColor("#e7ebe8"));
        }
        // String.valueOf turns the ID, whatever type the getter returns, into text before it is
        // set.
        holder.txtShipmentId.setText(String.valueOf(job.getShipment().getShipmentId()));

        // An empty order number shows "N/A" instead of hiding the row. Only the non-empty branch
        // sets its container visible.
        if(PVRUtil.isEmptyString(job.getShipment().getOrderNumber())){
            holder.txtOrderNo.setText("N/A");
        }else{
            holder.linearOrderNo.setVisibility(View.VISIBLE);
            holder.txtOrderNo.setText(job.getShipment().getOrderNumber());
        }

        if(PVRUtil.isEmptyString(job.getShipment().getOrderId())){
            holder.txtOrderId.setText("N/A");
        }else{
            holder.linearOrderId.setVisibility(View.VISIBLE);
            holder.txtOrderId.setText(job.getShipment().getOrderId());
        }

        // This first pass at the "from" line uses the carrier's full name. It is decided again
        // below whenever a pickup address exists, so this result stands only when the address list
        // is null or empty.
        if(job.getShipment().getCarrier() != null){
            if(!PVRUtil.isEmptyString(job.getShipment().getCarrier().getFirstName())){
                holder.linearFrom.setVisibility(View.VISIBLE);
                holder.txtFrom.setText(job.getShipment().getCarrier().getFirstName() + " " + job.getShipment().getCarrier().getLastName());
            }else{
                holder.linearFrom.setVisibility(View.GONE);
            }
        }else{
            holder.linearFrom.setVisibility(View.GONE);
        }

        // The pickup section needs a non-null, non-empty address list, and only its first entry is
        // read.
        if (job.getShipment().getAddress() != null && job.getShipment().getAddress().size() > 0) {
            holder.linearpick.setVisibility(View.VISIBLE);

            // Option 1 asks for the geocoded text. getAddress returns "" when it is empty, so the
            // pickup text is cleared rather than left showing a value from a recycled row.
            String pickUpGAddObj = getAddress(job.getShipment().getAddress().get(0), 1);

            holder.txtPick.setText(pickUpGAddObj);

            // Overrides the earlier "from" line in priority order: the shipment user's name, else
            // the carrier's name, else the name on the first pickup address. For example, with no
            // user and a carrier named "A" "B", it shows "A B".
            if(job.getShipment().getUser() != null){
                if(!PVRUtil.isEmptyString(job.getShipment().getUser().getFirstName())){
                    holder.linearFrom.setVisibility(View.VISIBLE);
                    holder.txtFrom.setText(job.getShipment().getUser().getFirstName() + " " + job.getShipment().getUser().getLastName());
                }else{
                    holder.linearFrom.setVisibility(View.GONE);
                }
            }else if(job.getShipment().getCarrier() != null){
                if(!PVRUtil.isEmptyString(job.getShipment().getCarrier().getFirstName())){
                    holder.linearFrom.setVisibility(View.VISIBLE);
                    holder.txtFrom.setText(job.getShipment().getCarrier().getFirstName() + " " + job.getShipment().getCarrier().getLastName());
                }else{
                    holder.linearFrom.setVisibility(View.GONE);
                }
            }else{
                if(!PVRUtil.isEmptyString(job.getShipment().getAddress().get(0).getName())){
                    holder.linearFrom.setVisibility(View.VISIBLE);
                    holder.txtFrom.setText(job.getShipment().getAddress().get(0).getName());
                }else{
                    holder.linearFrom.setVisibility(View.GONE);
                }
            }
        } else {
            holder.linearpick.setVisibility(View.GONE);
        }

        // The destination comes from the actual-destination list when that list is non-empty, and
        // falls back to the planned destination list otherwise. In both cases only the first entry
        // is read.
        if (job.getShipment().getActualDest() != null && job.getShipment().getActualDest().size() > 0) {

            String gDestAddress = getAddress(job.getShipment().getActualDest().get(0), 1);
            // Both the geocoded (option 1) and entered (option 2) texts are fetched. The drop
            // section is hidden only when both are empty; otherwise each text goes to its own
            // view, even if one of them is blank.
            String eAddress = getAddress(job.getShipment().getActualDest().get(0), 2);

            if(PVRUtil.isEmptyString(gDestAddress) && PVRUtil.isEmptyString(eAddress)){
                holder.linearDrop.setVisibility(View.GONE);

            }else{
                holder.linearDrop.setVisibility(View.VISIBLE);
                holder.txtDrop.setText(gDestAddress);
                holder.txtEDrop.setText(eAddress);
            }

            if(!PVRUtil.isEmptyString(job.getShipment().getActualDest().get(0).getName())){
                holder.linearTo.setVisibility(View.VISIBLE);
                holder.txtTo.setText(job.getShipment().getActualDest().get(0).getName());
            }else{
                holder.linearTo.setVisibility(View.GONE);
            }


        } else if(job.getShipment().getDest() != null && job.getShipment().getDest().size() > 0){
            String gDestAddress = getAddress(job.getShipment().getDest().get(0), 1);
            String eDestAddress = getAddress(job.getShipment().getDest().get(0), 2);

            if(PVRUtil.isEmptyString(gDestAddress) && PVRUtil.isEmptyString(eDestAddress)){
                holder.linearDrop.setVisibility(View.GONE);
            }else{
                holder.linearDrop.setVisibility(View.VISIBLE);
                holder.txtDrop.setText(gDestAddress);
                holder.txtEDrop.setText(eDestAddress);
            }

            if(!PVRUtil.isEmptyString(job.getShipment().getDest().get(0).getName())){
                holder.linearTo.setVisibility(View.VISIBLE);
                holder.txtTo.setText(job.getShipment().getDest().get(0).getName());
            }else{
                holder.linearTo.setVisibility(View.GONE);
            }
        }else{
            // With no destination in either list, both the drop section and the recipient-name
            // section are hidden.
            holder.linearDrop.setVisibility(View.GONE);
            holder.linearTo.setVisibility(View.GONE);
            holder.txtDrop.setText("Dest not configured");
        }

        // The recipient call button looks only at the planned destination list, never the actual
        // one, and uses the phone on its first entry.
        if (job.getShipment().getDest() != null && job.getShipment().getDest().size() > 0) {

            if(!PVRUtil.isEmptyString(job.getShipment().getDest().get(0).getPhone())){
                holder.btnReceipientNo.setVisibility(View.VISIBLE);
                // A new listener is set on every bind and replaces the previous one, so a recycled
                // button dials the current job. The phone number is read again from the job at
                // click time.
                holder.btnReceipientNo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // ACTION_DIAL opens the dialer with the number filled in without placing
                        // the call. The intent is started through PVRApplication.getAppContext()
                        // rather than the row's context, so FLAG_ACTIVITY_NEW_TASK is set. Any
                        // exception here is caught and ignored, so a failed dial shows nothing.
                        try {
                            Uri call = Uri.parse("tel:" + job.getShipment().getDest().get(0).getPhone());
                            Intent callIntent = new Intent(Intent.ACTION_DIAL, call);
                            callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            PVRApplication.getAppContext().startActivity(callIntent);
                        } catch (Exception e) {

                        }
                    }
                });
            }else{
                holder.btnReceipientNo.setVisibility(View.GONE);
            }

        }else{
            holder.btnReceipientNo.setVisibility(View.GONE);
        }

        // The slot row appears only when the type equals "MM" ignoring case, so "mm" also matches,
        // and only when a slot object exists. The slot's start time is shown as returned.
        if(!PVRUtil.isEmptyString(job.getShipment().getType())){
            if(job.getShipment().getType().equalsIgnoreCase("MM") && job.getShipment().getSlot() != null){
                holder.linearSlot.setVisibility(View.VISIBLE);
                holder.txtSlotNo.setText(job.getShipment().getSlot().getStartTime());
            }else{
                holder.linearSlot.setVisibility(View.GONE);
            }
        }else{
            holder.linearSlot.setVisibility(View.GONE);
        }


        // The carrier call button follows the same user-then-carrier priority as the "from" name.
        // A user with no phone therefore hides the button even if the carrier has one, because the
        // carrier branch is not reached.
        if(job.getShipment().getUser() != null){
            if(!PVRUtil.isEmptyString(job.getShipment().getUser().getPhone())){
                holder.btnCarrierNo.setVisibility(View.VISIBLE);
                holder.btnCarrierNo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same dial flow as the recipient button, with the user's phone read at
                        // click time. This handler has no try/catch around starting the dialer.
                        Uri call = Uri.parse("tel:" + job.getShipment().getUser().getPhone());
                        Intent callIntent = new Intent(Intent.ACTION_DIAL, call);
                        callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        PVRApplication.getAppContext().startActivity(callIntent);
                    }
                });
            }else{
                holder.btnCarrierNo.setVisibility(View.GONE);
            }
        }else if(job.getShipment().getCarrier() != null){
            if(!PVRUtil.isEmptyString(job.getShipment().getCarrier().getPhone())){
                holder.btnCarrierNo.setVisibility(View.VISIBLE);
                holder.btnCarrierNo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Uri call = Uri.parse("tel:" + job.getShipment().getCarrier().getPhone());
                        Intent callIntent = new Intent(Intent.ACTION_DIAL, call);
                        callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        PVRApplication.getAppContext().startActivity(callIntent);
                    }
                });
            }else{
                holder.btnCarrierNo.setVisibility(View.GONE);
            }
        }else{
            holder.btnCarrierNo.setVisibility(View.GONE);
        }


    }

    // option 1 returns the geocoded address, option 2 the entered address
    private String getAddress(Address address, int option) {

        // Returns the geocoded text for option 1 or the entered text for option 2, but only when
        // that field is non-empty. An empty field, or any other option value, gives "". For
        // example, option 2 with an empty entered address returns "" even when geocoded text
        // exists.
        if(!PVRUtil.isEmptyString(address.getGaddress()) && option == 1){
            return address.getGaddress();
        }else if(!PVRUtil.isEmptyString(address.getAddress()) && option == 2){
            return address.getAddress();
        }
        return "";
    }

    @Override
    public int getItemCount() {
        // The count reads the shared list directly, so it matches whatever addAll, clearAll or
        // outside changes last left there.
        return mValues.size();
    }


    /**
     * Caches each child view when the row is created, so binding a recycled row does no view
     * lookups.
     */
    public class PickUpViewHolder extends RecyclerView.ViewHolder {

        LinearLayout linearShipId;
        TextView txtShipmentId;

        LinearLayout linearOrderId;
        TextView txtOrderId;

        LinearLayout linearOrderNo;
        TextView txtOrderNo;

        LinearLayout linearSlot;
        TextView txtSlotNo;

        LinearLayout linearFrom;
        TextView txtFrom;

        LinearLayout linearTo;
        TextView txtTo;

        LinearLayout linearpick;
        TextView txtPick;

        LinearLayout linearDrop;
        TextView txtDrop;
        TextView txtEDrop;

        Button btnCarrierNo;
        Button btnReceipientNo;
        Button btnReschedule;
        Button btnViewLoads;
        /**
         * The row's root view, which onBindViewHolder colors by position.
         */
        private final View mView;
        private ShipperJob mItem;

        public PickUpViewHolder(View view) {
            super(view);
            mView = view;

            linearShipId = (LinearLayout) itemView.findViewById(R.id.linearShipId);
            txtShipmentId = (TextView) itemView.findViewById(R.id.txtShipmentId);
            // Every text view and button gets the same typeface from PVRApplication. This happens
            // once per created row, not on every bind.
            txtShipmentId.setTypeface(PVRApplication.getTypeFace(Font.AVENIR_BOOK));

            linearOrderId = (LinearLayout) itemView.findViewById(R.id.linearOrderId);
            txtOrderId = (TextView) itemView.findViewById(R.id.txtOrderId);
            txtOrderId.setTypeface(PVRApplication.getTypeFace(Font.AVENIR_BOOK));

            linearOrderNo = (LinearLayout) itemView.findViewById(R.id.linearOrderNo);
            txtOrderNo = (TextView) itemView.findViewById(R.id.txtOrderNo);
            txtOrderNo.setTypeface(PVRApplication.getTypeFace(Font.AVENIR_BOOK));

            linearSlot = (LinearLayout) itemView.findViewById(R.id.linearSlot);
            // The slot time is shown in the view with id txtSlotValue.
            txtSlotNo = (TextView) itemView.findViewById(R.id.txtSlotValue);
            txtSlotNo.setTypeface(PVRApplication.getTypeFace(Font.AVENIR_BOOK));

            linearFrom = (LinearLayout) itemView.findViewById(R.id.linearFrom);
            txtFrom = (TextView) itemView.findViewById(R.id.txtFrom);
            txtFrom.setTypeface(PVRApplication.getTypeFace(Font.AVENIR_BOOK));

            linearTo = (LinearLayout) itemView.findViewById(R.id.linearTo);
            txtTo = (TextView) itemView.findViewById(R.id.txtTo);
            txtTo.setTypeface(PVRApplication.getTypeFace(Font.AVENIR_BOOK));

            linearpick = (LinearLayout) itemView.findViewById(R.id.linearPickAddress);
            txtPick = (TextView) itemView.findViewById(R.id.txtPick);
            txtPick.setTypeface(PVRApplication.getTypeFace(Font.AVENIR_BOOK));

            linearDrop = (LinearLayout) itemView.findViewById(R.id.linearDropAddress);
            txtDrop = (TextView) itemView.findViewById(R.id.txtDrop);
            txtDrop.setTypeface(PVRApplication.getTypeFace(Font.AVENIR_BOOK));

            txtEDrop = (TextView) itemView.findViewById(R.id.txtEDrop);
            txtEDrop.setTypeface(PVRApplication.getTypeFace(Font.AVENIR_BOOK));

            btnCarrierNo = (Button) itemView.findViewById(R.id.btnCarrier);
            btnCarrierNo.setTypeface(PVRApplication.getTypeFace(Font.AVENIR_BOOK));

            btnReceipientNo = (Button) itemView.findViewById(R.id.btnRecipient);
            btnReceipientNo.setTypeface(PVRApplication.getTypeFace(Font.AVENIR_BOOK));

            // The reschedule and view-loads buttons are looked up and styled, but onBindViewHolder
            // sets no listener or visibility on them.
            btnReschedule = (Button) itemView.findViewById(R.id.btnReschedule);
            btnReschedule.setTypeface(PVRApplication.getTypeFace(Font.AVENIR_BOOK));

            btnViewLoads = (Button) itemView.findViewById(R.id.btnViewLoads);
            btnViewLoads.setTypeface(PVRApplication.getTypeFace(Font.AVENIR_BOOK));
        }

        public void bind(final ShipperJob parsel) {

        }
    }

    /**
     * Returns the adapter's own list, not a copy. Changes made through it skip the notifications
     * that addAll and clearAll send, so the view refreshes only when something else asks it to.
     */
    public List<ShipperJob> getLoads() {
        return mValues;
    }
}
