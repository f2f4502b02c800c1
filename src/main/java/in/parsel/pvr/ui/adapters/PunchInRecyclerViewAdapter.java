/*
 * Shows a list of ShipperJob entries as punch-in rows, each with the shipment id, order id, order
 * number, a drop address and, for "MM" shipments, a slot start time. Each row also has a checkbox
 * that records the selection on the job itself. The adapter keeps the caller's list by reference:
 * addAll and clearAll change that list and redraw every row, and getShipperJobs returns it so
 * callers can read which jobs were checked. Row taps go to the listener through ViewHolder.bind,
 * while PagingAdapter's own binding runs before this class fills in a row.
 */
package in.parsel.pvr.ui.adapters;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import in.parsel.pvr.R;
import in.parsel.pvr.api.OnPunchInInteractionListener;
import in.parsel.pvr.constants.Font;
import in.parsel.pvr.core.PVRApplication;
import in.parsel.pvr.model.Address;
import in.parsel.pvr.model.ShipperJob;
import in.parsel.pvr.ui.customcontrolls.PagingAdapter;
import in.parsel.pvr.utils.PVRUtil;

import java.util.List;

public class PunchInRecyclerViewAdapter extends PagingAdapter {

    /**
     * Held by reference, not copied, so the caller's list and this adapter always see the same
     * jobs and the same selected flags.
     */
    private final List<ShipperJob> mValues;
    private final OnPunchInInteractionListener mListener;


    public PunchInRecyclerViewAdapter(List<ShipperJob> items,
                                      OnPunchInInteractionListener listener) {
        mValues = items;
        mListener = listener;
    }

    /**
     * Appends the new jobs and redraws the whole list with notifyDataSetChanged, since no item
     * range is reported.
     */
    public void addAll(List<ShipperJob> item) {

        this.mValues.addAll(item);
        notifyDataSetChanged();
    }

    public void clearAll() {

        this.mValues.clear();
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent,
                                         int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_punch_in, parent, false);
        return new ViewHolder(view);

    }

    @Override
    public void onBindViewHolder(
            final RecyclerView.ViewHolder
                    viewHolder,
            int position) {
        // The base binding runs first, and the instanceof guard means holders of any other type
        // get only that base binding.
        super.onBindViewHolder(viewHolder, position);
        if (viewHolder instanceof ViewHolder) {
            final ViewHolder holder = (ViewHolder) viewHolder;

            holder.bind(mValues.get(position), mListener);
            // Rows are striped by position: even positions such as 0 and 2 are white, and odd
            // positions such as 1 and 3 are light grey.
            if(position%2==0){
                holder.mView.setBackgroundColor(Color.parseColor("#ffffff"));
            }
            else{
                holder.mView.setBackgroundColor(Color.parseColor("#e7ebe8"));
            }
            // bind already captured the same job for the row click; mItem is what the code below
            // and the checkbox handler read.
            holder.mItem = mValues.get(position);

            holder.txtShipmentId.setText(String.valueOf(holder.mItem.getShipment().getShipmentId()));
            // When the order id is non-empty, its row is made visible and shows the value;
            // otherwise the text falls back to "N/A".
            if(!PVRUtil.isEmptyString(holder.mItem.getShipment().getOrderId())) {

                holder.linearOrderId.setVisibility(View.VISIBLE);

                holder.txtOrderId.setText(String.valueOf(holder.mItem.getShipment().getOrderId()));


            }
            else{
                holder.txtOrderId.setText("N/A");
            }
            if(!PVRUtil.isEmptyString(holder.mItem.getShipment().getOrderNumber())) {

                holder.linearOrderNo.setVisibility(View.VISIBLE);

                holder.txtOrderNo.setText(String.valueOf(holder.mItem.getShipment().getOrderNumber()));


            }
            else{
                holder.txtOrderNo.setText("N/A");
            }
            // The drop address is picked from up to three sources, in order. First comes the first
            // actual destination, then the first planned destination, and last the "Dest not
            // configured" text. A source is used only if its list is non-null and non-empty and
            // its first Address formats to a non-empty string.
            if(holder.mItem.getShipment().getActualDest()!=null && !holder.mItem.getShipment().getActualDest().isEmpty() && !PVRUtil.isEmptyString(PVRUtil.getAddress((Address) holder.mItem.getShipment().getActualDest().get(0)))) {

              String address= PVRUtil.getAddress((Address) holder.mItem.getShipment().getActualDest().get(0));
                holder.txtDropPoint.setText("DROP :" + address);

            }
            else if(holder.mItem.getShipment().getDest()!=null && !holder.mItem.getShipment().getDest().isEmpty() && !PVRUtil.isEmptyString(PVRUtil.getAddress((Address) holder.mItem.getShipment().getDest().get(0)))){

                String address= PVRUtil.getAddress((Address) holder.mItem.getShipment().getDest().get(0));
                holder.txtDropPoint.setText("DROP :"+address);


            }
            else{
                holder.txtDropPoint.setText("Dest not configured");
            }
            // The slot row appears only for shipments whose type is "MM", compared ignoring case,
            // and it shows the slot's start time. Every other type hides the row with GONE.
            if(!PVRUtil.isEmptyString(holder.mItem.getShipment().getType()) && holder.mItem.getShipment().getType().equalsIgnoreCase("MM")){
                holder.linearSlotNo.setVisibility(View.VISIBLE);
                holder.txtSlotValue.setText(holder.mItem.getShipment().getSlot().getStartTime());
            }
            else{
                holder.linearSlotNo.setVisibility(View.GONE);
            }
            // The tag carries the job to the click handler. Selection is applied with
            // setOnClickListener rather than a checked-change listener, so the setChecked call
            // just below restores the stored state without writing it back.
            holder.checkbox.setTag(holder.mItem);
            holder.checkbox.setChecked(holder.mItem.isSelected());
            holder.checkbox.setOnClickListener( new View.OnClickListener() {
                public void onClick(View v) {
                    CheckBox cb = (CheckBox) v ;
                    ShipperJob company = (ShipperJob) cb.getTag();
                    // In this handler, the tagged job and holder.mItem are the same object, so
                    // both calls set the same flag.
                    company.setSelected(cb.isChecked());
                    holder.mItem.setSelected(cb.isChecked());
                }
            });
        }
    }

    @Override
    public int getPagingItemCount () {
        return mValues.size();
    }

    @Override
    public int getItemCount () {
        return mValues.size();
    }

    /**
     * Returns the live backing list, including each job's selected flag as set through the
     * checkboxes.
     */
    public List<ShipperJob> getShipperJobs () {
        return mValues;
    }

    @Override
    public int getPagingLayout () {
        return R.layout.layout_punch_in;
    }

    /**
     * Looks up each row's views once and gives every text view the Gotham Book typeface. Tapping a
     * row is wired up per position in bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public TextView txtShipmentId, txtOrderId, txtOrderNo, txtDropPoint,txtSlotValue;
        public CheckBox checkbox;
        public LinearLayout linearShipId, linearOrderId, linearOrderNo, linearSlotNo;
        public ShipperJob mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            txtShipmentId = (TextView) view.findViewById(R.id.txtShipmentId);
            txtShipmentId.setTypeface(PVRApplication.getTypeFace(Font.GOTHAM_BOOK));
            txtOrderId = (TextView) view.findViewById(R.id.txtOrderId);
            txtOrderId.setTypeface(PVRApplication.getTypeFace(Font.GOTHAM_BOOK));
            txtOrderNo = (TextView) view.findViewById(R.id.txtOrderNo);
            txtOrderNo.setTypeface(PVRApplication.getTypeFace(Font.GOTHAM_BOOK));
            txtDropPoint= (TextView) view.findViewById(R.id.txtDropLocation);
            txtDropPoint.setTypeface(PVRApplication.getTypeFace(Font.GOTHAM_BOOK));
            checkbox = (CheckBox) view.findViewById(R.id.check);
            linearShipId = (LinearLayout) view.findViewById(R.id.linearShipId);
            linearOrderId = (LinearLayout) view.findViewById(R.id.linearOrderId);
            linearOrderNo = (LinearLayout) view.findViewById(R.id.linearOrderNo);
            linearSlotNo = (LinearLayout) view.findViewById(R.id.linearSlot);
            txtSlotValue=(TextView) view.findViewById(R.id.txtSlotValue);
            txtSlotValue.setTypeface(PVRApplication.getTypeFace(Font.GOTHAM_BOOK));

        }

        /**
         * Each call replaces the row's click listener, so a reused view always reports the job it
         * currently shows.
         */
        public void bind ( final ShipperJob item,
                final OnPunchInInteractionListener listener){

            mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.OnPunchInInteraction(item);
                }
            });
        }
    }
}
