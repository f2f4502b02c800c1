/*
 * Shows shipper jobs as groups in an expandable list, each job opening into its loads, and lets
 * the user adjust and select a pending pick quantity per load. Groups come from the header list by
 * position. Children are found by looking up the group's shipment id in the child map, so every
 * shipment id in the header list needs a map entry, or getChild and getChildrenCount throw a
 * NullPointerException. getChildView binds one load row and wires its checkbox and +/- buttons,
 * which edit the Load object in place, so selections and pending quantities live in the models
 * rather than in the views.
 */
package in.parsel.pvr.ui.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import in.parsel.pvr.R;
import in.parsel.pvr.constants.Font;
import in.parsel.pvr.core.PVRApplication;
import in.parsel.pvr.model.Load;
import in.parsel.pvr.model.ShipperJob;
import in.parsel.pvr.utils.PVRUtil;

import java.util.HashMap;
import java.util.List;

public class ExpandableListAdapter extends
        BaseExpandableListAdapter {

    /**
     * Used only to get the layout inflater for new group and child rows.
     */
    private Context _context;
    /**
     * Group i is element i of this list, and its shipment id is the key into the child map.
     */
    private List<ShipperJob> header;
    /**
     * Loads keyed by shipment id; this adapter reads the lists and changes their Load objects but
     * never replaces the lists.
     */
    private HashMap<Long, List<Load>> child;

    public ExpandableListAdapter(Context context,
                                 List<ShipperJob> listDataHeader,
                                 HashMap<Long, List<Load>> listChildData) {
        this._context = context;
        this.header = listDataHeader;
        this.child = listChildData;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Two lookups: the group position gives the shipment id, and the shipment id gives the
        // load list, which is indexed by child position.
        return this.child.get(this.header.get(groupPosition).getShipment().getShipmentId())
                .get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions, which matches hasStableIds returning false: an id names a slot,
        // not a particular load.
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        final Load child = (Load) getChild(groupPosition, childPosition);

        // A recycled row is reused as it is, so each view below must be set on every bind, or it
        // keeps the previous load's state.
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this._context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // attachToRoot is false because the list view adds the row itself.
            convertView = infalInflater.inflate(R.layout.childs, parent, false);
        }

        final TextView txtLoadId = (TextView) convertView.findViewById(R.id.txtLoadId);
        txtLoadId.setTypeface(PVRApplication.getTypeFace(Font.GOTHAM_BOOK));

        final TextView txtLoadName = (TextView) convertView.findViewById(R.id.txtLoadName);
        txtLoadName.setTypeface(PVRApplication.getTypeFace(Font.GOTHAM_BOOK));

        final TextView txtQuantity = (TextView) convertView.findViewById(R.id.txtQuantity);
        txtQuantity.setTypeface(PVRApplication.getTypeFace(Font.GOTHAM_BOOK));


        final TextView txtPrice = (TextView) convertView.findViewById(R.id.txtPrice);
        txtPrice.setTypeface(PVRApplication.getTypeFace(Font.GOTHAM_BOOK));

        final TextView txtQuantityValue = (TextView) convertView.findViewById(R.id.txtQuantityValue);
        txtQuantityValue.setTypeface(PVRApplication.getTypeFace(Font.GOTHAM_BOOK));


        final CheckBox checkbox = (CheckBox) convertView.findViewById(R.id.check);

        ImageButton btnAdd = (ImageButton) convertView.findViewById(R.id.btnAdd);
        ImageButton btnSub = (ImageButton) convertView.findViewById(R.id.btnSub);
        ImageView imgCart = (ImageView) convertView.findViewById(R.id.imgCart);

        // Rows alternate background by child position: even positions get #ffffff and odd ones
        // #e7ebe8, so rows 0 and 2 match and row 1 differs.
        if (childPosition % 2 == 0)
            convertView.setBackgroundColor(Color.parseColor("#ffffff"));
        else
            convertView.setBackgroundColor(Color.parseColor("#e7ebe8"));

        txtLoadId.setText(String.valueOf(child.getLoadId()));
        txtLoadName.setText((PVRUtil.isEmptyString(child.getName()) ? "" : child.getName()));
        // The total quantity is cast to int so no decimal part is shown.
        txtQuantity.setText(String.valueOf((int) child.getQuantity()));
        // The price is prefixed with the R.string.Rs resource and a space.
        txtPrice.setText(PVRApplication.getAppContext().getString(R.string.Rs) + " " + String.valueOf(child.getPrice()));
        // Unless the load is selected, the pending quantity is reset to the stored picked quantity
        // on every bind, so a rebound row starts with no pending change; a selected load keeps the
        // change it was ticked with. The +/- buttons then move only the pending value.
        if (!child.isSelected())
            child.setTmppickedQuantity(child.getPickedQuantity());
        txtQuantityValue.setText(String.valueOf(child.getTmppickedQuantity()));

        // Each control carries the load as its tag; the checkbox handler reads it back through
        // getTag, which after this bind is the same object as child.
        checkbox.setTag(child);
        btnAdd.setTag(child);
        // The buttons and checkbox inside the row are made non-focusable so the row itself still
        // takes clicks for expanding and collapsing.
        btnAdd.setFocusable(false);
        btnSub.setTag(child);
        btnSub.setFocusable(false);
        // The checked state comes from the model, not from the recycled view.
        checkbox.setChecked(child.isSelected());
        checkbox.setFocusable(false);

        // Listeners are replaced on every bind and capture this bind's child and views, so a
        // recycled row's handlers always act on the load it now shows.
        checkbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox cb = (CheckBox) v;
                Load data = (Load) cb.getTag();

                // The value checked is the pending quantity on screen; empty text counts as 0.
                double quantity = PVRUtil.isEmptyString(txtQuantityValue.getText().toString()) ? 0 : Double.parseDouble(txtQuantityValue.getText().toString());

                // selection is only kept when the picked quantity was changed
                if(quantity>0 && ((child.getTmppickedQuantity()!=child.getPickedQuantity()))&& child.isAvailable()){

                    // Example: with 2 picked, 3 pending and the load available, the tick is kept.
                    // With 2 pending (no change), 0 pending or an unavailable load, the else
                    // branch runs instead.
                    data.setSelected(cb.isChecked());
                    child.setSelected(cb.isChecked());
                }
                else {
                    // If any condition fails, the box is forced back to unchecked and the load to
                    // unselected, so a tick never stands without a pending change.
                    cb.setChecked(false);
                    data.setSelected(cb.isChecked());
                    child.setSelected(cb.isChecked());
                }
            }
        });

        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unavailable loads ignore +/-; their checkbox is also hidden below.
                if(!child.isAvailable())
                    return;

                // Works from the shown value, which matches getTmppickedQuantity after a bind or
                // after any accepted tap.
                double quantity = PVRUtil.isEmptyString(txtQuantityValue.getText().toString()) ? 0 : Double.parseDouble(txtQuantityValue.getText().toString());

                quantity = quantity + 1;

                // The upper bound is the load's total quantity: with quantity 5 and 5 shown, the
                // next tap gives 6, which is dropped without any change.
                if (quantity <= child.getQuantity()) {
                    txtQuantityValue.setText(String.valueOf((int) quantity));
                    child.setTmppickedQuantity((int) quantity);

                    // Reaching zero or the stored picked count leaves no pending change, so the
                    // selection is cleared in both the view and the model, in line with the
                    // checkbox rule.
                    if (quantity == 0 || child.getTmppickedQuantity()==child.getPickedQuantity()) {
                        checkbox.setChecked(false);
                        child.setSelected(false);
                    }
                }
            }
        });

        btnSub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!child.isAvailable())
                    return;

                double quantity = PVRUtil.isEmptyString(txtQuantityValue.getText().toString()) ? 0 : Double.parseDouble(txtQuantityValue.getText().toString());

                quantity = quantity - 1;

                // The lower bound is the stored picked quantity, so the pending value can't fall
                // below what is already picked. With 2 picked and 3 shown, a tap gives 2; it is
                // accepted and then deselected as unchanged, and a further tap gives 1 and is
                // ignored.
                if (quantity >= child.getPickedQuantity()) {
                    txtQuantityValue.setText(String.valueOf((int) quantity));
                    child.setTmppickedQuantity((int) quantity);

                    if (quantity == 0 || child.getTmppickedQuantity()==child.getPickedQuantity()) {
                        checkbox.setChecked(false);
                        child.setSelected(false);
                    }
                }
            }
        });

        // Status: a collected load shows the cart icon and no checkbox. Otherwise an available
        // load shows the checkbox, and an unavailable one shows the blocked icon in its place.
        if (child.isCollected()) {
            checkbox.setVisibility(View.GONE);
            imgCart.setVisibility(View.VISIBLE);
            imgCart.setImageResource(R.drawable.cart_icon);
        } else {
            if (child.isAvailable()) {
                checkbox.setVisibility(View.VISIBLE);
                imgCart.setVisibility(View.GONE);
            } else {
                checkbox.setVisibility(View.GONE);
                imgCart.setVisibility(View.VISIBLE);
                imgCart.setImageResource(R.drawable.blocked_icon);
            }
        }

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Uses the same two-step lookup as getChild; the child count is the list size.
        return this.child.get(this.header.get(groupPosition).getShipment().getShipmentId())
                .size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this.header.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this.header.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Group ids are positions, like child ids.
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {


        final ShipperJob job = (ShipperJob) getGroup(groupPosition);
        // As with child rows, a recycled header keeps the previous job's text and visibility
        // unless a step below resets it.
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this._context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.header, parent, false);
        }

        final LinearLayout linearShipId = (LinearLayout) convertView.findViewById(R.id.linearShipId);
        final TextView txtShipmentId = (TextView) convertView.findViewById(R.id.txtShipmentId);
        txtShipmentId.setTypeface(PVRApplication.getTypeFace(Font.AVENIR_BOOK));

        final LinearLayout linearOrderId = (LinearLayout) convertView.findViewById(R.id.linearOrderId);
        final TextView txtOrderId = (TextView) convertView.findViewById(R.id.txtOrderId);
        txtOrderId.setTypeface(PVRApplication.getTypeFace(Font.AVENIR_BOOK));

        final LinearLayout linearOrderNo = (LinearLayout) convertView.findViewById(R.id.linearOrderNo);
        final TextView txtOrderNo = (TextView) convertView.findViewById(R.id.txtOrderNo);
        txtOrderNo.setTypeface(PVRApplication.getTypeFace(Font.AVENIR_BOOK));

        final LinearLayout linearFrom = (LinearLayout) convertView.findViewById(R.id.linearFrom);
        final TextView txtFrom = (TextView) convertView.findViewById(R.id.txtFrom);
        txtFrom.setTypeface(PVRApplication.getTypeFace(Font.AVENIR_BOOK));

        final LinearLayout linearTo = (LinearLayout) convertView.findViewById(R.id.linearTo);
        final TextView txtTo = (TextView) convertView.findViewById(R.id.txtTo);
        txtTo.setTypeface(PVRApplication.getTypeFace(Font.AVENIR_BOOK));

        final LinearLayout linearPickAddress = (LinearLayout) convertView.findViewById(R.id.linearPickAddress);
        final TextView txtPick = (TextView) convertView.findViewById(R.id.txtPick);
        txtPick.setTypeface(PVRApplication.getTypeFace(Font.AVENIR_BOOK));

        final LinearLayout linearDropAddress = (LinearLayout) convertView.findViewById(R.id.linearDropAddress);
        final TextView txtDrop = (TextView) convertView.findViewById(R.id.txtDrop);
        txtDrop.setTypeface(PVRApplication.getTypeFace(Font.AVENIR_BOOK));

        final Button btnCarrier = (Button) convertView.findViewById(R.id.btnCarrier);
        btnCarrier.setTypeface(PVRApplication.getTypeFace(Font.AVENIR_BOOK));
        btnCarrier.setFocusable(false);

        final Button btnRecipient = (Button) convertView.findViewById(R.id.btnRecipient);
        btnRecipient.setTypeface(PVRApplication.getTypeFace(Font.AVENIR_BOOK));
        btnRecipient.setFocusable(false);

        final Button btnReschedule = (Button) convertView.findViewById(R.id.btnReschedule);
        btnReschedule.setTypeface(PVRApplication.getTypeFace(Font.AVENIR_BOOK));
        btnReschedule.setFocusable(false);

        final Button btnViewLoads = (Button) convertView.findViewById(R.id.btnViewLoads);
        btnViewLoads.setTypeface(PVRApplication.getTypeFace(Font.AVENIR_BOOK));
        btnViewLoads.setFocusable(false);

        // Uses the same parity colouring as child rows, keyed by group position.
        if (groupPosition % 2 == 0)
            convertView.setBackgroundColor(Color.parseColor("#ffffff"));
        else
            convertView.setBackgroundColor(Color.parseColor("#e7ebe8"));

        txtShipmentId.setText(String.valueOf(job.getShipment().getShipmentId()));

        // An empty order number shows N/A; only a present one makes its line visible. The order id
        // below follows the same rule.
        if (PVRUtil.isEmptyString(job.getShipment().getOrderNumber())) {
            txtOrderNo.setText("N/A");
        }
        else {
            linearOrderNo.setVisibility(View.VISIBLE);
            txtOrderNo.setText(job.getShipment().getOrderNumber());
        }

        if (PVRUtil.isEmptyString(job.getShipment().getOrderId())) {
            txtOrderId.setText("N/A");
        }
        else {
            linearOrderId.setVisibility(View.VISIBLE);
            txtOrderId.setText(job.getShipment().getOrderId());
        }

        // The carrier's full name is a first choice for the From line. When a pick address exists,
        // the block below works it out again, so this step only decides the line when there is no
        // pick address.
        if (job.getShipment().getCarrier()!=null) {

            if (!PVRUtil.isEmptyString(job.getShipment().getCarrier().getFirstName())) {
                linearFrom.setVisibility(View.VISIBLE);
                txtFrom.setText(job.getShipment().getCarrier().getFirstName() + " " + job.getShipment().getCarrier().getLastName());
            }
            else
                linearFrom.setVisibility(View.GONE);
        } else
            linearFrom.setVisibility(View.GONE);

        // The shipment type is compared case-insensitively with two codes: one shows the
        // reschedule button, the other shows the view-loads button, and any other type hides both.
        if (!PVRUtil.isEmptyString(job.getShipment().getType())
                && job.getShipment().getType().equalsIgnoreCase("RJ")) {
            btnReschedule.setVisibility(View.VISIBLE);

            btnReschedule.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        } else
            btnReschedule.setVisibility(View.GONE);

        if (!PVRUtil.isEmptyString(job.getShipment().getType())
                && job.getShipment().getType().equalsIgnoreCase("MM")){
            btnViewLoads.setVisibility(View.VISIBLE);

            btnViewLoads.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }
        else
            btnViewLoads.setVisibility(View.GONE);


        // The pick line uses only the first address entry, formatted by PVRUtil.getAddress.
        if (job.getShipment().getAddress() != null && job.getShipment().getAddress().size() > 0) {
            linearPickAddress.setVisibility(View.VISIBLE);
            txtPick.setText(PVRUtil.getAddress(job.getShipment().getAddress().get(0)));

            // Priority for the From line here is the shipment user, then the carrier, then the
            // first address's own name. The first source present decides, and an empty first name
            // hides the line rather than falling through: a user with no first name hides it even
            // when the carrier has one.
            if (job.getShipment().getUser() != null) {
                if (!PVRUtil.isEmptyString(job.getShipment().getUser().getFirstName())) {
                    linearFrom.setVisibility(View.VISIBLE);
                    txtFrom.setText(job.getShipment().getUser().getFirstName() + " " + job.getShipment().getUser().getLastName());
                }
                else
                    linearFrom.setVisibility(View.GONE);
            } else if (job.getShipment().getCarrier()!=null) {
                if (!PVRUtil.isEmptyString(job.getShipment().getCarrier().getFirstName())) {
                    linearFrom.setVisibility(View.VISIBLE);
                    txtFrom.setText(job.getShipment().getCarrier().getFirstName() + " " + job.getShipment().getCarrier().getLastName());
                }
                else
                    linearFrom.setVisibility(View.GONE);
            } else {
                if (!PVRUtil.isEmptyString(job.getShipment().getAddress().get(0).getName())) {
                    linearFrom.setVisibility(View.VISIBLE);
                    txtFrom.setText(job.getShipment().getAddress().get(0).getName());
                }
                else
                    linearFrom.setVisibility(View.GONE);
            }

        } else
            linearPickAddress.setVisibility(View.GONE);


        // The drop side prefers the actual destination over the destination, each taken from its
        // first entry; the address and the To name are shown or hidden separately.
        if (job.getShipment().getActualDest() != null && job.getShipment().getActualDest().size() > 0) {
            String address = PVRUtil.getAddress(job.getShipment().getActualDest().get(0));
            if(PVRUtil.isEmptyString(address))
                linearDropAddress.setVisibility(View.GONE);
            else {
                linearDropAddress.setVisibility(View.VISIBLE);
                txtDrop.setText(address);
            }


            if (!PVRUtil.isEmptyString(job.getShipment().getActualDest().get(0).getName())) {
                linearTo.setVisibility(View.VISIBLE);
                txtTo.setText(job.getShipment().getActualDest().get(0).getName());
            }
            else
                linearTo.setVisibility(View.GONE);

        } else if (job.getShipment().getDest() != null && job.getShipment().getDest().size() > 0) {

            String address = PVRUtil.getAddress(job.getShipment().getDest().get(0));
            if(PVRUtil.isEmptyString(address))
                linearDropAddress.setVisibility(View.GONE);
            else {
                linearDropAddress.setVisibility(View.VISIBLE);
                txtDrop.setText(address);
            }

            if (!PVRUtil.isEmptyString(job.getShipment().getDest().get(0).getName())) {
                linearTo.setVisibility(View.VISIBLE);
                txtTo.setText(job.getShipment().getDest().get(0).getName());
            }
            else
                linearTo.setVisibility(View.GONE);
        } else {
            // With no destination list at all, both the drop and To lines are hidden.
            linearDropAddress.setVisibility(View.GONE);
            linearTo.setVisibility(View.GONE);
            txtDrop.setText("Dest not configured");
        }

        // The recipient dial button reads the phone from the destination's first entry, even when
        // the drop line came from the actual destination.
        if (job.getShipment().getDest() != null && job.getShipment().getDest().size() > 0) {
            if(!PVRUtil.isEmptyString(job.getShipment().getDest().get(0).getPhone())) {
                btnRecipient.setVisibility(View.VISIBLE);
                btnRecipient.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // ACTION_DIAL opens the dialer with the number filled in. Starting it from
                        // the application context requires FLAG_ACTIVITY_NEW_TASK.
                        Uri uri = Uri.parse("tel:" + job.getShipment().getDest().get(0).getPhone());
                        Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        PVRApplication.getAppContext().startActivity(intent);
                    }
                });
            }
            else
                btnRecipient.setVisibility(View.GONE);
        }
        else
            btnRecipient.setVisibility(View.GONE);


        // The carrier button prefers the shipment user's phone over the carrier's; a user with no
        // phone hides the button without trying the carrier.
        if (job.getShipment().getUser() != null) {
            if(!PVRUtil.isEmptyString(job.getShipment().getUser().getPhone())) {
                btnCarrier.setVisibility(View.VISIBLE);

                btnCarrier.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Uri uri = Uri.parse("tel:" + job.getShipment().getUser().getPhone());
                        Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        PVRApplication.getAppContext().startActivity(intent);
                    }
                });
            }
            else
                btnCarrier.setVisibility(View.GONE);
        } else if (job.getShipment().getCarrier() != null) {
            if(!PVRUtil.isEmptyString(job.getShipment().getCarrier().getPhone())) {
                btnCarrier.setVisibility(View.VISIBLE);

                btnCarrier.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Uri uri = Uri.parse("tel:" + job.getShipment().getCarrier().getPhone());
                        Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        PVRApplication.getAppContext().startActivity(intent);
                    }
                });
            }
            else
                btnCarrier.setVisibility(View.GONE);
        } else
            btnCarrier.setVisibility(View.GONE);

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

}
