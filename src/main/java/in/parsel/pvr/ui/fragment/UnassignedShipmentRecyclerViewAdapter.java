/*
 * Shows a list of ShipperJob rows using the fragment_unassignedshipment layout. Each row holds a
 * shipment id, creation time, pickup and drop addresses, recipient name, COD amount and two call
 * buttons. onCreateViewHolder inflates a row and caches its views in ViewHolder. onBindViewHolder
 * lets PagingAdapter bind first, then fills the row from the job at that position and wires the
 * buttons to the dialer and the row to the listener. The job list is shared with the caller and
 * sizes both count methods.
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
import in.parsel.pvr.model.Address;
import in.parsel.pvr.model.AddressLoad;
import in.parsel.pvr.model.ShipperJob;
import in.parsel.pvr.ui.customcontrolls.PagingAdapter;
import in.parsel.pvr.utils.DateUtil;
import in.parsel.pvr.utils.PVRUtil;

import java.util.List;

public class UnassignedShipmentRecyclerViewAdapter extends PagingAdapter {

    /**
     * Held by reference, not copied, so items the caller later adds or removes are seen at the
     * next bind and count.
     */
    private final List<ShipperJob> mValues;
    /**
     * May be null; the row click checks it before calling it.
     */
    private final OnListFragmentInteractionListener mListener;

    public UnassignedShipmentRecyclerViewAdapter(List<ShipperJob> items, OnListFragmentInteractionListener listener) {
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
    public void onBindViewHolder(final RecyclerView.ViewHolder baseHolder, int position) {
        // The base class binds first, and only holders of this adapter's own ViewHolder type are
        // filled below; any other holder type gets only PagingAdapter's binding.
        super.onBindViewHolder(baseHolder, position);
        if (baseHolder instanceof ViewHolder) {
            final ViewHolder holder = (ViewHolder) baseHolder;

            // The job is kept on the holder so the click listeners read whatever job the row holds
            // when clicked, not the one bound when the listener was made.
            holder.mItem = mValues.get(position);
            // The shipment id is written only when the order number is empty. Otherwise it is
            // cleared.
            if (PVRUtil.isEmptyString(holder.mItem.getShipment().getOrderNumber())) {
                holder.txtShipmentId.setText("#SHIP ID :" + holder.mItem.getShipment().getShipmentId());
            } else {
                holder.txtShipmentId.setText("");
            }

            // Every text field is written on each bind, with data or with an empty string, because
            // a recycled row still holds the previous job's text.
            if (holder.mItem.getShipment().getCreatedDate() != null)
                holder.txtStartTime.setText(DateUtil.getFormattedDateWithTime(holder.mItem.getShipment().getCreatedDate()));
            else
                holder.txtStartTime.setText("");


            if (holder.mItem.getShipment().getAddress() != null) {
                // Only the first entry of the origin address list is shown; a null list gives the
                // fixed "Origin not configured" text.
                holder.txtPickUp.setText("From :" + holder.mItem.getShipment().getAddress().get(0).getAddress());
            } else {
                holder.txtPickUp.setText("Origin not configured");
            }
            // Cleared up front so a row whose destination has no name does not keep the name from
            // the job bound before.
            holder.txtReceipientName.setText("");
            // The actual destination wins over the planned one, but only when its first entry
            // formats to a non-empty address. For example, an actualDest whose formatted address
            // is blank falls through to dest, and if dest is also null or blank the row shows
            // "Dest not configured". The recipient name comes from the same entry that supplied
            // the address.
            if (holder.mItem.getShipment().getActualDest() != null && !PVRUtil.isEmptyString(PVRUtil.getAddress(holder.mItem.getShipment().getActualDest().get(0)))) {
                String addr = PVRUtil.getAddress(holder.mItem.getShipment().getActualDest().get(0));
                holder.txtDrop.setText("To :" + addr);
                if (!PVRUtil.isEmptyString(holder.mItem.getShipment().getActualDest().get(0).getName()))
                    holder.txtReceipientName.setText(holder.mItem.getShipment().getActualDest().get(0).getName());

            } else if (holder.mItem.getShipment().getDest() != null && !PVRUtil.isEmptyString(PVRUtil.getAddress(holder.mItem.getShipment().getDest().get(0)))) {
                String addr = PVRUtil.getAddress(holder.mItem.getShipment().getDest().get(0));
                holder.txtDrop.setText("To :" + addr);
                if (!PVRUtil.isEmptyString(holder.mItem.getShipment().getDest().get(0).getName()))
                    holder.txtReceipientName.setText(holder.mItem.getShipment().getDest().get(0).getName());
            } else {
                holder.txtDrop.setText("Dest not configured");
            }


            // Made visible again on every bind because an earlier bind of this recycled row may
            // have hidden it; it is hidden below when there is no destination phone.
            holder.btnReceipientNo.setVisibility(View.VISIBLE);
            if (holder.mItem.getShipment().getDest() != null) {
                if (!PVRUtil.isEmptyString(holder.mItem.getShipment().getDest().get(0).getPhone())) {
                    holder.btnReceipientNo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The number is read from holder.mItem at click time, so it follows
                            // the job currently bound to the row.
                            Uri number = Uri.parse("tel:" + holder.mItem.getShipment().getDest().get(0).getPhone());
                            Intent dial = new Intent(Intent.ACTION_DIAL, number);
                            // The dial intent is started from the application context rather than
                            // an activity, which needs FLAG_ACTIVITY_NEW_TASK.
                            dial.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            PVRApplication.getAppContext().startActivity(dial);
                        }
                    });
                } else {
                    holder.btnReceipientNo.setVisibility(View.GONE);
                }
            } else {
                holder.btnReceipientNo.setVisibility(View.GONE);
            }

            holder.btnCarrierNo.setVisibility(View.VISIBLE);
            // The user's phone takes precedence over the carrier's. The carrier is only checked
            // when the user is null, so a user with an empty phone hides the button even if the
            // carrier has a phone.
            if (holder.mItem.getShipment().getUser() != null) {
                if (!PVRUtil.isEmptyString(holder.mItem.getShipment().getUser().getPhone())) {
                    holder.btnCarrierNo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Uri number = Uri.parse("tel:" + holder.mItem.getShipment().getUser().getPhone());
                            Intent dial = new Intent(Intent.ACTION_DIAL, number);
                            dial.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            PVRApplication.getAppContext().startActivity(dial);
                        }
                    });
                } else {
                    holder.btnCarrierNo.setVisibility(View.GONE);
                }
            } else if (holder.mItem.getShipment().getCarrier() != null) {
                if (!PVRUtil.isEmptyString(holder.mItem.getShipment().getCarrier().getPhone())) {
                    holder.btnCarrierNo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Uri number = Uri.parse("tel:" + holder.mItem.getShipment().getCarrier().getPhone());
                            Intent dial = new Intent(Intent.ACTION_DIAL, number);
                            dial.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            PVRApplication.getAppContext().startActivity(dial);
                        }
                    });
                } else {
                    holder.btnCarrierNo.setVisibility(View.GONE);
                }
            } else {
                holder.btnCarrierNo.setVisibility(View.GONE);
            }

            // The rupee sign sits between the label and the COD value, which is appended as Java
            // turns it into text.
            holder.txtCOD.setText("COD :" + "\u20B9" + holder.mItem.getShipment().getCod());

            // The whole row is clickable and passes the holder's current job to the listener.
            holder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != mListener) {
                        mListener.onListFragmentInteraction(holder.mItem);
                    }
                }
            });
        }
    }

    /**
     * Both counts return the list size, so the paging count and the adapter count always agree.
     */
    @Override
    public int getPagingItemCount() {
        return mValues.size();
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    /**
     * The same layout that onCreateViewHolder inflates for each row.
     */
    @Override
    public int getPagingLayout() {
        return R.layout.fragment_unassignedshipment;
    }


    /**
     * Caches the row's views, found by id once when the row is created, together with the job
     * bound to the row.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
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
        public ShipperJob mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            txtShipmentId = (TextView) itemView.findViewById(R.id.txtPLShipmentId);
            txtCarrierName = (TextView) itemView.findViewById(R.id.txtPLCarrierName);
            btnCarrierNo = (Button) itemView.findViewById(R.id.btnPLCallShipper);
            txtPickUp = (TextView) itemView.findViewById(R.id.txtPLFromAddress);
            txtDrop = (TextView) itemView.findViewById(R.id.txtPLToAddress);
            txtReceipientName = (TextView) itemView.findViewById(R.id.txtPFReceipientName);
            txtStartTime = (TextView) itemView.findViewById(R.id.txtStartTime);
            txtEndTime = (TextView) itemView.findViewById(R.id.txtEndTime);
            btnReceipientNo = (Button) itemView.findViewById(R.id.btPLCallReceipient);
            txtCOD = (TextView) itemView.findViewById(R.id.txtPLCOD);
            txtAmountPaid = (TextView) itemView.findViewById(R.id.txtPLAmountPaid);
        }
    }
}
