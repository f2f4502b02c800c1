/*
 * Lists delivered shipment jobs in a RecyclerView, grouping rows under date headers and showing
 * each job's shipment id, a person's name and the distance. The constructor copies the given jobs
 * into filteredUserList, which every count and bind reads; clear and addAll change only that copy.
 * Each bind compares the item's created date with the previous item's to decide whether to show
 * the header. It also attaches a click handler that passes the job to the listener given at
 * construction.
 */
package in.parsel.pvr.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import in.parsel.pvr.R;
import in.parsel.pvr.api.OnDeliveredItemClickListener;
import in.parsel.pvr.constants.Font;
import in.parsel.pvr.core.PVRApplication;
import in.parsel.pvr.model.Address;
import in.parsel.pvr.model.ShipperJob;
import in.parsel.pvr.utils.DateUtil;
import in.parsel.pvr.utils.PVRUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class DeliveredListAdapter extends RecyclerView.Adapter<DeliveredListAdapter.DeliveredShipmentViewHolder> {

    private LayoutInflater inflater;
    OnDeliveredItemClickListener mItemClickListener;
    List<ShipperJob> data = Collections.emptyList();
    public List<ShipperJob> filteredUserList = Collections.emptyList();
    private Context context;

    public DeliveredListAdapter(Context context, List<ShipperJob> data, OnDeliveredItemClickListener mItemClickListener){
        this.context = context;
        inflater= LayoutInflater.from(context);
        this.data = data;
        // A copy, so clear and addAll here never change the caller's list.
        this.filteredUserList =new ArrayList<>(data);
        this.mItemClickListener=mItemClickListener;
    }

    @Override
    public DeliveredShipmentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view =inflater.inflate(R.layout.layout_delivered_parsel, parent, false);
        DeliveredShipmentViewHolder holder = new DeliveredShipmentViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final DeliveredShipmentViewHolder holder, final int position) {
        // The handler is set again on each bind, so a recycled row reports the job it now shows.
        holder.bind(filteredUserList.get(position), mItemClickListener);

        Date previousDate = null;
        final ShipperJob job = filteredUserList.get(position);
        holder.txtShipmentId.setText(""+job.getShipment().getShipmentId());
        Date currentDate = DateUtil.getFormattedDate(job.getShipment().getCreatedDate());

        // The first row has no previous item, so previousDate stays null and its header always
        // shows.
        if(position>0){
            int previousPosition=position-1;
            if(previousPosition>=0) {
                previousDate = DateUtil.getFormattedDate(filteredUserList.get(previousPosition).getShipment().getCreatedDate());
            }
        }

        // Show the date header only when the date differs from the previous item
        if(previousDate!=null && previousDate.equals(currentDate)){
            holder.relDate.setVisibility(View.GONE);

        }else{
            // For example, two adjacent jobs whose created dates give equal values from
            // getFormattedDate show one header above the first and none above the second; the
            // comparison only looks one row back, so equal dates that are not adjacent each get a
            // header.
            holder.relDate.setVisibility(View.VISIBLE);
            holder.txtDate.setText(DateUtil.getFullDateString(job.getShipment().getCreatedDate()));
        }

        // The shipment user is preferred over the carrier. If neither has a first name, the
        // carrier name text is left empty.
        holder.txtCarrierName.setText("");
        // When the shipment has a user, only the user is consulted, so a user with an empty first
        // name leaves the text empty even if a carrier is present.
        if(job.getShipment().getUser()!=null) {
            if(!PVRUtil.isEmptyString(job.getShipment().getUser().getFirstName()))
                holder.txtCarrierName.setText(job.getShipment().getUser().getFirstName() + " " + job.getShipment().getUser().getLastName());
        }else if (job.getShipment().getCarrier()!=null && !PVRUtil.isEmptyString(job.getShipment().getCarrier().getFirstName())){
            holder.txtCarrierName.setText(job.getShipment().getCarrier().getFirstName() + " " + job.getShipment().getCarrier().getLastName());
        }

        // Reset before the checks so a recycled row does not keep the previous job's distance when
        // this job has none.
        holder.txtDistance.setText("");
        if(job.getShipment().getWfDetails()!=null && job.getShipment().getWfDetails().getWfValues()!=null){
            if(job.getShipment().getWfDetails().getWfValues().get("DISTANCE_TRAVELLED")!=null){
                String distance = job.getShipment().getWfDetails().getWfValues().get("DISTANCE_TRAVELLED");
                if(!PVRUtil.isEmptyString(distance)){
                    double distanceValue =Double.parseDouble(distance);
                    // The DISTANCE_TRAVELLED value is divided by 1000 and shown with two decimals,
                    // so "2500" displays "2.50".
                    distanceValue = distanceValue/1000.0;
                    holder.txtDistance.setText(String.format("%.2f",distanceValue));
                }
            }
        }
    }

    private String getAddress(Address address) {
        if(!PVRUtil.isEmptyString(address.getGaddress())){
            return address.getGaddress();
        }else if(!PVRUtil.isEmptyString(address.getAddress())){
            return address.getAddress();
        }
        return "";
    }

    @Override
    public int getItemCount() {
        return filteredUserList.size();
    }

    /**
     * Empties only the displayed copy; data keeps the list given to the constructor.
     */
    public void clear() {
        filteredUserList.clear();
        notifyDataSetChanged();
    }
    public void addAll(List<ShipperJob> users) {
        filteredUserList.addAll(users);
        notifyDataSetChanged();
    }

    /**
     * Holds one row's views, with fonts set once when the holder is created.
     */
    class  DeliveredShipmentViewHolder extends RecyclerView.ViewHolder{

        TextView txtShipmentId;
        TextView txtCarrierName;
        TextView txtDistance;
        RelativeLayout relDate;
        TextView txtDate;

        public DeliveredShipmentViewHolder(View itemView) {
            super(itemView);
            txtShipmentId = (TextView) itemView.findViewById(R.id.txtDLShipmentId);
            txtShipmentId.setTypeface(PVRApplication.getTypeFace(Font.GOTHAM_BOOK));

            txtCarrierName = (TextView) itemView.findViewById(R.id.txtDLCarrierName);
            txtCarrierName.setTypeface(PVRApplication.getTypeFace(Font.GOTHAM_BOOK));

            txtDistance = (TextView) itemView.findViewById(R.id.txtDLDistance);
            txtDistance.setTypeface(PVRApplication.getTypeFace(Font.GOTHAM_BOOK));

            relDate = (RelativeLayout) itemView.findViewById(R.id.relDate);
            txtDate = (TextView) itemView.findViewById(R.id.txtDate);
            txtDate.setTypeface(PVRApplication.getTypeFace(Font.GOTHAM_BOOK));
            // The date header is made non-clickable so it does not handle taps itself.
            relDate.setClickable(false);
        }

        public void bind(final ShipperJob item, final OnDeliveredItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {//<-- setting your listener

                @Override
                public void onClick(View view) {
                    listener.onItemClick(item);
                }
            });
        }
    }
}
