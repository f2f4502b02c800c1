/*
 * Lists ongoing shipper jobs in a paged RecyclerView, showing per shipment its id, start time,
 * origin, destination, recipient, COD amount and call buttons. Jobs pile up in `currentShipments`
 * through addAll, and getPagingItemCount reports their count to the PagingAdapter base class. Each
 * bind works out which fields and call buttons to show from the job's shipment, choosing between
 * alternative address and phone sources.
 */
package in.parsel.pvr.ui.adapters;

import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import in.parsel.pvr.R;
import in.parsel.pvr.api.OnItemClickListener;
import in.parsel.pvr.constants.Font;
import in.parsel.pvr.core.PVRApplication;
import in.parsel.pvr.model.Address;
import in.parsel.pvr.model.AddressLoad;
import in.parsel.pvr.model.ShipperJob;
import in.parsel.pvr.ui.customcontrolls.PagingAdapter;
import in.parsel.pvr.utils.DateUtil;
import in.parsel.pvr.utils.PVRUtil;

import java.util.ArrayList;
import java.util.List;

public class OngoingShipmentAdapter extends PagingAdapter {
    /**
     * Grows only through addAll and empties through clear. Positions passed to onBindViewHolder
     * index into it directly.
     */
    private List<ShipperJob> currentShipments = new ArrayList<>();
    private OnItemClickListener mItemClickListener;


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every view type is inflated from the paging layout, whatever viewType is asked for.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(getPagingLayout(), parent, false);
        return new OngoingShipmentViewHolder(v);
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        super.onBindViewHolder(holder, position);
        // Only OngoingShipmentViewHolder instances are filled in here, and any other holder type
        // is skipped.
        if (holder instanceof OngoingShipmentViewHolder) {
            OngoingShipmentViewHolder viewHolder = (OngoingShipmentViewHolder) holder;
            final ShipperJob job = currentShipments.get(position);

            // The ship id text is written only when the shipment has no order number.
            if(PVRUtil.isEmptyString(job.getShipment().getOrderNumber()))
            {
                viewHolder.txtShipmentId.setText("#SHIP ID :"+job.getShipment().getShipmentId());
            }

            if(job.getShipment().getCreatedDate() != null) {
                viewHolder.txtStartTime.setText(DateUtil.parseDate(DateUtil.getFormattedDateWithTime(job.getShipment().getCreatedDate()),""));
            }

            // The first origin address is used. A null or empty list shows "Origin not
            // configured".
            if(job.getShipment().getAddress() != null && !job.getShipment().getAddress().isEmpty())
            {
                viewHolder.txtPickUp.setText("From :"+job.getShipment().getAddress().get(0).getAddress());
            }else
                viewHolder.txtPickUp.setText("Origin not configured");

            // The first actual destination wins if its formatted address is non-empty. If not, the
            // first planned destination is tried, and if both fail the text reads "Dest not
            // configured".
            if(job.getShipment().getActualDest() != null && !job.getShipment().getActualDest().isEmpty() && !PVRUtil.isEmptyString(PVRUtil.getAddress((Address) job.getShipment().getActualDest().get(0))))
            {
                String address = PVRUtil.getAddress((Address) job.getShipment().getActualDest().get(0));
                viewHolder.txtDrop.setText("To :"+address);
                // The recipient name is set only when the chosen destination has a non-empty name.
                if(!PVRUtil.isEmptyString(job.getShipment().getActualDest().get(0).getName()))
                {
                    viewHolder.txtReceipientName.setText(job.getShipment().getActualDest().get(0).getName());
                }
            }else if(job.getShipment().getDest() != null && !job.getShipment().getDest().isEmpty() && !PVRUtil.isEmptyString(PVRUtil.getAddress((Address) job.getShipment().getDest().get(0))))
            {
                String address = PVRUtil.getAddress((Address) job.getShipment().getDest().get(0));
                viewHolder.txtDrop.setText("To :"+address);
                if(!PVRUtil.isEmptyString(job.getShipment().getDest().get(0).getName()))
                {
                    viewHolder.txtReceipientName.setText(job.getShipment().getDest().get(0).getName());
                }
            }else
                viewHolder.txtDrop.setText("Dest not configured");

            // The recipient call button always uses the first planned destination's phone, even
            // when the address shown came from the actual destination.
            if(job.getShipment().getDest() != null && !job.getShipment().getDest().isEmpty())
            {
                if(!PVRUtil.isEmptyString(job.getShipment().getDest().get(0).getPhone()))
                {
                    viewHolder.btnReceipientNo.setVisibility(View.VISIBLE);
                    viewHolder.btnReceipientNo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // ACTION_DIAL opens the dialer with the number filled in and does not
                            // place the call itself.
                            Uri number = Uri.parse("tel:"+job.getShipment().getDest().get(0).getPhone());
                            Intent callIntent = new Intent(Intent.ACTION_DIAL, number);
                            view.getContext().startActivity(callIntent);
                        }
                    });
                }else
                {
                    viewHolder.btnReceipientNo.setVisibility(View.GONE);
                }

            }else
                viewHolder.btnReceipientNo.setVisibility(View.GONE);

            // The call button for the carrier prefers the shipment's user. The carrier is only
            // checked when the user is null, and with neither one, or an empty phone, the button
            // is hidden.
            if(job.getShipment().getUser() != null)
            {
                if(!PVRUtil.isEmptyString(job.getShipment().getUser().getPhone()))
                {
                    viewHolder.btnCarrierNo.setVisibility(View.VISIBLE);
                    viewHolder.btnCarrierNo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Uri number = Uri.parse("tel:"+job.getShipment().getUser().getPhone());
                            Intent callIntent = new Intent(Intent.ACTION_DIAL, number);
                            view.getContext().startActivity(callIntent);
                        }
                    });
                }else
                    viewHolder.btnCarrierNo.setVisibility(View.GONE);
            }else if(job.getShipment().getCarrier() != null)
            {
                if(!PVRUtil.isEmptyString(job.getShipment().getCarrier().getPhone()))
                {
                    viewHolder.btnCarrierNo.setVisibility(View.VISIBLE);
                    viewHolder.btnCarrierNo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Uri number = Uri.parse("tel:"+job.getShipment().getCarrier().getPhone());
                            Intent callIntent = new Intent(Intent.ACTION_DIAL, number);
                            view.getContext().startActivity(callIntent);
                        }
                    });
                }else
                    viewHolder.btnCarrierNo.setVisibility(View.GONE);
            }else
                viewHolder.btnCarrierNo.setVisibility(View.GONE);


            viewHolder.txtCOD.setText("COD :\u20B9"+job.getShipment().getCod());
        }
    }

    @Override
    public int getItemCount() {
        return super.getItemCount();
    }

    @Override
    public int getPagingItemCount() {
        return currentShipments.size();
    }
    public void clear() {
        currentShipments.clear();
        notifyDataSetChanged();
    }
    public void addAll(List<ShipperJob> jobs) {
        currentShipments.addAll(jobs);
        notifyDataSetChanged();
    }

    @Override
    public int getPagingLayout() {
        return R.layout.layout_infi;
    }

    /**
     * Also handles taps on the whole row by reporting the holder's position to mItemClickListener
     * when one is set.
     */
    class OngoingShipmentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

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

        public OngoingShipmentViewHolder(View itemView) {
            super(itemView);
            txtShipmentId = (TextView) itemView.findViewById(R.id.txtPLShipmentId);
            txtShipmentId.setTypeface(PVRApplication.getTypeFace(Font.GOTHAM_BOOK));
            txtCarrierName = (TextView) itemView.findViewById(R.id.txtPLCarrierName);
            txtCarrierName.setTypeface(PVRApplication.getTypeFace(Font.GOTHAM_BOOK));
            btnCarrierNo = (Button) itemView.findViewById(R.id.btnPLCallShipper);
            btnCarrierNo.setTypeface(PVRApplication.getTypeFace(Font.GOTHAM_BOOK));
            txtPickUp = (TextView) itemView.findViewById(R.id.txtPLFromAddress);
            txtPickUp.setTypeface(PVRApplication.getTypeFace(Font.GOTHAM_BOOK));
            txtDrop = (TextView) itemView.findViewById(R.id.txtPLToAddress);
            txtDrop.setTypeface(PVRApplication.getTypeFace(Font.GOTHAM_BOOK));
            txtReceipientName = (TextView) itemView.findViewById(R.id.txtPFReceipientName);
            txtReceipientName.setTypeface(PVRApplication.getTypeFace(Font.GOTHAM_BOOK));
            txtStartTime = (TextView) itemView.findViewById(R.id.txtStartTime);
            txtStartTime.setTypeface(PVRApplication.getTypeFace(Font.GOTHAM_BOOK));
            txtEndTime = (TextView) itemView.findViewById(R.id.txtEndTime);
            txtEndTime.setTypeface(PVRApplication.getTypeFace(Font.GOTHAM_BOOK));
            btnReceipientNo = (Button) itemView.findViewById(R.id.btPLCallReceipient);
            btnReceipientNo.setTypeface(PVRApplication.getTypeFace(Font.GOTHAM_BOOK));
            txtCOD = (TextView) itemView.findViewById(R.id.txtPLCOD);
            txtCOD.setTypeface(PVRApplication.getTypeFace(Font.GOTHAM_BOOK));
            txtAmountPaid = (TextView) itemView.findViewById(R.id.txtPLAmountPaid);
            txtAmountPaid.setTypeface(PVRApplication.getTypeFace(Font.GOTHAM_BOOK));
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (mItemClickListener != null) {
                mItemClickListener.onItemClick(v, getPosition());
            }
        }
    }
}
