/*
 * Feeds a RecyclerView with shipment jobs and picks one of five row holders for each job, based on
 * the current screen type and, on one screen, on whether the job belongs to a group of more than
 * one job. getItemViewType decides the type, onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder lets the holder's bind attach click callbacks before a configure method fills
 * text, visibility and buttons from the job at that position. The job list, the group map and the
 * screen type are shared state read by all of these; addAll, clear and clearAll change them and
 * then force a full refresh. Taps go out through the four listener interfaces given to the
 * constructor, or start the phone dialer through the context.
 */
package in.parsel.pvr.ui.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import in.parsel.pvr.R;
import in.parsel.pvr.api.OnFKOrderInteraction;
import in.parsel.pvr.api.OnGoogleAddressInteraction;
import in.parsel.pvr.api.OnPVROrderInteraction;
import in.parsel.pvr.api.RescheduleButtonListener;
import in.parsel.pvr.constants.Font;
import in.parsel.pvr.core.PVRApplication;
import in.parsel.pvr.model.Address;
import in.parsel.pvr.model.ShipmentHistory;
import in.parsel.pvr.model.ShipperJob;
import in.parsel.pvr.utils.DateUtil;
import in.parsel.pvr.utils.PVRUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Rows keep no data of their own: every configure method reads the job again from shipperJobs by
 * position. The list should therefore change only through the methods below, each of which calls
 * notifyDataSetChanged so positions and row types are recomputed.
 */
public class PVROrderListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used only to launch ACTION_DIAL intents from the phone buttons; layouts are inflated from
     * the parent view's context instead.
     */
    private Context context;
    /**
     * Starts as an immutable empty list, but the constructor replaces it with its own ArrayList
     * copy, so clear and addAll can modify it without touching the list the caller passed in.
     */
    private List<ShipperJob> shipperJobs = Collections.emptyList();
    /**
     * Map from group id to the jobs in that group. It is stored as passed in, not copied, so
     * clearAll and addAll change the caller's map as well. Only getItemViewType reads it, and only
     * for screen type 1.
     */
    private Map<String, List<ShipperJob>> groupJobs;
    /**
     * Receives OnRescheduleInteraction(job, code) from the action buttons; the int tells which
     * button was tapped: 1 reschedule, 2 loads, 3 orders, 4 return.
     */
    private RescheduleButtonListener listener;
    /**
     * Selects how getItemViewType maps every job to a row type. addAll replaces it, and the full
     * refresh that follows rebinds all rows under the new mapping.
     */
    private int screenType = 0;
    /**
     * Gets onItemClick for a tap anywhere on a row of any type.
     */
    private OnPVROrderInteraction mItemClickListener;
    /**
     * Gets onItemClick(job, false) when the check box of a type 9 row is ticked and
     * onItemClick(job, true) when that row's navigate button is tapped.
     */
    private OnFKOrderInteraction fListener;
    /**
     * Gets onAddressClick when the underlined drop address of a ShipmentViewHolder row is tapped.
     */
    private OnGoogleAddressInteraction mAddressListener;


    /**
     * Only the job list is copied; the map and the listeners are kept as given. The listeners are
     * called without null checks, so each one must be non-null if the current screen type produces
     * rows that use it.
     */
    public PVROrderListAdapter(Context context, List<ShipperJob> shipperJobs, Map<String, List<ShipperJob>> groupJobs, RescheduleButtonListener listener, int screenType, OnPVROrderInteraction mItemClickListener, OnFKOrderInteraction fListener, OnGoogleAddressInteraction mAddressListener) {
        this.context = context;
        this.groupJobs = groupJobs;
        this.shipperJobs = new ArrayList<>(shipperJobs);
        this.listener = listener;
        this.screenType = screenType;
        this.mItemClickListener = mItemClickListener;
        this.fListener = fListener;
        this.mAddressListener = mAddressListener;

    }

    /**
     * Empties both the job list and the group map, unlike clear, which leaves the map alone.
     * Because the map is the caller's own instance, the caller sees it emptied too.
     */
    public void clearAll() {
        shipperJobs.clear();
        groupJobs.clear();
        notifyDataSetChanged();
    }


    /**
     * Types 0, 2, 6, 7, 8 and any number without its own case share layout_parsel with
     * ShipmentViewHolder. Type 1 uses layout_infi, 3 uses layout_infi_return, 5 uses
     * layout_delivered_parsel and 9 uses layout_fk. Each layout and holder class must stay paired:
     * the holder constructors call setTypeface on every view they look up, so the layout has to
     * contain each of those ids. onBindViewHolder also casts by the same numbers.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = null;
        RecyclerView.ViewHolder holder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case 0:
                view = inflater.inflate(R.layout.layout_parsel, parent, false);
                holder = new ShipmentViewHolder(view);
                break;

            case 1:
                view = inflater.inflate(R.layout.layout_infi, parent, false);
                holder = new InfiShipmentViewHolder(view);
                break;

            case 2:
                view = inflater.inflate(R.layout.layout_parsel, parent, false);
                holder = new ShipmentViewHolder(view);
                break;

            case 3:
                view = inflater.inflate(R.layout.layout_infi_return, parent, false);
                holder = new ReturnShipmentViewHolder(view);
                break;

            // Although it sits among the numbered cases, Java uses the default only for values
            // that match no case, such as 4.
            default:
                view = inflater.inflate(R.layout.layout_parsel, parent, false);
                holder = new ShipmentViewHolder(view);
                break;

            case 5:
                view = inflater.inflate(R.layout.layout_delivered_parsel, parent, false);
                holder = new DeliveredShipmentViewHolder(view);
                break;
            case 6:
                view = inflater.inflate(R.layout.layout_parsel, parent, false);
                holder = new ShipmentViewHolder(view);
                break;
            case 7:
                view = inflater.inflate(R.layout.layout_parsel, parent, false);
                holder = new ShipmentViewHolder(view);
                break;
            case 8:
                view = inflater.inflate(R.layout.layout_parsel, parent, false);
                holder = new ShipmentViewHolder(view);
                break;

            // This is the last case, so control leaves the switch here without a break.
            case 9:
                view = inflater.inflate(R.layout.layout_fk, parent, false);
                holder = new FKShipmentViewHolder(view);


        }
        // Non-null for every int, because the default branch covers each value that has no case.
        return holder;
    }

    /**
     * Row for a single shipment: ids, slot, workflow times, people, pickup and drop addresses,
     * plus call, reschedule and loads buttons. This class only looks up views and sets fonts;
     * configureShipmentViewHolder sets every value and visibility on each bind.
     */
    class ShipmentViewHolder extends RecyclerView.ViewHolder {

        /**
         * The whole row view, kept so bind can attach the row-tap listener.
         */
        public final View mView;
        TextView txtShipIdLbl;
        TextView txtOrderIdLbl;
        TextView txtOrderNoLbl;
        TextView txtSlotNoLbl;
        TextView txtFromLbl;
        TextView txtToLbl;
        LinearLayout linearShipId;
        TextView txtShipmentId;
        LinearLayout linearOrderId;
        TextView txtOrderId;
        LinearLayout linearOrderNo;
        TextView txtOrderNo;
        LinearLayout linearSlot;
        TextView txtSlotNo;
        TextView txtAssignedLbl;
        LinearLayout linearAssigned;
        TextView txtAssignedValue;
        TextView txtStartLbl;
        LinearLayout linearStart;
        TextView txtStartValue;
        TextView txtEndLbl;
        LinearLayout linearEnd;
        TextView txtEndValue;
        LinearLayout linearFrom;
        TextView txtFrom;
        LinearLayout linearTo;
        TextView txtTo;
        LinearLayout linearpick;
        TextView txtPick;
        LinearLayout linearDrop;
        TextView txtDrop;
        /**
         * Drop address text that bind makes tappable; configureShipmentViewHolder underlines it.
         */
        TextView txtEDrop;
        Button btnCarrierNo;
        Button btnReceipientNo;
        Button btnReschedule;
        Button btnViewLoads;


        /**
         * Each child is looked up once here so binding does not repeat findViewById. Labels get
         * the medium font; values and buttons get the book font.
         */
        public ShipmentViewHolder(View itemView) {
            super(itemView);
            mView = itemView;
            txtShipIdLbl = itemView.findViewById(R.id.txtShipmentIdLbl);
            txtShipIdLbl.setTypeface(PVRApplication.getTypeFace(Font.AVENIR_MEDIUM));
            txtOrderIdLbl = itemView.findViewById(R.id.txtOrderIdLbl);
            txtOrderIdLbl.setTypeface(PVRApplication.getTypeFace(Font.AVENIR_MEDIUM));
            txtOrderNoLbl = itemView.findViewById(R.id.txtOrderNoLbl);
            txtOrderNoLbl.setTypeface(PVRApplication.getTypeFace(Font.AVENIR_MEDIUM));
            txtSlotNoLbl = itemView.findViewById(R.id.txtSlotLbl);
            txtSlotNoLbl.setTypeface(PVRApplication.getTypeFace(Font.AVENIR_MEDIUM));
            txtFromLbl = itemView.findViewById(R.id.txtFromLbl);
            txtFromLbl.setTypeface(PVRApplication.getTypeFace(Font.AVENIR_MEDIUM));
            txtToLbl = itemView.findViewById(R.id.txtToLbl);
            txtToLbl.setTypeface(PVRApplication.getTypeFace(Font.AVENIR_MEDIUM));
            linearShipId = itemView.findViewById(R.id.linearShipId);
            txtShipmentId = itemView.findViewById(R.id.txtShipmentId);
            txtShipmentId.setTypeface(PVRApplication.getTypeFace(Font.AVENIR_BOOK));
            linearOrderId = itemView.findViewById(R.id.linearOrderId);
            txtOrderId = itemView.findViewById(R.id.txtOrderId);
            txtOrderId.setTypeface(PVRApplication.getTypeFace(Font.AVENIR_BOOK));
            linearOrderNo = itemView.findViewById(R.id.linearOrderNo);
            txtOrderNo = itemView.findViewById(R.id.txtOrderNo);
            txtOrderNo.setTypeface(PVRApplication.getTypeFace(Font.AVENIR_BOOK));
            linearSlot = itemView.findViewById(R.id.linearSlot);
            txtSlotNo = itemView.findViewById(R.id.txtSlotValue);
            txtSlotNo.setTypeface(PVRApplication.getTypeFace(Font.AVENIR_BOOK));
            txtAssignedLbl = itemView.findViewById(R.id.txtAssignedLbl);
            txtAssignedLbl.setTypeface(PVRApplication.getTypeFace(Font.AVENIR_MEDIUM));
            linearAssigned = itemView.findViewById(R.id.linearAssigned);
            txtAssignedValue = itemView.findViewById(R.id.txtAssignedValue);
            txtAssignedValue.setTypeface(PVRApplication.getTypeFace(Font.AVENIR_BOOK));
            txtStartLbl = itemView.findViewById(R.id.txtStartedLbl);
            txtStartLbl.setTypeface(PVRApplication.getTypeFace(Font.AVENIR_MEDIUM));
            linearStart = itemView.findViewById(R.id.linearStart);
            txtStartValue = itemView.findViewById(R.id.txtStartedValue);
            txtStartValue.setTypeface(PVRApplication.getTypeFace(Font.AVENIR_BOOK));
            txtEndLbl = itemView.findViewById(R.id.txtEndLbl);
            txtEndLbl.setTypeface(PVRApplication.getTypeFace(Font.AVENIR_MEDIUM));
            linearEnd = itemView.findViewById(R.id.linearEnd);
            txtEndValue = itemView.findViewById(R.id.txtEndValue);
            txtEndValue.setTypeface(PVRApplication.getTypeFace(Font.AVENIR_BOOK));
            linearFrom = itemView.findViewById(R.id.linearFrom);
            txtFrom = itemView.findViewById(R.id.txtFrom);
            txtFrom.setTypeface(PVRApplication.getTypeFace(Font.AVENIR_BOOK));
            linearTo = itemView.findViewById(R.id.linearTo);
            txtTo = itemView.findViewById(R.id.txtTo);
            txtTo.setTypeface(PVRApplication.getTypeFace(Font.AVENIR_BOOK));
            linearpick = itemView.findViewById(R.id.linearPickAddress);
            txtPick = itemView.findViewById(R.id.txtPick);
            txtPick.setTypeface(PVRApplication.getTypeFace(Font.AVENIR_BOOK));
            linearDrop = itemView.findViewById(R.id.linearDropAddress);
            txtDrop = itemView.findViewById(R.id.txtDrop);
            txtDrop.setTypeface(PVRApplication.getTypeFace(Font.AVENIR_BOOK));
            txtEDrop = itemView.findViewById(R.id.txtEDrop);
            txtEDrop.setTypeface(PVRApplication.getTypeFace(Font.AVENIR_BOOK));
            btnCarrierNo = itemView.findViewById(R.id.btnCarrier);
            btnCarrierNo.setTypeface(PVRApplication.getTypeFace(Font.AVENIR_BOOK));
            btnReceipientNo = itemView.findViewById(R.id.btnRecipient);
            btnReceipientNo.setTypeface(PVRApplication.getTypeFace(Font.AVENIR_BOOK));
            btnReschedule = itemView.findViewById(R.id.btnReschedule);
            btnReschedule.setTypeface(PVRApplication.getTypeFace(Font.AVENIR_BOOK));
            btnViewLoads = itemView.findViewById(R.id.btnViewLoads);
            btnViewLoads.setTypeface(PVRApplication.getTypeFace(Font.AVENIR_BOOK));
        }

        /**
         * Both listeners are replaced on every bind, so a recycled holder reports the job it now
         * shows rather than the one it showed before. Each callback captures item and its listener
         * as final values at bind time.
         */
        public void bind(final ShipperJob item, final OnPVROrderInteraction listener, final OnGoogleAddressInteraction mListener) {
            mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(item);
                }
            });
            txtEDrop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onAddressClick(item);
                }
            });
        }


    }

    /**
     * Row for a job that shares its group id with at least one other job. It shows the group id
     * and the carrier, loads and orders buttons, all filled by configureInfiShipmentViewHolder.
     */
    class InfiShipmentViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        TextView txtGroupIdLbl;
        TextView txtGroupId;
        Button btnCarrierNo;
        Button btnViewLoads;
        Button btnViewOrders;

        public InfiShipmentViewHolder(View itemView) {
            super(itemView);
            mView = itemView;
            txtGroupIdLbl = itemView.findViewById(R.id.txtGroupIdLbl);
            txtGroupIdLbl.setTypeface(PVRApplication.getTypeFace(Font.AVENIR_BOOK));
            txtGroupId = itemView.findViewById(R.id.txtGroupId);
            txtGroupId.setTypeface(PVRApplication.getTypeFace(Font.AVENIR_BOOK));
            btnCarrierNo = itemView.findViewById(R.id.btnCarrier);
            btnCarrierNo.setTypeface(PVRApplication.getTypeFace(Font.AVENIR_BOOK));
            btnViewLoads = itemView.findViewById(R.id.btnViewLoads);
            btnViewLoads.setTypeface(PVRApplication.getTypeFace(Font.AVENIR_BOOK));
            btnViewOrders = itemView.findViewById(R.id.btnOrders);
            btnViewOrders.setTypeface(PVRApplication.getTypeFace(Font.AVENIR_BOOK));
        }

        /**
         * Only the row tap is wired here. The buttons get their listeners in
         * configureInfiShipmentViewHolder because they depend on the job's status and type.
         */
        public void bind(final ShipperJob item, final OnPVROrderInteraction listener) {
            mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(item);
                }
            });
        }

    }

    /**
     * Row used for screen types 2 and 8. Its label switches between a fixed return text and the
     * layout's own text, depending on the job's status flow.
     */
    class ReturnShipmentViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        TextView txtGroupIdLbl;
        /**
         * Holds the label text exactly as inflated from the layout.
         */
        CharSequence defaultGroupIdLbl;
        TextView txtGroupId;
        Button btnCarrierNo;
        Button btnViewLoads;

        public ReturnShipmentViewHolder(View itemView) {
            super(itemView);
            mView = itemView;
            txtGroupIdLbl = itemView.findViewById(R.id.txtGroupIdLbl);
            // Read before any bind changes the label, so configureReturnShipmentViewHolder can
            // restore the layout's own text on a recycled holder that last showed the return text.
            defaultGroupIdLbl = txtGroupIdLbl.getText();
            txtGroupIdLbl.setTypeface(PVRApplication.getTypeFace(Font.AVENIR_BOOK));
            txtGroupId = itemView.findViewById(R.id.txtGroupId);
            txtGroupId.setTypeface(PVRApplication.getTypeFace(Font.AVENIR_BOOK));
            btnCarrierNo = itemView.findViewById(R.id.btnCarrier);
            btnCarrierNo.setTypeface(PVRApplication.getTypeFace(Font.AVENIR_BOOK));
            btnViewLoads = itemView.findViewById(R.id.btnViewLoads);
            btnViewLoads.setTypeface(PVRApplication.getTypeFace(Font.AVENIR_BOOK));
        }

        /**
         * Only the row tap is wired here; the carrier button is set up in
         * configureReturnShipmentViewHolder.
         */
        public void bind(final ShipperJob item, final OnPVROrderInteraction listener) {
            mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(item);
                }
            });
        }

    }

    /**
     * Row for screen type 4. It shows the shipment id, a name, the travelled distance and a date
     * header that cofigureDeliverShipmentHolder hides when the row above has the same date.
     */
    class DeliveredShipmentViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        TextView txtShipmentId;
        TextView txtCarrierName;
        TextView txtDistance;
        RelativeLayout relDate;
        TextView txtDate;

        public DeliveredShipmentViewHolder(View itemView) {
            super(itemView);
            mView = itemView;
            txtShipmentId = itemView.findViewById(R.id.txtDLShipmentId);
            txtShipmentId.setTypeface(PVRApplication.getTypeFace(Font.GOTHAM_BOOK));
            txtCarrierName = itemView.findViewById(R.id.txtDLCarrierName);
            txtCarrierName.setTypeface(PVRApplication.getTypeFace(Font.GOTHAM_BOOK));
            txtDistance = itemView.findViewById(R.id.txtDLDistance);
            txtDistance.setTypeface(PVRApplication.getTypeFace(Font.GOTHAM_BOOK));
            relDate = itemView.findViewById(R.id.relDate);
            txtDate = itemView.findViewById(R.id.txtDate);
            txtDate.setTypeface(PVRApplication.getTypeFace(Font.GOTHAM_BOOK));
            // With clickable turned off, the header does not consume touches, so a tap on it
            // reaches the row's own click listener.
            relDate.setClickable(false);
        }

        /**
         * Only the row tap is wired; a delivered row has no buttons.
         */
        public void bind(final ShipperJob item, final OnPVROrderInteraction listener) {
            mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(item);
                }
            });
        }

    }

    /**
     * Row for screen type 3 jobs accepted by PVRUtil.isFM or isQUANTUM. It shows recipient and
     * ids, a cash amount, a call button, a tick box, a navigate button, and an optional distance
     * and time panel with an urgent tag.
     */
    class FKShipmentViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        TextView txtClientName;
        TextView txtShipId;
        TextView txtTrackingId;
        TextView txtAddress;
        TextView txtRunsheetId;
        /**
         * Cash text that configureFKShipmentViewHolder writes and may later overwrite for prepay
         * jobs.
         */
        TextView txtCOD;
        Button btnCall;
        CheckBox chck;
        Button btnNavigate;

        LinearLayout linarUrgent;
        TextView txtUrgent;
        TextView txtDistanceLbl;

        TextView txtDistanceValue;

        TextView txtETALbl;

        TextView txtETAValue;
        LinearLayout layoutDT;
        ImageView urgentTag;


        /**
         * Only finds views and sets fonts. layoutDT and urgentTag get no font because one is a
         * layout and the other an image.
         */
        public FKShipmentViewHolder(View itemView) {
            super(itemView);
            mView = itemView;
            txtClientName = itemView.findViewById(R.id.txtClientName);
            txtClientName.setTypeface(PVRApplication.getTypeFace(Font.AVENIR_BLACK));
            txtShipId = itemView.findViewById(R.id.txtShipmentId);
            txtShipId.setTypeface(PVRApplication.getTypeFace(Font.AVENIR_BLACK));
            txtTrackingId = itemView.findViewById(R.id.txtTrackingId);
            txtTrackingId.setTypeface(PVRApplication.getTypeFace(Font.AVENIR_BLACK));
            txtAddress = itemView.findViewById(R.id.txtAddress);
            txtAddress.setTypeface(PVRApplication.getTypeFace(Font.AVENIR_BOOK));
            txtRunsheetId = itemView.findViewById(R.id.txtRunsheetId);
            txtRunsheetId.setTypeface(PVRApplication.getTypeFace(Font.AVENIR_BLACK));
            txtCOD = itemView.findViewById(R.id.txtCOD);
            txtCOD.setTypeface(PVRApplication.getTypeFace(Font.AVENIR_BLACK));
            btnCall = itemView.findViewById(R.id.btnCustomer);
            btnCall.setTypeface(PVRApplication.getTypeFace(Font.AVENIR_BOOK));
            chck = itemView.findViewById(R.id.check);
            chck.setTypeface(PVRApplication.getTypeFace(Font.AVENIR_BOOK));
            btnNavigate = itemView.findViewById(R.id.btnNavigate);
            btnNavigate.setTypeface(PVRApplication.getTypeFace(Font.AVENIR_BOOK));
            linarUrgent = itemView.findViewById(R.id.linearUrgent);
            txtUrgent = itemView.findViewById(R.id.txtUrgent);
            txtUrgent.setTypeface(PVRApplication.getTypeFace(Font.AVENIR_BOOK));
            txtDistanceLbl = itemView.findViewById(R.id.txtDistanceLbl);
            txtDistanceLbl.setTypeface(PVRApplication.getTypeFace(Font.AVENIR_BLACK));
            txtDistanceValue = itemView.findViewById(R.id.txtDistanceValue);
            txtDistanceValue.setTypeface(PVRApplication.getTypeFace(Font.AVENIR_BOOK));
            txtETALbl = itemView.findViewById(R.id.txtTimeLbl);
            txtETALbl.setTypeface(PVRApplication.getTypeFace(Font.AVENIR_BLACK));
            txtETAValue = itemView.findViewById(R.id.txtTimeValue);
            txtETAValue.setTypeface(PVRApplication.getTypeFace(Font.AVENIR_BOOK));

            layoutDT = itemView.findViewById(R.id.layoutDT);
            urgentTag = itemView.findViewById(R.id.urgentTag);
        }

        /**
         * The row tap goes to the shared item listener. The tick box and navigate button both go
         * to fListener, told apart by the boolean.
         */
        public void bind(final ShipperJob item, final OnPVROrderInteraction listener, final OnFKOrderInteraction fListener) {
            mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(item);
                }
            });

            // Ticking the box reports the job with false and unticks it at once. Unticking fires
            // this listener again with isChecked false, which the if ignores, so each tick gives
            // one callback and the box never stays ticked.
            chck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        fListener.onItemClick(item, false);
                        buttonView.setChecked(false);
                    }
                }
            });

            // Reports the same job with true, so the single fListener method can tell navigation
            // apart from a tick.
            btnNavigate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    fListener.onItemClick(item, true);
                }
            });
        }

    }

    /**
     * On screen 1, a job gets type 1 only if it passes isInfi, has a non-empty group id, and that
     * id maps to more than one job; otherwise it gets 2. Screens 2 and 8 give 3, screen 4 gives 5,
     * screen 3 gives 9 for isFM or isQUANTUM jobs and 2 otherwise, and any other screen gives 2.
     * Example: on screen 1, group G listing two jobs makes an infi row, while G listing one job
     * makes a plain shipment row.
     */
    @Override
    public int getItemViewType(int position) {
        ShipperJob shipperJob = shipperJobs.get(position);
        if (screenType == 1) {
            // The conditions are evaluated left to right and stop at the first false one, so the
            // map is probed only when it is non-null and non-empty and the group id is non-empty.
            // A group of one still falls through to type 2.
            if (PVRUtil.isInfi(shipperJob) && groupJobs != null && groupJobs.size() > 0 && !PVRUtil.isEmptyString(shipperJob.getShipment().getGrpId()) && groupJobs.containsKey(shipperJob.getShipment().getGrpId()) && groupJobs.get(shipperJob.getShipment().getGrpId()).size() > 1) {
                return 1;
            } else {
                return 2;
            }
        } else if (screenType == 2) {
            return 3;
        } else if (screenType == 3) {
            // Either check is enough for the type 9 layout; screen 3 jobs that pass neither use
            // the plain shipment row.
            if (PVRUtil.isFM(shipperJob) || PVRUtil.isQUANTUM(shipperJob)) {
                return 9;
            }
            return 2;
        } else if (screenType == 4) {
            return 5;
        } else if (screenType == 8) {
            return 3;
        }
        return 2;
    }

    /**
     * True only when the status exists, its completed value is 0, and the last dash-separated
     * segment of its flow is AS, RC, CP or IR in any case. For flow "AS-RC" with completed 0, the
     * last segment is "RC", so the result is true. For "AS-RC-ST" it is "ST", so the result is
     * false. A flow without a dash is compared as a whole.
     */
    private boolean isPending(ShipperJob job) {
        if (job.getStatus() == null) {
            return false;
        }
        // Only the final segment of the flow is tested; earlier steps are ignored.
        String[] flows = job.getStatus().getFlow().split("-");
        if (job.getStatus() != null && job.getStatus().getCompleted() == 0 && (flows[flows.length - 1].equalsIgnoreCase("AS") || flows[flows.length - 1].equalsIgnoreCase("RC") || flows[flows.length - 1].equalsIgnoreCase("CP") || flows[flows.length - 1].equalsIgnoreCase("IR"))) {
            return true;
        }
        return false;
    }

    /**
     * Switches on the holder's own type, which RecyclerView took from getItemViewType when it
     * created the holder, so each cast matches the class onCreateViewHolder built for that number.
     * Each branch first binds the click listeners, then calls the configure method for that holder
     * class; both read the job at the same position.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case 0:
                ShipmentViewHolder shipmentViewHolder = (ShipmentViewHolder) holder;
                shipmentViewHolder.bind(shipperJobs.get(position), mItemClickListener, mAddressListener);
                configureShipmentViewHolder((ShipmentViewHolder) holder, position);
                break;

            case 1:
                InfiShipmentViewHolder infiShipmentViewHolder = (InfiShipmentViewHolder) holder;
                infiShipmentViewHolder.bind(shipperJobs.get(position), mItemClickListener);
                configureInfiShipmentViewHolder((InfiShipmentViewHolder) holder, position);
                break;

            case 2:
                ShipmentViewHolder shipmentViewHolder2 = (ShipmentViewHolder) holder;
                shipmentViewHolder2.bind(shipperJobs.get(position), mItemClickListener, mAddressListener);
                configureShipmentViewHolder((ShipmentViewHolder) holder, position);
                break;

            case 3:
                ReturnShipmentViewHolder returnShipmentViewHolder = (ReturnShipmentViewHolder) holder;
                returnShipmentViewHolder.bind(shipperJobs.get(position), mItemClickListener);
                configureReturnShipmentViewHolder((ReturnShipmentViewHolder) holder, position);
                break;

            // Matches the numbers that onCreateViewHolder also sent to its default and turned into
            // a ShipmentViewHolder, so this cast holds.
            default:
                ShipmentViewHolder shipmentViewHolder3 = (ShipmentViewHolder) holder;
                shipmentViewHolder3.bind(shipperJobs.get(position), mItemClickListener, mAddressListener);
                configureShipmentViewHolder((ShipmentViewHolder) holder, position);
                break;

            case 5:
                DeliveredShipmentViewHolder deliveredShipmentViewHolder = (DeliveredShipmentViewHolder) holder;
                deliveredShipmentViewHolder.bind(shipperJobs.get(position), mItemClickListener);
                cofigureDeliverShipmentHolder((DeliveredShipmentViewHolder) holder, position);
                break;

            case 6:
                ShipmentViewHolder shipmentViewHolder4 = (ShipmentViewHolder) holder;
                shipmentViewHolder4.bind(shipperJobs.get(position), mItemClickListener, mAddressListener);
                configureShipmentViewHolder((ShipmentViewHolder) holder, position);
                break;
            case 7:
                ShipmentViewHolder shipmentViewHolder5 = (ShipmentViewHolder) holder;
                shipmentViewHolder5.bind(shipperJobs.get(position), mItemClickListener, mAddressListener);
                configureShipmentViewHolder((ShipmentViewHolder) holder, position);
                break;
            case 8:
                ShipmentViewHolder shipmentViewHolder6 = (ShipmentViewHolder) holder;
                shipmentViewHolder6.bind(shipperJobs.get(position), mItemClickListener, mAddressListener);
                configureShipmentViewHolder((ShipmentViewHolder) holder, position);
                break;

            // Type 9 passes fListener for the tick box and navigate button instead of the address
            // listener.
            case 9:
                FKShipmentViewHolder fkShipmentViewHolder = (FKShipmentViewHolder) holder;
                fkShipmentViewHolder.bind(shipperJobs.get(position), mItemClickListener, fListener);
                configureFKShipmentViewHolder((FKShipmentViewHolder) holder, position);
                break;

        }
    }

    /**
     * Visibility is set on every path because the holder may be recycled from a row where a button
     * was hidden or shown. The carrier button dials the user's phone when a user is present, and
     * the carrier's phone otherwise. A user with an empty phone hides the button even if the
     * carrier has a phone.
     */
    private void configureInfiShipmentViewHolder(InfiShipmentViewHolder holder, int position) {
        final ShipperJob job = shipperJobs.get(position);
        holder.txtGroupId.setText(job.getShipment().getGrpId());
        // Made visible first, so each branch below only has to hide it.
        holder.btnCarrierNo.setVisibility(View.VISIBLE);
        if (job.getShipment().getUser() != null) {
            if (!PVRUtil.isEmptyString(job.getShipment().getUser().getPhone())) {
                holder.btnCarrierNo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Uri uri = Uri.parse("tel:" + job.getShipment().getUser().getPhone());
                        Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                        context.startActivity(intent);
                    }
                });
            } else {
                holder.btnCarrierNo.setVisibility(View.GONE);
            }
        } else if (job.getShipment().getCarrier() != null) {
            if (!PVRUtil.isEmptyString(job.getShipment().getCarrier().getPhone())) {
                holder.btnCarrierNo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Uri uri = Uri.parse("tel:" + job.getShipment().getCarrier().getPhone());
                        Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                        context.startActivity(intent);
                    }
                });
            } else {
                holder.btnCarrierNo.setVisibility(View.GONE);
            }
        } else {
            holder.btnCarrierNo.setVisibility(View.GONE);
        }
        // Loads appears only for pending MM jobs and sends code 2. Orders appears for every MM
        // job, whatever its status, and sends code 3.
        if (isPending(job)) {
            if (!PVRUtil.isEmptyString(job.getShipment().getType()) && job.getShipment().getType().equalsIgnoreCase("MM")) {
                holder.btnViewLoads.setVisibility(View.VISIBLE);
                holder.btnViewLoads.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.OnRescheduleInteraction(job, 2);
                    }
                });
            } else {
                holder.btnViewLoads.setVisibility(View.GONE);
            }
        } else {
            holder.btnViewLoads.setVisibility(View.GONE);
        }
        if (!PVRUtil.isEmptyString(job.getShipment().getType()) && job.getShipment().getType().equalsIgnoreCase("MM")) {
            holder.btnViewOrders.setVisibility(View.VISIBLE);
            holder.btnViewOrders.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.OnRescheduleInteraction(job, 3);
                }
            });
        } else {
            holder.btnViewOrders.setVisibility(View.GONE);
        }
    }

    /**
     * Fills a return row. Unlike the infi row, it always hides the loads button, and its group-id
     * text shows the shipment id instead of the group id.
     */
    private void configureReturnShipmentViewHolder(ReturnShipmentViewHolder holder, int position) {
        final ShipperJob job = shipperJobs.get(position);
        // The label changes only for these four exact flows, compared ignoring case. Any other
        // flow shows the label text the layout started with.
        if (job.getStatus() != null && !PVRUtil.isEmptyString(job.getStatus().getFlow())
                && (job.getStatus().getFlow().equalsIgnoreCase("AS-RC-IR-ST-ET-TA")
                || job.getStatus().getFlow().equalsIgnoreCase("AS-RC-ST-ET-TA")
                || job.getStatus().getFlow().equalsIgnoreCase("AS-RC-IR-ST-ET-CA")
                || job.getStatus().getFlow().equalsIgnoreCase("AS-RC-ST-ET-CA")
        )) {
            holder.txtGroupIdLbl.setText("RETURN SKU TO GROCERY");
        } else {
            // Restores the text captured at construction, so a recycled holder does not keep the
            // return label for a job whose flow doesn't match.
            holder.txtGroupIdLbl.setText(holder.defaultGroupIdLbl);
        }
        // For shipment id 42 the text becomes "SHIP ID 42".
        holder.txtGroupId.setText("SHIP ID " + String.valueOf(job.getShipment().getShipmentId()));
        holder.btnCarrierNo.setVisibility(View.VISIBLE);
        // Same phone precedence as the other rows: the user first, and the carrier only when there
        // is no user.
        if (job.getShipment().getUser() != null) {
            if (!PVRUtil.isEmptyString(job.getShipment().getUser().getPhone())) {
                holder.btnCarrierNo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Uri uri = Uri.parse("tel:" + job.getShipment().getUser().getPhone());
                        Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                        context.startActivity(intent);
                    }
                });
            } else {
                holder.btnCarrierNo.setVisibility(View.GONE);
            }
        } else if (job.getShipment().getCarrier() != null) {
            if (!PVRUtil.isEmptyString(job.getShipment().getCarrier().getPhone())) {
                holder.btnCarrierNo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Uri uri = Uri.parse("tel:" + job.getShipment().getCarrier().getPhone());
                        Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                        context.startActivity(intent);
                    }
                });
            } else {
                holder.btnCarrierNo.setVisibility(View.GONE);
            }
        } else {
            holder.btnCarrierNo.setVisibility(View.GONE);
        }
        // A return row never offers loads, whatever the job's status or type.
        holder.btnViewLoads.setVisibility(View.GONE);

    }

    /**
     * Name and address come from the first destination entry only; when the destination list is
     * null they fall back to empty text. A QT_FK job that has a tag shows the distance and time
     * panel, and every other job hides the panel and the urgent tag.
     */
    private void configureFKShipmentViewHolder(FKShipmentViewHolder holder, int position) {
        final ShipperJob job = shipperJobs.get(position);
        holder.bind(job, mItemClickListener, fListener);
        holder.txtShipId.setText("Ship ID :" + job.getShipment().getShipmentId());
        holder.txtClientName.setText(job.getShipment().getDest() != null ? job.getShipment().getDest().get(0).getName() : "");

        holder.txtAddress.setText("To :" + (job.getShipment().getDest() != null ? job.getShipment().getDest().get(0).getAddress() : ""));
        // Set from getCod here; it may be replaced by zero further down for prepay jobs, so this
        // line must run first.
        holder.txtCOD.setText("COD :" + job.getShipment().getCod());
        holder.txtTrackingId.setText("Track ID :" + job.getShipment().getOrderId());
        holder.txtRunsheetId.setText("Run ID :" + (job.getShipment().getTag() != null ? job.getShipment().getTag().getRunsheetId() : ""));
        // Runs after bind installed the tick listener. An unticked state is ignored by that
        // listener, so resetting the box sends no event.
        holder.chck.setChecked(false);
        holder.btnCall.setVisibility(View.VISIBLE);
        if (job.getShipment().getDest() != null) {
            if (!PVRUtil.isEmptyString(job.getShipment().getDest().get(0).getPhone())) {
                holder.btnCall.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Uri uri = Uri.parse("tel:" + job.getShipment().getDest().get(0).getPhone());
                        Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                        context.startActivity(intent);
                    }
                });
            } else {
                holder.btnCall.setVisibility(View.GONE);
            }
        } else {
            holder.btnCall.setVisibility(View.GONE);
        }

        // Inside this branch, the urgent tag shows only when the tag's shipment option equals one
        // fixed value, compared ignoring case; an empty option hides it.
        if (job.getShipment().getType().equalsIgnoreCase("QT_FK") && job.getShipment().getTag() != null) {
            holder.layoutDT.setVisibility(View.VISIBLE);
            if (!PVRUtil.isEmptyString(job.getShipment().getTag().getShipmentOption())) {
                if (job.getShipment().getTag().getShipmentOption().equalsIgnoreCase("AMZL 111")) {
                    holder.urgentTag.setVisibility(View.VISIBLE);

                } else {
                    holder.urgentTag.setVisibility(View.GONE);
                }

            } else {
                holder.urgentTag.setVisibility(View.GONE);
            }
            // The estimated distance is divided by 1000.00 and printed with two decimals, so 12340
            // becomes "12.34". String.format without a locale uses the default locale, so the
            // decimal separator follows device settings.
            holder.txtDistanceValue.setText(String.format("%.2f", job.getShipment().getTag().getEstimatedDistance() / 1000.00));
            // The duration is split into whole hours and leftover minutes: 135 gives 2 and 15,
            // shown as "2:15".
            int hours = job.getShipment().getTag().getEstimatedDuration() / 60; //since both are ints, you get an int
            int minutes = job.getShipment().getTag().getEstimatedDuration() % 60;
            // %02d pads the minutes, so a duration of 65 shows as "1:05", not "1:5".
            holder.txtETAValue.setText(String.format("%d:%02d", hours, minutes));
        }else{
            // Both views are hidden explicitly, because a recycled holder may have shown them for
            // a QT_FK job.
            holder.urgentTag.setVisibility(View.GONE);
            holder.layoutDT.setVisibility(View.GONE);
        }

        // Checked after the cash text is set, so a prepay payment type, in any case, replaces
        // whatever getCod returned with zero.
        if (job.getShipment().getTag()!=null && !PVRUtil.isEmptyString(job.getShipment().getTag().getPaymentType()) && job.getShipment().getTag().getPaymentType().equalsIgnoreCase("prepay")) {
            holder.txtCOD.setText("COD : 0");
        }

    }

    /**
     * True as soon as any history entry has a delivered quantity equal to its pickup quantity; a
     * null job, or a null or empty history, gives false. With entries (pickup 5, delivered 3) and
     * (pickup 2, delivered 2), the second difference is 0, so the loop stops there and returns
     * true.
     */
    private boolean isReturn(ShipperJob job) {
        boolean isReturn = false;
        if (job != null && job.getShipment().getHistory() != null && job.getShipment().getHistory().size() > 0) {
            for (ShipmentHistory shipmentHistory : job.getShipment().getHistory()) {
                if ((shipmentHistory.getDeliveredQuantity() - shipmentHistory.getPickupQuantity()) == 0) {
                    isReturn = true;
                    break;
                }
            }
        }

        return isReturn;
    }

    /**
     * Every view's visibility is set on every path, because holders are reused. The From row may
     * be written twice: first from the carrier, and then, when a pickup address exists, again from
     * the user, the carrier or the pickup name, so that later choice wins.
     */
    private void configureShipmentViewHolder(ShipmentViewHolder holder, int position) {
        final ShipperJob job = shipperJobs.get(position);
        holder.txtShipmentId.setText(String.valueOf(job.getShipment().getShipmentId()));
        // Empty order numbers and ids hide their rows; "N/A" is only written into a hidden row.
        if (PVRUtil.isEmptyString(job.getShipment().getOrderNumber())) {
            holder.linearOrderNo.setVisibility(View.GONE);
            holder.txtOrderNo.setText("N/A");
        } else {
            holder.linearOrderNo.setVisibility(View.VISIBLE);
            holder.txtOrderNo.setText(job.getShipment().getOrderNumber());
        }
        if (PVRUtil.isEmptyString(job.getShipment().getOrderId())) {
            holder.linearOrderId.setVisibility(View.GONE);
            holder.txtOrderId.setText("N/A");
        } else {
            holder.linearOrderId.setVisibility(View.VISIBLE);
            holder.txtOrderId.setText(job.getShipment().getOrderId());
        }
        // A provisional From value, which the pickup-address block below can overwrite.
        if (job.getShipment().getCarrier() != null) {
            if (!PVRUtil.isEmptyString(job.getShipment().getCarrier().getFirstName())) {
                holder.linearFrom.setVisibility(View.VISIBLE);
                holder.txtFrom.setText(job.getShipment().getCarrier().getFirstName() + " " + job.getShipment().getCarrier().getLastName());
            } else {
                holder.linearFrom.setVisibility(View.GONE);
            }
        } else {
            holder.linearFrom.setVisibility(View.GONE);
        }
        // Only RJ jobs, compared ignoring case, get the reschedule button, which sends code 1.
        if (!PVRUtil.isEmptyString(job.getShipment().getType()) && job.getShipment().getType().equalsIgnoreCase("RJ")) {
            holder.btnReschedule.setVisibility(View.VISIBLE);
            holder.btnReschedule.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.OnRescheduleInteraction(job, 1);
                }
            });
        } else {
            holder.btnReschedule.setVisibility(View.GONE);
        }
        // Pending MM jobs get the loads button. Its label and code depend on isReturn: "LOADS"
        // with code 2 normally, and "RETURN" with code 4 when a history entry has equal delivered
        // and pickup quantities. The text is set every time because a recycled holder may carry
        // the other label.
        if (isPending(job)) {
            if (!PVRUtil.isEmptyString(job.getShipment().getType()) && job.getShipment().getType().equalsIgnoreCase("MM")) {
                if (!isReturn(job)) {
                    holder.btnViewLoads.setVisibility(View.VISIBLE);
                    holder.btnViewLoads.setText("LOADS");
                    holder.btnViewLoads.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.OnRescheduleInteraction(job, 2);
                        }
                    });
                } else {
                    holder.btnViewLoads.setVisibility(View.VISIBLE);
                    holder.btnViewLoads.setText("RETURN");
                    holder.btnViewLoads.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.OnRescheduleInteraction(job, 4);
                        }
                    });
                }
            } else {
                holder.btnViewLoads.setVisibility(View.GONE);
            }
        } else {
            holder.btnViewLoads.setVisibility(View.GONE);
        }
        // MM jobs show the slot start time, or empty text when there is no slot; every other type
        // hides the slot row.
        if (!PVRUtil.isEmptyString(job.getShipment().getType()) && job.getShipment().getType().equalsIgnoreCase("MM")) {
            holder.linearSlot.setVisibility(View.VISIBLE);
            holder.txtSlotNo.setText(job.getShipment().getSlot() == null ? "" : job.getShipment().getSlot().getStartTime());
        } else {
            holder.linearSlot.setVisibility(View.GONE);
        }
        // Each of the three workflow times is shown only when its key holds non-empty text, which
        // is passed to DateUtil.parseDate with the "yyyy-MM-dd HH:mm:ss" pattern. Without workflow
        // values, all three rows are hidden.
        if (job.getShipment().getWfDetails() != null && job.getShipment().getWfDetails().getWfValues() != null) {
            if (!PVRUtil.isEmptyString(job.getShipment().getWfDetails().getWfValues().get("ASSIGNED_TIME"))) {
                holder.linearAssigned.setVisibility(View.VISIBLE);
                holder.txtAssignedValue.setText(DateUtil.parseDate(job.getShipment().getWfDetails().getWfValues().get("ASSIGNED_TIME"), "yyyy-MM-dd HH:mm:ss"));
            } else {
                holder.linearAssigned.setVisibility(View.GONE);
            }
            if (!PVRUtil.isEmptyString(job.getShipment().getWfDetails().getWfValues().get("START_TRIP_TIME"))) {
                holder.linearStart.setVisibility(View.VISIBLE);
                holder.txtStartValue.setText(DateUtil.parseDate(job.getShipment().getWfDetails().getWfValues().get("START_TRIP_TIME"), "yyyy-MM-dd HH:mm:ss"));
            } else {
                holder.linearStart.setVisibility(View.GONE);
            }
            if (!PVRUtil.isEmptyString(job.getShipment().getWfDetails().getWfValues().get("END_TRIP_TIME"))) {
                holder.linearEnd.setVisibility(View.VISIBLE);
                holder.txtEndValue.setText(DateUtil.parseDate(job.getShipment().getWfDetails().getWfValues().get("END_TRIP_TIME"), "yyyy-MM-dd HH:mm:ss"));
            } else {
                holder.linearEnd.setVisibility(View.GONE);
            }
        } else {
            holder.linearEnd.setVisibility(View.GONE);
            holder.linearStart.setVisibility(View.GONE);
            holder.linearAssigned.setVisibility(View.GONE);

        }

        // The pickup text is the first address's type 1 text from getAddress, so an address with
        // an empty getGaddress shows a visible but empty pickup row.
        if (job.getShipment().getAddress() != null && job.getShipment().getAddress().size() > 0) {
            holder.linearpick.setVisibility(View.VISIBLE);
            String pickAddress = getAddress(job.getShipment().getAddress().get(0), 1);
            holder.txtPick.setText(pickAddress);
            // Name precedence for From is the user, then the carrier, then the first pickup
            // address name. A user or carrier with an empty first name hides the row without
            // trying the next source.
            if (job.getShipment().getUser() != null) {
                if (!PVRUtil.isEmptyString(job.getShipment().getUser().getFirstName())) {
                    holder.linearFrom.setVisibility(View.VISIBLE);
                    holder.txtFrom.setText(job.getShipment().getUser().getFirstName() + " " + job.getShipment().getUser().getLastName());
                } else {
                    holder.linearFrom.setVisibility(View.GONE);
                }
            } else if (job.getShipment().getCarrier() != null) {
                if (!PVRUtil.isEmptyString(job.getShipment().getCarrier().getFirstName())) {
                    holder.linearFrom.setVisibility(View.VISIBLE);
                    holder.txtFrom.setText(job.getShipment().getCarrier().getFirstName() + " " + job.getShipment().getCarrier().getLastName());
                } else {
                    holder.linearFrom.setVisibility(View.GONE);
                }
            } else {
                if (!PVRUtil.isEmptyString(job.getShipment().getAddress().get(0).getName())) {
                    holder.linearFrom.setVisibility(View.VISIBLE);
                    holder.txtFrom.setText(job.getShipment().getAddress().get(0).getName());
                } else {
                    holder.linearFrom.setVisibility(View.GONE);
                }
            }
        } else {
            holder.linearpick.setVisibility(View.GONE);
        }
        // The drop section prefers the actual destination over the destination. For an actual
        // destination, only the type 2 text is used, underlined in txtEDrop with txtDrop hidden.
        // For a plain destination, the type 1 text is underlined in txtEDrop and the type 2 text
        // goes to txtDrop, and the row hides only when both texts are empty.
        if (job.getShipment().getActualDest() != null && job.getShipment().getActualDest().size() > 0) {
            String dropAddress = getAddress(job.getShipment().getActualDest().get(0), 2);
            if (PVRUtil.isEmptyString(dropAddress)) {
                holder.linearDrop.setVisibility(View.GONE);
            } else {
                holder.linearDrop.setVisibility(View.VISIBLE);
                holder.txtDrop.setVisibility(View.GONE);
                // The plain text is replaced straight away by the underlined span below.
                // Underlining the whole length marks the part that bind wires to onAddressClick.
                holder.txtEDrop.setText(dropAddress);
                SpannableString gaddress = new SpannableString(dropAddress);
                gaddress.setSpan(new UnderlineSpan(), 0, gaddress.length(), 0);
                holder.txtEDrop.setText(gaddress);

            }

            if (!PVRUtil.isEmptyString(job.getShipment().getActualDest().get(0).getName())) {
                holder.linearTo.setVisibility(View.VISIBLE);
                holder.txtTo.setText(job.getShipment().getActualDest().get(0).getName());
            } else {
                holder.linearTo.setVisibility(View.GONE);
            }
        } else if (job.getShipment().getDest() != null && job.getShipment().getDest().size() > 0) {
            // Here dropAddress holds the type 1 text and gaddress holds the type 2 text.
            String dropAddress = getAddress(job.getShipment().getDest().get(0), 1);
            String gaddress = getAddress(job.getShipment().getDest().get(0), 2);
            if (PVRUtil.isEmptyString(dropAddress) && PVRUtil.isEmptyString(gaddress)) {
                holder.linearDrop.setVisibility(View.GONE);
            } else {
                holder.linearDrop.setVisibility(View.VISIBLE);
                holder.txtDrop.setVisibility(View.VISIBLE);
                holder.txtDrop.setText(gaddress);
                holder.txtEDrop.setText(dropAddress);
                SpannableString address = new SpannableString(dropAddress);
                address.setSpan(new UnderlineSpan(), 0, address.length(), 0);
                holder.txtEDrop.setText(address);

            }
            if (!PVRUtil.isEmptyString(job.getShipment().getDest().get(0).getName())) {
                holder.linearTo.setVisibility(View.VISIBLE);
                holder.txtTo.setText(job.getShipment().getDest().get(0).getName());
            } else {
                holder.linearTo.setVisibility(View.GONE);
            }
        } else {
            holder.linearDrop.setVisibility(View.GONE);
            // This text is written into txtDrop while the whole drop row is hidden.
            holder.txtDrop.setText("Dest not configured");
            holder.linearTo.setVisibility(View.GONE);
        }
        // The first destination's phone is used when the destination list is not empty.
        if (job.getShipment().getDest() != null && job.getShipment().getDest().size() > 0) {
            if (!PVRUtil.isEmptyString(job.getShipment().getDest().get(0).getPhone())) {
                holder.btnReceipientNo.setVisibility(View.VISIBLE);
                holder.btnReceipientNo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Uri uri = Uri.parse("tel:" + job.getShipment().getDest().get(0).getPhone());
                        Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                        context.startActivity(intent);
                    }
                });
            } else {
                holder.btnReceipientNo.setVisibility(View.GONE);
            }
        } else {
            holder.btnReceipientNo.setVisibility(View.GONE);
        }
        // Made visible first; the branches hide it when no user or carrier phone applies. The
        // user's phone takes precedence over the carrier's.
        holder.btnCarrierNo.setVisibility(View.VISIBLE);
        if (job.getShipment().getUser() != null) {
            if (!PVRUtil.isEmptyString(job.getShipment().getUser().getPhone())) {
                holder.btnCarrierNo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Uri uri = Uri.parse("tel:" + job.getShipment().getUser().getPhone());
                        Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                        context.startActivity(intent);
                    }
                });
            } else {
                holder.btnCarrierNo.setVisibility(View.GONE);
            }
        } else if (job.getShipment().getCarrier() != null) {
            if (!PVRUtil.isEmptyString(job.getShipment().getCarrier().getPhone())) {
                holder.btnCarrierNo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Uri uri = Uri.parse("tel:" + job.getShipment().getCarrier().getPhone());
                        Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                        context.startActivity(intent);
                    }
                });
            } else {
                holder.btnCarrierNo.setVisibility(View.GONE);
            }
        } else {
            holder.btnCarrierNo.setVisibility(View.GONE);
        }
    }

    // type 1 returns the geocoded address, type 2 the plain address
    private String getAddress(Address address, int type) {
        // Returns the getGaddress text for type 1 and the getAddress text for type 2. Any other
        // type, or an empty requested field, gives empty text; the other field is never used as a
        // fallback, so type 1 on an address that has only a plain address returns "".
        if (!PVRUtil.isEmptyString(address.getGaddress()) && type == 1) {
            return address.getGaddress();
        } else if (!PVRUtil.isEmptyString(address.getAddress()) && type == 2) {
            return address.getAddress();
        } else {
            return "";
        }
    }

    /**
     * The header is hidden only when the immediately preceding job has an equal date, so rows
     * group under one header only if jobs with the same date are adjacent. Position 0 always shows
     * it. Example: dates D1, D1, D2 show a header at rows 0 and 2 and hide it at row 1.
     */
    private void cofigureDeliverShipmentHolder(DeliveredShipmentViewHolder holder, int position) {
        ShipperJob shipperJob = shipperJobs.get(position);
        holder.txtShipmentId.setText("" + shipperJob.getShipment().getShipmentId());
        // Dates are compared with Date.equals, so two rows share a header only when
        // DateUtil.getFormattedDate gives exactly the same instant for both.
        Date currentShipmentDate = DateUtil.getFormattedDate(shipperJob.getShipment().getCreatedDate());
        Date previousShipmentDate = null;
        if (position > 0) {
            int prevPosition = position - 1;
            if (prevPosition >= 0) {
                previousShipmentDate = DateUtil.getFormattedDate(shipperJobs.get(prevPosition).getShipment().getCreatedDate());
            }
        }
        if (previousShipmentDate != null && previousShipmentDate.equals(currentShipmentDate)) {
            holder.relDate.setVisibility(View.GONE);
        } else {
            holder.relDate.setVisibility(View.VISIBLE);
            // The header text comes from DateUtil.getFullDateString of this job's created date.
            holder.txtDate.setText(DateUtil.getFullDateString(shipperJob.getShipment().getCreatedDate()));
        }
        // Cleared before the checks so a recycled holder never keeps the previous job's name when
        // no branch sets one. FM jobs use the first destination's name; other jobs use the user,
        // then the carrier.
        holder.txtCarrierName.setText("");
        if (PVRUtil.isFM(shipperJob)) {
            if (shipperJob.getShipment().getDest() != null) {
                holder.txtCarrierName.setText(shipperJob.getShipment().getDest().get(0).getName());
            }
        } else if (shipperJob.getShipment().getUser() != null) {
            if (!PVRUtil.isEmptyString(shipperJob.getShipment().getUser().getFirstName())) {
                holder.txtCarrierName.setText(shipperJob.getShipment().getUser().getFirstName() + " " + shipperJob.getShipment().getUser().getLastName());
            }
        } else if (shipperJob.getShipment().getCarrier() != null) {
            if (!PVRUtil.isEmptyString(shipperJob.getShipment().getCarrier().getFirstName())) {
                holder.txtCarrierName.setText(shipperJob.getShipment().getCarrier().getFirstName() + " " + shipperJob.getShipment().getCarrier().getLastName());
            }
        }
        // Cleared for the same reason: a job without a travelled distance must not show the
        // previous row's value.
        holder.txtDistance.setText("");
        if (shipperJob.getShipment().getWfDetails() != null && shipperJob.getShipment().getWfDetails().getWfValues() != null && shipperJob.getShipment().getWfDetails().getWfValues().get("DISTANCE_TRAVELLED") != null) {
            String distance = shipperJob.getShipment().getWfDetails().getWfValues().get("DISTANCE_TRAVELLED");
            if (!PVRUtil.isEmptyString(distance)) {
                // The stored distance is divided by 1000 and shown with two decimals, so "2500"
                // becomes "2.50".
                double distanceValue = Double.parseDouble(distance) / 1000;
                holder.txtDistance.setText(String.format("%.2f", distanceValue));
            }
        }

    }

    /**
     * Counts jobs, not groups: each job in a group still takes its own position.
     */
    @Override
    public int getItemCount() {
        return shipperJobs.size();
    }

    /**
     * Keeps groupJobs and screenType; clearAll is the method that also empties the group map.
     */
    public void clear() {
        shipperJobs.clear();
        notifyDataSetChanged();
    }

    /**
     * Appends rather than replaces, so a caller wanting a fresh list clears first. Map entries
     * whose group id already exists are overwritten by putAll. The new screen type applies to
     * every row, including earlier ones, once the full refresh rebinds them.
     */
    public void addAll(List<ShipperJob> orderList, HashMap<String, List<ShipperJob>> map, int screen) {
        shipperJobs.addAll(orderList);
        groupJobs.putAll(map);
        this.screenType = screen;
        notifyDataSetChanged();
    }

}
