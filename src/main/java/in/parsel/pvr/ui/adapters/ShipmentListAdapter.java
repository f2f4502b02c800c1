/*
 * Binds a list of ShipperJob entries to a RecyclerView, using one of three row layouts chosen per
 * item. getItemViewType sorts each entry by shipment type, pending status, the PVRUtil.isIR check
 * and the size of its group in groupJobs. onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder hands the holder to one of three configure methods. Every position lookup goes
 * through filteredUserList, a copy of the constructor list that clear and addAll change before
 * refreshing the view. Row buttons report taps to the RescheduleButtonListener with an integer
 * code, phone buttons open the dialer, and a tap on the whole row goes to the optional
 * OnItemClickListener.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import in.parsel.pvr.R;
import in.parsel.pvr.api.OnItemClickListener;
import in.parsel.pvr.api.RescheduleButtonListener;
import in.parsel.pvr.constants.Font;
import in.parsel.pvr.core.PVRApplication;
import in.parsel.pvr.model.Address;
import in.parsel.pvr.model.InfiHistory;
import in.parsel.pvr.model.ShipmentHistory;
import in.parsel.pvr.model.ShipperJob;
import in.parsel.pvr.utils.PVRUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Uses the generic ViewHolder base so one adapter can return three unrelated holder classes;
 * binding casts each holder back to its concrete class using the view type it was created with.
 */
public class ShipmentListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Keeps the list passed to the constructor; the methods here read only filteredUserList, so
     * changes made through clear or addAll do not reach this list.
     */
    List<ShipperJob> data = Collections.emptyList();
    /**
     * Backs every position lookup and getItemCount; it is public, but among the code here only
     * clear and addAll also notify the RecyclerView after changing it.
     */
    public List<ShipperJob> filteredUserList = Collections.emptyList();

    private Context context;
    /**
     * Maps a group id to the jobs that share it; getItemViewType only needs the list size, and
     * with a null map a pending MM job that fails the isIR check becomes NORMAL.
     */
    Map<String, List<ShipperJob>> groupJobs;
    /**
     * Optional; row taps are dropped while it is null.
     */
    OnItemClickListener mItemClickListener;
    /**
     * Receives button taps with a code: 1 from btnReschedule, 2 from a loads button, 3 from
     * btnViewOrders, 4 from the button labelled RETURN.
     */
    RescheduleButtonListener listener;

    /**
     * View type ids; getItemViewType returns one of them, or -1 for a null entry, and both
     * onCreateViewHolder and onBindViewHolder treat any other value like NORMAL.
     */
    private final int INFI = 0;
    private final int NORMAL = 1;
    private final int RETURN = 2;

    /**
     * The list is copied into a fresh ArrayList, so clear and addAll can change filteredUserList
     * even when the caller passes an unmodifiable list; a null list throws here.
     */
    public ShipmentListAdapter(Context context, List<ShipperJob> data, Map<String, List<ShipperJob>> groupJobs, RescheduleButtonListener listener) {
        this.context = context;
        this.data = data;
        this.groupJobs = groupJobs;
        this.filteredUserList = new ArrayList<>(data);
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        View v;
        // Inflating with the parent but attachToRoot false lets the row take the parent's layout
        // params while RecyclerView does the attaching itself.
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case NORMAL:
                v = inflater.inflate(R.layout.layout_parsel, parent, false);
                vh = new ShipmentViewHolder(v);
                break;
            case INFI:
                v = inflater.inflate(R.layout.layout_infi, parent, false);
                vh = new InfiShipmentViewHolder(v);
                break;
            case RETURN:
                v = inflater.inflate(R.layout.layout_infi_return, parent, false);
                vh = new ReturnShipmentViewHolder(v);
                break;
            // Reached for -1, which getItemViewType returns for a null entry, so such a position
            // still gets the plain layout.
            default:
                v = inflater.inflate(R.layout.layout_parsel, parent, false);
                vh = new ShipmentViewHolder(v);
                break;

        }
        return vh;
    }

    @Override
    public int getItemViewType(int position) {
        // The order of checks matters: only MM jobs can leave NORMAL, the isIR check wins over
        // grouping, and grouping is considered only while isPending holds.
        final ShipperJob item = filteredUserList.get(position);
        if (item != null && item instanceof ShipperJob) {
            // Example: a pending MM job whose grpId maps to two jobs becomes INFI, and with one
            // job in that group it is NORMAL; a non-pending MM job that passes isIR is RETURN, and
            // one that fails it falls through to NORMAL.
            if (!PVRUtil.isEmptyString(item.getShipment().getType()) && item.getShipment().getType().equalsIgnoreCase("MM")) {
                if (this.isPending(item)) {
                    if (PVRUtil.isIR(item)) {
                        return RETURN;
                    }

                    // The group must hold more than one job, so a group of one renders as an
                    // ordinary row, the same as a job with an empty or unknown grpId.
                    if (groupJobs != null && !PVRUtil.isEmptyString(item.getShipment().getGrpId()) && groupJobs.containsKey(item.getShipment().getGrpId()) && groupJobs.get(item.getShipment().getGrpId()).size() > 1) {
                        return INFI;
                    } else {
                        return NORMAL;
                    }
                } else if (PVRUtil.isIR(item)) {
                    return RETURN;
                }
            }
            return NORMAL;
        }
        // Only a null entry gets here, since every non-null element of the list is a ShipperJob.
        return -1;
    }

    /**
     * Pending means not completed and the last dash-separated step of the flow is AS, RC, CP or
     * IR, compared without case. Example: flow "AS-RC-IR" with completed 0 ends in "IR" and is
     * pending, while "AS-RC-IR-ST" ends in "ST" and is not; a flow with no dash is judged by its
     * whole text. A null status counts as not pending, and a status that is present must carry a
     * flow.
     */
    private boolean isPending(ShipperJob assignedJobListModel) {
        if (assignedJobListModel.getStatus() == null)
            return false;
        String[] c = assignedJobListModel.getStatus().getFlow().split("-");
        return assignedJobListModel.getStatus().getCompleted() == 0 && (c[c.length - 1].equalsIgnoreCase("AS") || c[c.length - 1].equalsIgnoreCase("RC") || c[c.length - 1].equalsIgnoreCase("CP") || c[c.length - 1].equalsIgnoreCase("IR"));
    }

    /**
     * True when the lowercased pre-flow ends with "st", e.g. "AS-RC-ST"; a null status gives
     * false.
     */
    private boolean isOngoing(ShipperJob assignedJobListModel) {
        if (assignedJobListModel.getStatus() == null)
            return false;
        return assignedJobListModel.getStatus().getPreFlow().toLowerCase().endsWith("st");
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Switches on the type the holder was created with instead of recomputing it from the
        // item, so each cast matches the layout that was inflated.
        int viewType = viewHolder.getItemViewType();
        switch (viewType) {
            case INFI:
                configureInfiShipmentViewHolder((InfiShipmentViewHolder) viewHolder, position);
                break;
            case NORMAL:
                configureShipmentViewHolder((ShipmentViewHolder) viewHolder, position);
                break;
            case RETURN:
                configureReturnShipmentViewHolder((ReturnShipmentViewHolder) viewHolder, position);
                break;
            // Covers the -1 type, whose holder onCreateViewHolder built as a ShipmentViewHolder.
            default:
                configureShipmentViewHolder((ShipmentViewHolder) viewHolder, position);
        }
    }

    /**
     * Fills a grouped row with the group id, a dial button and the loads and orders buttons. Each
     * button's visibility is set on every path because a recycled holder may still show an earlier
     * row's state.
     */
    private void configureInfiShipmentViewHolder(final InfiShipmentViewHolder holder, int position) {
        final ShipperJob item = filteredUserList.get(position);
        // Rows alternate by position: even positions get white and odd ones the second color, e.g.
        // position 3 gets the second color.
        if (position % 2 == 0) {
            holder.mView.setBackgroundColor(Color.parseColor("#ffffff"));
        } else {
            holder.mView.setBackgroundColor(Color.parseColor("#e7ebe8"));
        }

        holder.txtGroupId.setText(item.getShipment().getGrpId());

        // The button starts visible and hides on paths with no number. The user's phone is
        // preferred, and the carrier's is tried only when there is no user at all, so a user with
        // an empty phone hides the button even if the carrier has one.
        holder.btnCarrierNo.setVisibility(View.VISIBLE);
        if (item.getShipment().getUser() != null) {
            if (!PVRUtil.isEmptyString(item.getShipment().getUser().getPhone())) {
                holder.btnCarrierNo.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The phone is read again at tap time, not at bind time; ACTION_DIAL only
                        // opens the dialer with the number filled in and does not place the call.
                        Uri number = Uri.parse("tel:" + item.getShipment().getUser().getPhone());
                        Intent callIntent = new Intent(Intent.ACTION_DIAL, number);
                        context.startActivity(callIntent);
                    }
                });
            } else {
                holder.btnCarrierNo.setVisibility(View.GONE);
            }
        } else if (item.getShipment().getCarrier() != null) {
            if (!PVRUtil.isEmptyString(item.getShipment().getCarrier().getPhone())) {
                holder.btnCarrierNo.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Uri number = Uri.parse("tel:" + item.getShipment().getCarrier().getPhone());
                        Intent callIntent = new Intent(Intent.ACTION_DIAL, number);
                        context.startActivity(callIntent);
                    }
                });
            } else {
                holder.btnCarrierNo.setVisibility(View.GONE);
            }
        } else {
            holder.btnCarrierNo.setVisibility(View.GONE);
        }

        // Loads are offered only to pending MM jobs, while orders, below, are offered to every MM
        // job whatever its status.
        if (this.isPending(item)) {
            if (!PVRUtil.isEmptyString(item.getShipment().getType()) && item.getShipment().getType().equalsIgnoreCase("MM")) {
                holder.btnViewLoads.setVisibility(View.VISIBLE);

                holder.btnViewLoads.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.OnRescheduleInteraction(item, 2);
                    }
                });
            } else {
                holder.btnViewLoads.setVisibility(View.GONE);
            }
        } else {
            holder.btnViewLoads.setVisibility(View.GONE);
        }

        if (!PVRUtil.isEmptyString(item.getShipment().getType()) && item.getShipment().getType().equalsIgnoreCase("MM")) {
            holder.btnViewOrders.setVisibility(View.VISIBLE);
            holder.btnViewOrders.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.OnRescheduleInteraction(item, 3);
                }
            });

        } else {
            holder.btnViewOrders.setVisibility(View.GONE);

        }


    }

    /**
     * Fills a RETURN row with a label chosen from the exact flow, the shipment id as text and the
     * dial button; the loads button is hidden on every bind here.
     */
    private void configureReturnShipmentViewHolder(final ReturnShipmentViewHolder holder, int position) {
        final ShipperJob item = filteredUserList.get(position);
        if (position % 2 == 0) {
            holder.mView.setBackgroundColor(Color.parseColor("#ffffff"));
        } else {
            holder.mView.setBackgroundColor(Color.parseColor("#e7ebe8"));
        }


        // Only these two full flow strings, matched whole and without case, switch the label; any
        // other flow, longer or shorter, gets the label the layout had when the holder was
        // created.
        if (item.getStatus() != null && !PVRUtil.isEmptyString(item.getStatus().getFlow()) && (item.getStatus().getFlow().equalsIgnoreCase("AS-RC-IR-ST-ET-TA")
                || item.getStatus().getFlow().equalsIgnoreCase("AS-RC-IR-ST-ET-CA"))) {
            holder.txtGroupIdLbl.setText("RETURN SKU TO GROCERY");
        } else {
            // Restoring is needed because the same holder may have shown the special label for an
            // earlier item.
            holder.txtGroupIdLbl.setText(holder.defaultGroupIdLbl);
        }


        // Example: shipment id 42 shows as "Order 42".
        holder.txtGroupId.setText("Order " + String.valueOf(item.getShipment().getShipmentId()));
        holder.btnCarrierNo.setVisibility(View.VISIBLE);

        // Same number choice as the grouped row: the user first, and the carrier only when the
        // user is absent.
        if (item.getShipment().getUser() != null) {
            if (!PVRUtil.isEmptyString(item.getShipment().getUser().getPhone())) {
                holder.btnCarrierNo.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Uri number = Uri.parse("tel:" + item.getShipment().getUser().getPhone());
                        Intent callIntent = new Intent(Intent.ACTION_DIAL, number);
                        context.startActivity(callIntent);
                    }
                });
            } else {
                holder.btnCarrierNo.setVisibility(View.GONE);
            }
        } else if (item.getShipment().getCarrier() != null) {
            if (!PVRUtil.isEmptyString(item.getShipment().getCarrier().getPhone())) {
                holder.btnCarrierNo.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Uri number = Uri.parse("tel:" + item.getShipment().getCarrier().getPhone());
                        Intent callIntent = new Intent(Intent.ACTION_DIAL, number);
                        context.startActivity(callIntent);
                    }
                });
            } else {
                holder.btnCarrierNo.setVisibility(View.GONE);
            }
        } else {
            holder.btnCarrierNo.setVisibility(View.GONE);
        }


        holder.btnViewLoads.setVisibility(View.GONE);

    }

    /**
     * Scans the shipment history and returns true at the first entry whose delivered and pickup
     * quantities are equal, e.g. delivered 5 and picked up 5. A null job, or a null or empty
     * history, gives false. Every history entry must be an InfiHistory, since each one is cast
     * without a check.
     */
    private boolean isReturn(ShipperJob shipperJob) {
        if (shipperJob != null && shipperJob.getShipment().getHistory() != null && shipperJob.getShipment().getHistory().size() > 0) {
            for (ShipmentHistory shipmentHistory : shipperJob.getShipment().getHistory()) {
                InfiHistory infiHistory = (InfiHistory) shipmentHistory;
                if ((infiHistory.getDeliveredQuantity() - infiHistory.getPickupQuantity()) == 0) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Flag 1 asks for the gaddress field and flag 2 for the plain address. The empty string comes
     * back when the requested field is empty or the flag is neither, so callers can test the
     * result with isEmptyString.
     */
    private String getAddress(Address shipmentAddress, int flag) {
        if (!PVRUtil.isEmptyString(shipmentAddress.getGaddress()) && flag == 1) {
            return shipmentAddress.getGaddress();
        } else if (!PVRUtil.isEmptyString(shipmentAddress.getAddress()) && flag == 2) {
            return shipmentAddress.getAddress();
        }
        return "";
    }


    /**
     * Fills the full row in a fixed order: ids, sender, reschedule, the loads or return button,
     * slot, pickup, drop, then the two dial buttons. The sender line is written twice, first from
     * the carrier and again in the pickup section when an address exists, so that later section
     * decides what shows.
     */
    private void configureShipmentViewHolder(final ShipmentViewHolder holder, int position) {
        final ShipperJob item = filteredUserList.get(position);

        if (position % 2 == 0) {
            holder.mView.setBackgroundColor(Color.parseColor("#ffffff"));
        } else {
            holder.mView.setBackgroundColor(Color.parseColor("#e7ebe8"));
        }


        holder.txtShipmentId.setText(String.valueOf(item.getShipment().getShipmentId()));

        // An empty order number shows N/A and leaves the container's visibility unchanged.
        if (PVRUtil.isEmptyString(item.getShipment().getOrderNumber())) {
            holder.txtOrderNo.setText("N/A");
        } else {
            holder.linearOrderNo.setVisibility(View.VISIBLE);
            holder.txtOrderNo.setText(item.getShipment().getOrderNumber());
        }

        if (PVRUtil.isEmptyString(item.getShipment().getOrderId())) {
            holder.txtOrderId.setText("N/A");
        } else {
            holder.linearOrderId.setVisibility(View.VISIBLE);
            holder.txtOrderId.setText(item.getShipment().getOrderId());
        }

        // Carrier name as the first choice for the sender, joined with a space, e.g. first name A
        // and last name B show as "A B"; the pickup section below may override it.
        if(item.getShipment().getCarrier()!=null){
            if (!PVRUtil.isEmptyString(item.getShipment().getCarrier().getFirstName())) {
                holder.linearFrom.setVisibility(View.VISIBLE);
                holder.txtFrom.setText(item.getShipment().getCarrier().getFirstName() + " " + item.getShipment().getCarrier().getLastName());
            } else {
                holder.linearFrom.setVisibility(View.GONE);
            }
        } else {
            holder.linearFrom.setVisibility(View.GONE);
        }

        // The reschedule button belongs to RJ jobs only and reports code 1.
        if (!PVRUtil.isEmptyString(item.getShipment().getType()) && item.getShipment().getType().equalsIgnoreCase("RJ")) {
            holder.btnReschedule.setVisibility(View.VISIBLE);
            holder.btnReschedule.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.OnRescheduleInteraction(item, 1);
                }
            });

        } else {
            holder.btnReschedule.setVisibility(View.GONE);
        }

        // For pending MM jobs the same button becomes LOADS with code 2 or, when isReturn finds a
        // history entry with equal delivered and pickup quantities, RETURN with code 4. The text
        // is set on both paths because holders are reused.
        if (this.isPending(item)) {
            if (!PVRUtil.isEmptyString(item.getShipment().getType()) && item.getShipment().getType().equalsIgnoreCase("MM")) {
                if (!isReturn(item)) {
                    holder.btnViewLoads.setVisibility(View.VISIBLE);
                    holder.btnViewLoads.setText("LOADS");


                    holder.btnViewLoads.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.OnRescheduleInteraction(item, 2);
                        }
                    });
                } else {
                    holder.btnViewLoads.setVisibility(View.VISIBLE);
                    holder.btnViewLoads.setText("RETURN");

                    holder.btnViewLoads.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.OnRescheduleInteraction(item, 4);
                        }
                    });
                }
            } else {
                holder.btnViewLoads.setVisibility(View.GONE);
            }
        } else {
            holder.btnViewLoads.setVisibility(View.GONE);
        }

        // MM jobs show the slot start time; getSlot is read without a null check, so an MM
        // shipment must carry a slot.
        if (!PVRUtil.isEmptyString(item.getShipment().getType()) && item.getShipment().getType().equalsIgnoreCase("MM")) {
            holder.linearSlot.setVisibility(View.VISIBLE);
            holder.txtSlotNo.setText(item.getShipment().getSlot().getStartTime());
        } else {
            holder.linearSlot.setVisibility(View.GONE);
        }

        // Pickup comes from the first address only, in its gaddress form. The sender name then
        // prefers the user, then the carrier, then that address's own name, and the line hides
        // when the first present source has an empty first name.
        if (item.getShipment().getAddress() != null && item.getShipment().getAddress().size() > 0) {
            holder.linearpick.setVisibility(View.VISIBLE);
            String pickAddress = getAddress(item.getShipment().getAddress().get(0), 1);
            holder.txtPick.setText(pickAddress);

            if (item.getShipment().getUser() != null) {
                if (!PVRUtil.isEmptyString(item.getShipment().getUser().getFirstName())) {
                    holder.linearFrom.setVisibility(View.VISIBLE);
                    holder.txtFrom.setText(item.getShipment().getUser().getFirstName() + " " + item.getShipment().getUser().getLastName());
                } else {
                    holder.linearFrom.setVisibility(View.GONE);
                }
            } else if (item.getShipment().getCarrier() != null) {
                if (!PVRUtil.isEmptyString(item.getShipment().getCarrier().getFirstName())) {
                    holder.linearFrom.setVisibility(View.VISIBLE);
                    holder.txtFrom.setText(item.getShipment().getCarrier().getFirstName() + " " + item.getShipment().getCarrier().getLastName());
                } else {
                    holder.linearFrom.setVisibility(View.GONE);
                }
            } else if (!PVRUtil.isEmptyString(item.getShipment().getAddress().get(0).getName())) {
                holder.linearFrom.setVisibility(View.VISIBLE);
                holder.txtFrom.setText(item.getShipment().getAddress().get(0).getName());
            } else {
                holder.linearFrom.setVisibility(View.GONE);
            }
        } else {
            holder.linearpick.setVisibility(View.GONE);
        }

        // Drop details prefer actualDest over dest and use only the first entry. The drop block
        // hides only when both address forms are empty, so a gaddress with an empty plain address
        // still shows and leaves txtEDrop blank.
        if (item.getShipment().getActualDest() != null && item.getShipment().getActualDest().size() > 0) {
            String dropAddress = getAddress(item.getShipment().getActualDest().get(0), 1);
            String eDropAddress = getAddress(item.getShipment().getActualDest().get(0), 2);
            if (PVRUtil.isEmptyString(dropAddress) && PVRUtil.isEmptyString(eDropAddress)) {
                holder.linearDrop.setVisibility(View.GONE);
            } else {
                holder.linearDrop.setVisibility(View.VISIBLE);
                holder.txtDrop.setText(dropAddress);
                holder.txtEDrop.setText(eDropAddress);
            }

            if (!PVRUtil.isEmptyString(item.getShipment().getActualDest().get(0).getName())) {
                holder.linearTo.setVisibility(View.VISIBLE);
                holder.txtTo.setText(item.getShipment().getActualDest().get(0).getName());
            } else {
                holder.linearTo.setVisibility(View.GONE);
            }
        } else if (item.getShipment().getDest() != null && item.getShipment().getDest().size() > 0) {
            String dropAddress = getAddress(item.getShipment().getDest().get(0), 1);
            String eDropAddress = getAddress(item.getShipment().getDest().get(0), 2);
            if (PVRUtil.isEmptyString(dropAddress) && PVRUtil.isEmptyString(eDropAddress)) {
                holder.linearDrop.setVisibility(View.GONE);
            } else {
                holder.linearDrop.setVisibility(View.VISIBLE);
                holder.txtDrop.setText(dropAddress);
                holder.txtEDrop.setText(eDropAddress);
            }

            if (!PVRUtil.isEmptyString(item.getShipment().getDest().get(0).getName())) {
                holder.linearTo.setVisibility(View.VISIBLE);
                holder.txtTo.setText(item.getShipment().getDest().get(0).getName());
            } else {
                holder.linearTo.setVisibility(View.GONE);
            }
        } else {
            // With neither list present, both lines hide, and the placeholder text goes into the
            // hidden drop field.
            holder.linearDrop.setVisibility(View.GONE);
            holder.linearTo.setVisibility(View.GONE);
            holder.txtDrop.setText("Dest not configured");
        }

        holder.btnReceipientNo.setVisibility(View.VISIBLE);
        // The recipient number always comes from dest, even when the drop shown above came from
        // actualDest.
        if (item.getShipment().getDest() != null && item.getShipment().getDest().size() > 0) {
            if (!PVRUtil.isEmptyString(item.getShipment().getDest().get(0).getPhone())) {
                holder.btnReceipientNo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Uri number = Uri.parse("tel:" + item.getShipment().getDest().get(0).getPhone());
                        Intent callIntent = new Intent(Intent.ACTION_DIAL, number);
                        context.startActivity(callIntent);
                    }
                });
            } else {
                holder.btnReceipientNo.setVisibility(View.GONE);
            }
        } else {
            holder.btnReceipientNo.setVisibility(View.GONE);
        }

        // Same preference as the other rows: the user's phone, or the carrier's only when there is
        // no user.
        holder.btnCarrierNo.setVisibility(View.VISIBLE);
        if (item.getShipment().getUser() != null) {
            if (!PVRUtil.isEmptyString(item.getShipment().getUser().getPhone())) {
                holder.btnCarrierNo.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Uri number = Uri.parse("tel:" + item.getShipment().getUser().getPhone());
                        Intent callIntent = new Intent(Intent.ACTION_DIAL, number);
                        context.startActivity(callIntent);
                    }
                });
            } else {
                holder.btnCarrierNo.setVisibility(View.GONE);
            }
        } else if (item.getShipment().getCarrier() != null) {
            if (!PVRUtil.isEmptyString(item.getShipment().getCarrier().getPhone())) {
                holder.btnCarrierNo.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Uri number = Uri.parse("tel:" + item.getShipment().getCarrier().getPhone());
                        Intent callIntent = new Intent(Intent.ACTION_DIAL, number);
                        context.startActivity(callIntent);
                    }
                });
            } else {
                holder.btnCarrierNo.setVisibility(View.GONE);
            }
        } else {
            holder.btnCarrierNo.setVisibility(View.GONE);
        }

    }


    /**
     * Stores the row-tap callback that each holder's onClick reads at tap time, so it can be set
     * after holders exist.
     */
    public void SetOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }

    @Override
    public int getItemCount() {
        return filteredUserList.size();
    }

    /**
     * Empties only the shown list; the data field keeps its entries, and the full refresh redraws
     * every row.
     */
    public void clear() {
        filteredUserList.clear();
        notifyDataSetChanged();
    }

    /**
     * Appends without removing duplicates; after clear, this replaces the contents while keeping
     * the same list object.
     */
    public void addAll(List<ShipperJob> list) {
        filteredUserList.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Holds the grouped-row views, found once at creation and each given the same typeface, and
     * registers itself for taps on the whole row.
     */
    class InfiShipmentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView txtGroupIdLbl, txtGroupId;
        Button btnCarrierNo, btnViewLoads, btnViewOrders;
        public final View mView;

        public InfiShipmentViewHolder(View itemView) {
            super(itemView);
            mView = itemView;
            txtGroupIdLbl = mView.findViewById(R.id.txtGroupIdLbl);
            txtGroupIdLbl.setTypeface(PVRApplication.getTypeFace(Font.AVENIR_BOOK));

            txtGroupId = mView.findViewById(R.id.txtGroupId);
            txtGroupId.setTypeface(PVRApplication.getTypeFace(Font.AVENIR_BOOK));

            btnCarrierNo = mView.findViewById(R.id.btnCarrier);
            btnCarrierNo.setTypeface(PVRApplication.getTypeFace(Font.AVENIR_BOOK));

            btnViewLoads = mView.findViewById(R.id.btnViewLoads);
            btnViewLoads.setTypeface(PVRApplication.getTypeFace(Font.AVENIR_BOOK));

            btnViewOrders = mView.findViewById(R.id.btnOrders);
            btnViewOrders.setTypeface(PVRApplication.getTypeFace(Font.AVENIR_BOOK));

            mView.setOnClickListener(this);
        }

        /**
         * Forwards the tapped view and this holder's position to the adapter's listener, and does
         * nothing while that listener is null.
         */
        @Override
        public void onClick(View v) {
            if (mItemClickListener != null)
                mItemClickListener.onItemClick(v, getPosition());
        }
    }

    /**
     * Caches the views that configureShipmentViewHolder writes to, so binding does no view
     * lookups.
     */
    class ShipmentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView txtShipmentId;
        LinearLayout linearShipId;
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

        Button btnReceipientNo, btnCarrierNo, btnReschedule, btnViewLoads;
        LinearLayout linearpick, linearDrop;
        TextView txtPick, txtDrop, txtEDrop;

        public final View mView;

        public ShipmentViewHolder(View itemView) {
            super(itemView);
            mView = itemView;
            linearShipId = mView.findViewById(R.id.linearShipId);

            txtShipmentId = mView.findViewById(R.id.txtShipmentId);
            txtShipmentId.setTypeface(PVRApplication.getTypeFace(Font.AVENIR_BOOK));

            linearOrderId = mView.findViewById(R.id.linearOrderId);

            txtOrderId = mView.findViewById(R.id.txtOrderId);
            txtOrderId.setTypeface(PVRApplication.getTypeFace(Font.AVENIR_BOOK));

            linearOrderNo = mView.findViewById(R.id.linearOrderNo);

            txtOrderNo = mView.findViewById(R.id.txtOrderNo);
            txtOrderNo.setTypeface(PVRApplication.getTypeFace(Font.AVENIR_BOOK));

            linearSlot = mView.findViewById(R.id.linearSlot);

            txtSlotNo = mView.findViewById(R.id.txtSlotValue);
            txtSlotNo.setTypeface(PVRApplication.getTypeFace(Font.AVENIR_BOOK));

            linearFrom = mView.findViewById(R.id.linearFrom);
            txtFrom = mView.findViewById(R.id.txtFrom);
            txtFrom.setTypeface(PVRApplication.getTypeFace(Font.AVENIR_BOOK));

            linearTo = mView.findViewById(R.id.linearTo);
            txtTo = mView.findViewById(R.id.txtTo);
            txtTo.setTypeface(PVRApplication.getTypeFace(Font.AVENIR_BOOK));

            linearpick = mView.findViewById(R.id.linearPickAddress);
            txtPick = mView.findViewById(R.id.txtPick);
            txtPick.setTypeface(PVRApplication.getTypeFace(Font.AVENIR_BOOK));

            linearDrop = mView.findViewById(R.id.linearDropAddress);
            txtDrop = mView.findViewById(R.id.txtDrop);
            txtDrop.setTypeface(PVRApplication.getTypeFace(Font.AVENIR_BOOK));

            txtEDrop = mView.findViewById(R.id.txtEDrop);
            txtEDrop.setTypeface(PVRApplication.getTypeFace(Font.AVENIR_BOOK));

            btnCarrierNo = mView.findViewById(R.id.btnCarrier);
            btnCarrierNo.setTypeface(PVRApplication.getTypeFace(Font.AVENIR_BOOK));

            btnReceipientNo = mView.findViewById(R.id.btnRecipient);
            btnReceipientNo.setTypeface(PVRApplication.getTypeFace(Font.AVENIR_BOOK));

            btnReschedule = mView.findViewById(R.id.btnReschedule);
            btnReschedule.setTypeface(PVRApplication.getTypeFace(Font.AVENIR_BOOK));

            btnViewLoads = mView.findViewById(R.id.btnViewLoads);
            btnViewLoads.setTypeface(PVRApplication.getTypeFace(Font.AVENIR_BOOK));

            mView.setOnClickListener(this);
        }


        @Override
        public void onClick(View v) {
            if (mItemClickListener != null)
                mItemClickListener.onItemClick(v, getPosition());
        }
    }

    /**
     * Like the grouped holder but without an orders button, and it keeps the label text of the
     * freshly inflated layout.
     */
    class ReturnShipmentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView txtGroupIdLbl, txtGroupId;
        CharSequence defaultGroupIdLbl;
        Button btnCarrierNo, btnViewLoads;
        public final View mView;

        public ReturnShipmentViewHolder(View itemView) {
            super(itemView);
            mView = itemView;
            txtGroupIdLbl = mView.findViewById(R.id.txtGroupIdLbl);
            txtGroupIdLbl.setTypeface(PVRApplication.getTypeFace(Font.AVENIR_BOOK));

            txtGroupId = mView.findViewById(R.id.txtGroupId);
            txtGroupId.setTypeface(PVRApplication.getTypeFace(Font.AVENIR_BOOK));

            btnCarrierNo = mView.findViewById(R.id.btnCarrier);
            btnCarrierNo.setTypeface(PVRApplication.getTypeFace(Font.AVENIR_BOOK));

            btnViewLoads = mView.findViewById(R.id.btnViewLoads);
            btnViewLoads.setTypeface(PVRApplication.getTypeFace(Font.AVENIR_BOOK));

            // Captured before any bind changes the label, so configureReturnShipmentViewHolder can
            // put the layout's own text back.
            defaultGroupIdLbl = txtGroupIdLbl.getText();

            mView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (mItemClickListener != null)
                mItemClickListener.onItemClick(v, getPosition());
        }
    }
}
