/*
 * Shows delivered shipper jobs as a paged RecyclerView list, one row per job with its shipment id,
 * a date header, a person's name and the distance travelled. The adapter shares the caller's list:
 * addAll appends to that same list and clearAll empties it, and each then triggers a full refresh.
 * Each bound row compares its shipment's created date with the previous row's, so the date header
 * appears only where the date changes along the list. A row click passes its job to the listener
 * given at construction.
 */
package in.parsel.pvr.ui.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import in.parsel.pvr.R;
import in.parsel.pvr.api.OnListFragmentInteractionListener;
import in.parsel.pvr.model.ShipperJob;
import in.parsel.pvr.ui.customcontrolls.PagingAdapter;
import in.parsel.pvr.utils.DateUtil;
import in.parsel.pvr.utils.PVRUtil;

import java.util.Date;
import java.util.List;

public class DeliveredShipmentRecyclerViewAdapter extends PagingAdapter {

    /**
     * The caller's list, held by reference, so changes made through addAll and clearAll are
     * visible to the caller too.
     */
    private final List<ShipperJob> mValues;
    /**
     * Must be non-null by the time a row is clicked, because bind calls it without a check.
     */
    private final OnListFragmentInteractionListener mListener;

    public DeliveredShipmentRecyclerViewAdapter(List<ShipperJob> items, OnListFragmentInteractionListener listener) {
        mValues = items;
        mListener = listener;
    }

    public void addAll(List<ShipperJob> items){
        mValues.addAll(items);
        notifyDataSetChanged();
    }

    public void clearAll(){
        mValues.clear();
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_deliveredshipment, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        // The base paging adapter binds first. Holders of any other type get only that base
        // binding.
        super.onBindViewHolder(viewHolder, position);

        if(viewHolder instanceof ViewHolder) {

            ViewHolder holder = (ViewHolder) viewHolder;
            holder.bind(mValues.get(position), mListener);
            holder.mItem = mValues.get(position);
            holder.txtShipmentId.setText(holder.mItem.getShipment().getShipmentId() + "");

            // Both dates go through the same formatting helper, so rows are compared on its
            // result. Example: rows 3 and 4 with equal formatted dates hide the header on row 4.
            // Row 0 has no previous date, so it always shows the header.
            Date curDate = DateUtil.getFormattedDate(holder.mItem.getShipment().getCreatedDate());
            Date prevDate = null;
            if (position > 0) {
                int prevpos = position - 1;
                if (prevpos >= 0) {
                    prevDate = DateUtil.getFormattedDate(mValues.get(prevpos).getShipment().getCreatedDate());
                }
            }

            if (prevDate != null && prevDate.equals(curDate)) {
                holder.relDate.setVisibility(View.GONE);
            } else {
                holder.relDate.setVisibility(View.VISIBLE);
                holder.txtDate.setText(DateUtil.getFullDateString(holder.mItem.getShipment().getCreatedDate()));
            }

            // The shipment's user takes precedence over its carrier. If the chosen person's first
            // name is empty, the name text stays empty.
            holder.txtCarrierName.setText("");
            if (holder.mItem.getShipment().getUser() != null) {
                if (!PVRUtil.isEmptyString(holder.mItem.getShipment().getUser().getFirstName())) {
                    holder.txtCarrierName.setText(holder.mItem.getShipment().getUser().getFirstName() + " " + holder.mItem.getShipment().getUser().getLastName());
                }
            } else {
                if(holder.mItem.getShipment().getCarrier()!=null){
                    if (!PVRUtil.isEmptyString(holder.mItem.getShipment().getCarrier().getFirstName())) {
                        holder.txtCarrierName.setText(holder.mItem.getShipment().getCarrier().getFirstName() + " " + holder.mItem.getShipment().getCarrier().getLastName());
                    }
                }

            }

            // Reads the DISTANCE_TRAVELLED entry from the workflow values. Each shipment must have
            // workflow details, and a non-empty value must parse as a number, or parseDouble
            // throws.
            String distTravelled = PVRUtil.getWfValues("DISTANCE_TRAVELLED", holder.mItem.getShipment().getWfDetails().getWfValues());
            // Cleared first so a reused row does not keep an earlier shipment's distance when this
            // one has none.
            holder.txtDistance.setText("");
            if(!PVRUtil.isEmptyString(distTravelled)){
                double doubleDist = Double.parseDouble(distTravelled);
                // Dividing by 1000 and formatting to two places turns 2500, for example, into
                // "2.50". The decimal separator follows the default locale.
                doubleDist = doubleDist/1000;
                holder.txtDistance.setText(String.format("%.2f", doubleDist));
            }

        }
    }

    /**
     * Both the paging count and the RecyclerView count report the same list size.
     */
    @Override
    public int getPagingItemCount() {
        return mValues.size();
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    @Override
    public int getPagingLayout() {
        return R.layout.fragment_deliveredshipment;
    }

    /**
     * Holds the row's views, found once per inflated layout, plus the job last bound to the row.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        TextView txtShipmentId, txtCarrierName, txtDistance, txtDate ;
        RelativeLayout relDate;
        public ShipperJob mItem;


        public ViewHolder(View view) {
            super(view);
            mView = view;
            txtShipmentId = itemView.findViewById(R.id.txtDLShipmentId);
            txtCarrierName = itemView.findViewById(R.id.txtDLCarrierName);
            txtDistance = itemView.findViewById(R.id.txtDLDistance);
            relDate = itemView.findViewById(R.id.relDate);
            txtDate = itemView.findViewById(R.id.txtDate);

        }
        /**
         * Sets a new click listener on every bind, capturing this item, so a reused row reports
         * its current job.
         */
        public void bind(final ShipperJob item, final OnListFragmentInteractionListener listener) {
            mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onListFragmentInteraction(item);
                }
            });
        }
    }
}
