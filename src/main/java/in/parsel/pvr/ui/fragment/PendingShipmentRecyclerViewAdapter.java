/*
 * Shows a list of ShipperJob entries as rows built from the fragment_pendingshipment layout, one
 * row per job. The rows show the shipment id, order fields, sender and recipient names, pickup and
 * drop addresses, and dial buttons. The list passed to the constructor is kept by reference;
 * addAll and clearAll change it in place and then trigger a full rebind. onBindViewHolder reads
 * each job's shipment and switches row sections between VISIBLE and GONE from that data, resolving
 * addresses through getAddress. ViewHolder looks up all of its views once, under the row's header
 * view, and sets their typeface.
 */
package in.parsel.pvr.ui.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import in.parsel.pvr.R;
import in.parsel.pvr.api.OnListFragmentInteractionListener;
import in.parsel.pvr.constants.Font;
import in.parsel.pvr.core.PVRApplication;
import in.parsel.pvr.model.Address;
import in.parsel.pvr.model.AddressLoad;
import in.parsel.pvr.model.ShipperJob;
import in.parsel.pvr.ui.customcontrolls.PagingAdapter;
import in.parsel.pvr.utils.PVRUtil;

import java.util.List;

public class PendingShipmentRecyclerViewAdapter extends PagingAdapter {

    /**
     * Assigned straight from the constructor argument, so the caller's list and this adapter share
     * one storage; changes made outside show only after a notify call.
     */
    private final List<ShipperJob> mValues;
    private final OnListFragmentInteractionListener mListener;


    public PendingShipmentRecyclerViewAdapter(List<ShipperJob> jobs, OnListFragmentInteractionListener listener) {
        mValues = jobs;
        mListener = listener;
    }
    /**
     * Appends jobs to the shared list; notifyDataSetChanged rebinds every visible row rather than
     * only the new range.
     */
    public void addAll(List<ShipperJob> list){
        mValues.addAll(list);
        notifyDataSetChanged();
    }
    /**
     * Empties the shared list in place, so the list the caller passed in is emptied as well.
     */
    public void clearAll(){
        mValues.clear();
        notifyDataSetChanged();
    }

    /**
     * Every row uses the same layout whatever the viewType; passing false leaves attaching the
     * view to RecyclerView.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_pendingshipment, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Receives the base RecyclerView.ViewHolder, so the instanceof check limits binding to this
     * adapter's own ViewHolder; holders of any other type are left untouched.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder1, int position) {
        if(viewHolder1 instanceof  ViewHolder) {
            final ViewHolder holder =(ViewHolder) viewHolder1;
            holder.mItem = mValues.get(position);
            // Alternating stripes: positions 0, 2 and 4 get white, positions 1, 3 and 5 get the
            // grey shade.
            if (position % 2 == 0) {
                holder.mView.setBackgroundColor(Color.parseColor("#ffffff"));
            } else {
                holder.mView.setBackgroundColor(Color.parseColor("#e7ebe8"));
            }
            holder.txtShipmentId.setText(String.valueOf(holder.mItem.getShipment().getShipmentId()));
            // When the order number is empty, the text shows "N/A" instead.
            if (PVRUtil.isEmptyString(holder.mItem.getShipment().getOrderNumber())) {
                holder.txtOrderNo.setText("N/A");
            } else {
                holder.linearOrderNo.setVisibility(View.VISIBLE);
                holder.txtOrderNo.setText(holder.mItem.getShipment().getOrderNumber());
            }
            if (PVRUtil.isEmptyString(holder.mItem.getShipment().getOrderId())) {
                holder.txtOrderId.setText("N/A");
            } else {
                holder.linearOrderId.setVisibility(View.VISIBLE);
                holder.txtOrderId.setText(holder.mItem.getShipment().getOrderId());
            }
            // First choice for the sender line is the carrier's full name; when a pickup address
            // exists, the block below overrides it. For example, with carrier "A B", user "C D"
            // and a non-empty address list, the row ends up showing "C D".
            if (holder.mItem.getShipment().getCarrier() != null) {
                if (!PVRUtil.isEmptyString(holder.mItem.getShipment().getCarrier().getFirstName())) {
                    holder.linearFrom.setVisibility(View.VISIBLE);
                    holder.txtFrom.setText(holder.mItem.getShipment().getCarrier().getFirstName() + " " + holder.mItem.getShipment().getCarrier().getLastName());
                } else holder.linearFrom.setVisibility(View.GONE);
            } else holder.linearFrom.setVisibility(View.GONE);
            // The type is checked with isEmptyString before equalsIgnoreCase is called on it, so
            // "rj" and "RJ" both show the reschedule button.
            if(!PVRUtil.isEmptyString(holder.mItem.getShipment().getType()) && holder.mItem.getShipment().getType().equalsIgnoreCase("RJ")) {
                holder.btnReschedule.setVisibility(View.VISIBLE);
                holder.btnReschedule.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });
            }else holder.btnReschedule.setVisibility(View.GONE);
            // Same test as above, but type "MM" (in any case) shows the view-loads button.
            if(!PVRUtil.isEmptyString(holder.mItem.getShipment().getType()) && holder.mItem.getShipment().getType().equalsIgnoreCase("MM")) {
                holder.btnViewLoads.setVisibility(View.VISIBLE);
                holder.btnViewLoads.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });
            }else holder.btnViewLoads.setVisibility(View.GONE);
            // Only the first address entry is used for pickup. In this branch the sender is taken
            // from the user, then the carrier, then the name on that first address, in that order.
            if (holder.mItem.getShipment().getAddress() != null && holder.mItem.getShipment().getAddress().size() > 0) {
                holder.linearpick.setVisibility(View.VISIBLE);
                // getAddress returns "" when neither address field is set, so the pickup row can
                // be visible with empty text.
                String pickAdd = getAddress(holder.mItem.getShipment().getAddress().get(0));
                holder.txtPick.setText(pickAdd);
                if (holder.mItem.getShipment().getUser() != null) {
                    if (!PVRUtil.isEmptyString(holder.mItem.getShipment().getUser().getFirstName())) {
                        holder.linearFrom.setVisibility(View.VISIBLE);
                        holder.txtFrom.setText(holder.mItem.getShipment().getUser().getFirstName() + " " + holder.mItem.getShipment().getUser().getLastName());
                    } else holder.linearFrom.setVisibility(View.GONE);
                } else if (holder.mItem.getShipment().getCarrier() != null) {
                    if (!PVRUtil.isEmptyString(holder.mItem.getShipment().getCarrier().getFirstName())) {
                        holder.linearFrom.setVisibility(View.VISIBLE);
                        holder.txtFrom.setText(holder.mItem.getShipment().getCarrier().getFirstName() + " " + holder.mItem.getShipment().getCarrier().getLastName());
                    } else holder.linearFrom.setVisibility(View.GONE);
                } else if (!PVRUtil.isEmptyString(holder.mItem.getShipment().getAddress().get(0).getName())) {
                    holder.linearFrom.setVisibility(View.VISIBLE);
                    holder.txtFrom.setText(holder.mItem.getShipment().getAddress().get(0).getName());
                } else holder.linearFrom.setVisibility(View.GONE);
            } else holder.linearpick.setVisibility(View.GONE);
            // actualDest is preferred over dest, and only the first entry of each is used. The
            // drop address row and the recipient name row are decided separately, so a name can
            // show while the address row is hidden.
            if (holder.mItem.getShipment().getActualDest() != null && holder.mItem.getShipment().getActualDest().size()>0 ) {
                String dropAdd = getAddress(holder.mItem.getShipment().getActualDest().get(0));
                if (PVRUtil.isEmptyString(dropAdd)) {
                    holder.linearDrop.setVisibility(View.GONE);
                } else {
                    holder.linearDrop.setVisibility(View.VISIBLE);
                    holder.txtDrop.setText(dropAdd);
                }
                if (!PVRUtil.isEmptyString(holder.mItem.getShipment().getActualDest().get(0).getName())) {
                    holder.linearTo.setVisibility(View.VISIBLE);
                    holder.txtTo.setText(holder.mItem.getShipment().getActualDest().get(0).getName());
                } else holder.linearTo.setVisibility(View.GONE);
            } else if(holder.mItem.getShipment().getDest() != null && holder.mItem.getShipment().getDest().size()>0 ){
                String dropAdd = getAddress(holder.mItem.getShipment().getDest().get(0));
                if (PVRUtil.isEmptyString(dropAdd)) {
                    holder.linearDrop.setVisibility(View.GONE);
                } else {
                    holder.linearDrop.setVisibility(View.VISIBLE);
                    holder.txtDrop.setText(dropAdd);
                }
                if (!PVRUtil.isEmptyString(holder.mItem.getShipment().getDest().get(0).getName())) {
                    holder.linearTo.setVisibility(View.VISIBLE);
                    holder.txtTo.setText(holder.mItem.getShipment().getDest().get(0).getName());
                } else holder.linearTo.setVisibility(View.GONE);
            }else {
                holder.linearDrop.setVisibility(View.GONE);
                holder.linearTo.setVisibility(View.GONE);
                holder.txtDrop.setText("Dest not configured");
            }
            // The recipient dial button always reads from dest, even when the drop address above
            // came from actualDest.
            if (holder.mItem.getShipment().getDest() != null && holder.mItem.getShipment().getDest().size() > 0) {
                if (!PVRUtil.isEmptyString(holder.mItem.getShipment().getDest().get(0).getPhone())) {
                    holder.btnReceipientNo.setVisibility(View.VISIBLE);
                    holder.btnReceipientNo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // The phone number is read from holder.mItem at click time, so it
                            // belongs to whatever job the holder holds when tapped. ACTION_DIAL
                            // opens the dialer with the number filled in and does not place the
                            // call.
                            Uri number = Uri.parse("tel:" + holder.mItem.getShipment().getDest().get(0).getPhone());
                            Intent callIntent = new Intent(Intent.ACTION_DIAL, number);
                            view.getContext().startActivity(callIntent);

                        }
                    });
                } else {
                    holder.btnReceipientNo.setVisibility(View.GONE);
                }
            } else holder.btnReceipientNo.setVisibility(View.GONE);
            // The user's phone takes priority over the carrier's. If a user exists but has an
            // empty phone, the button is hidden even when the carrier has a phone, because the
            // carrier branch is not reached.
            if (holder.mItem.getShipment().getUser() != null) {
                if (!PVRUtil.isEmptyString(holder.mItem.getShipment().getUser().getPhone())) {
                    holder.btnCarrierNo.setVisibility(View.VISIBLE);
                    holder.btnCarrierNo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Uri number = Uri.parse("tel:" + holder.mItem.getShipment().getUser().getPhone());
                            Intent callIntent = new Intent(Intent.ACTION_DIAL, number);
                            view.getContext().startActivity(callIntent);

                        }
                    });
                } else {
                    holder.btnCarrierNo.setVisibility(View.GONE);
                }
            } else if (holder.mItem.getShipment().getCarrier() != null) {
                if (!PVRUtil.isEmptyString(holder.mItem.getShipment().getCarrier().getPhone())) {
                    holder.btnCarrierNo.setVisibility(View.VISIBLE);
                    holder.btnCarrierNo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Uri number = Uri.parse("tel:" + holder.mItem.getShipment().getCarrier().getPhone());
                            Intent callIntent = new Intent(Intent.ACTION_DIAL, number);
                            view.getContext().startActivity(callIntent);

                        }
                    });
                } else {
                    holder.btnCarrierNo.setVisibility(View.GONE);
                }
            } else holder.btnCarrierNo.setVisibility(View.GONE);
        }
    }

    /**
     * Returns gaddress when it is non-empty, otherwise address, otherwise "". For example,
     * gaddress "" and address "12 Main St" gives "12 Main St". The parameter is dereferenced
     * directly, so callers pass only non-null entries taken from non-empty lists.
     */
    private String getAddress(Address condition) {

        if (!PVRUtil.isEmptyString(condition.getGaddress())) {
            return condition.getGaddress();
        } else if (!PVRUtil.isEmptyString(condition.getAddress())) {
            return condition.getAddress();
        }
        return "";
    }

    /**
     * Reports the same count as getItemCount, the size of the shared list.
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
     * Returns the same layout that onCreateViewHolder inflates.
     */
    @Override
    public int getPagingLayout() {
        return R.layout.fragment_pendingshipment;
    }

    /**
     * mItem is reassigned on every bind, and the click listeners read it back. All other fields
     * are filled once in the constructor.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public ShipperJob mItem;
        public final View mView;
        LinearLayout linearShipId;
        TextView txtShipmentId;
        LinearLayout linearOrderId;
        TextView txtOrderId;
        LinearLayout linearOrderNo;
        TextView txtOrderNo;
        LinearLayout linearFrom;
        TextView txtFrom;
        LinearLayout linearTo;
        TextView txtTo;
        LinearLayout linearpick;
        TextView txtPick;
        LinearLayout linearDrop;
        TextView txtDrop;
        Button btnCarrierNo;
        Button btnReceipientNo;
        Button btnReschedule;
        Button btnViewLoads;
        public ViewHolder(View view) {
            super(view);
            mView=view;
            // Every lookup goes through the header child, so the layout must contain R.id.header
            // with all of these ids inside it. Otherwise findViewById returns null and the
            // following setTypeface call throws.
            View headerView = view.findViewById(R.id.header);
            linearShipId =(LinearLayout) headerView.findViewById(R.id.linearShipId);
            txtShipmentId =(TextView) headerView.findViewById(R.id.txtShipmentId);
            txtShipmentId.setTypeface(PVRApplication.getTypeFace(Font.AVENIR_BOOK));
            linearOrderId =(LinearLayout) headerView.findViewById(R.id.linearOrderId);
            txtOrderId =(TextView) headerView.findViewById(R.id.txtOrderId);
            txtOrderId.setTypeface(PVRApplication.getTypeFace(Font.AVENIR_BOOK));
            linearOrderNo =(LinearLayout) headerView.findViewById(R.id.linearOrderNo);
            txtOrderNo =(TextView) headerView.findViewById(R.id.txtOrderNo);
            txtOrderNo.setTypeface(PVRApplication.getTypeFace(Font.AVENIR_BOOK));
            linearFrom =(LinearLayout) headerView.findViewById(R.id.linearFrom);
            txtFrom =(TextView) headerView.findViewById(R.id.txtFrom);
            txtFrom.setTypeface(PVRApplication.getTypeFace(Font.AVENIR_BOOK));
            linearTo =(LinearLayout) headerView.findViewById(R.id.linearTo);
            txtTo =(TextView) headerView.findViewById(R.id.txtTo);
            txtTo.setTypeface(PVRApplication.getTypeFace(Font.AVENIR_BOOK));
            linearpick =(LinearLayout) headerView.findViewById(R.id.linearPickAddress);
            txtPick =(TextView) headerView.findViewById(R.id.txtPick);
            txtPick.setTypeface(PVRApplication.getTypeFace(Font.AVENIR_BOOK));
            linearDrop =(LinearLayout) headerView.findViewById(R.id.linearDropAddress);
            txtDrop =(TextView) headerView.findViewById(R.id.txtDrop);
            txtDrop.setTypeface(PVRApplication.getTypeFace(Font.AVENIR_BOOK));
            btnCarrierNo=(Button)headerView.findViewById(R.id.btnCarrier);
            btnCarrierNo.setTypeface(PVRApplication.getTypeFace(Font.AVENIR_BOOK));
            btnReceipientNo=(Button)headerView.findViewById(R.id.btnRecipient);
            btnReceipientNo.setTypeface(PVRApplication.getTypeFace(Font.AVENIR_BOOK));
            btnReschedule=(Button)headerView.findViewById(R.id.btnReschedule);
            btnReschedule.setTypeface(PVRApplication.getTypeFace(Font.AVENIR_BOOK));
            btnViewLoads=(Button)headerView.findViewById(R.id.btnViewLoads);
            btnViewLoads.setTypeface(PVRApplication.getTypeFace(Font.AVENIR_BOOK));

        }

    }
}
