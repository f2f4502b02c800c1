/*
 * Feeds an ExpandableListView from a map of distributor lists. Each map key becomes one group,
 * whose header is drawn from the first Distributor in that key's list, and every Distributor in
 * the list becomes a child row. The constructor and addAll copy the map's keys, in keySet order,
 * into the header list. getGroupCount, getChildrenCount, getGroup and getChild all turn a position
 * into a key through that list and then look the key up in the map. The map itself is kept by
 * reference, so it and the header list must be replaced or cleared together, which addAll and
 * clearAll do before notifying the view.
 */
package in.parsel.pvr.ui.adapters;

import android.content.Context;
import android.graphics.Color;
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
import in.parsel.pvr.model.Distributor;
import in.parsel.pvr.utils.PVRUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SummaryExpandableListAdapter extends BaseExpandableListAdapter {
    private Context _context;
    /**
     * Group position N means the Nth key in this snapshot of the map's keys, so this list must
     * stay in step with the map.
     */
    private List<String> header; // group keys
    private HashMap<String, List<Distributor>> child; // child data

    /**
     * Stores the caller's map itself rather than a copy, so later changes to that map show up
     * here, and clearAll empties it for the caller too.
     */
    public SummaryExpandableListAdapter(Context context, HashMap<String, List<Distributor>> child) {
        this._context = context;
        this.header = new ArrayList<>(child.keySet());
        this.child = child;
    }

    /**
     * Swaps in a new map and rebuilds header from it, since group positions would otherwise look
     * up keys the new map may not have.
     */
    public void addAll(HashMap<String, List<Distributor>> child) {
        header = new ArrayList<>(child.keySet());
        this.child = child;
        notifyDataSetChanged();
    }

    public void clearAll() {
        header.clear();
        child.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return this.header.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A position resolves to a list only while header was built from the current map and that
        // map has not changed since.
        return this.child.get(header.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        // A group has no object of its own and is represented by the first Distributor in its
        // list, so each list must hold at least one entry or this throws.
        return this.child.get(header.get(groupPosition)).get(0);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return this.child.get(header.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Positions double as ids; because hasStableIds returns false, the list does not rely on
        // them staying the same across a data change.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        Distributor distributor = (Distributor) getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this._context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.layout_grocery, parent, false);
        }

        TextView txtGroceryId = (TextView) convertView.findViewById(R.id.txtGroceryId);
        txtGroceryId.setTypeface(PVRApplication.getTypeFace(Font.GOTHAM_BOOK));

        TextView txtGroceryName = (TextView) convertView.findViewById(R.id.txtGroceryName);
        txtGroceryName.setTypeface(PVRApplication.getTypeFace(Font.GOTHAM_BOOK));

        TextView txtAddress = (TextView) convertView.findViewById(R.id.txtAddress);
        txtAddress.setTypeface(PVRApplication.getTypeFace(Font.GOTHAM_BOOK));

        ImageView imgOrder = (ImageView) convertView.findViewById(R.id.imgVisited);
        imgOrder.setVisibility(View.GONE);

        ImageButton btnFavourite = (ImageButton) convertView.findViewById(R.id.btnFavourite);
        // The hidden buttons are also made non-focusable so they cannot take focus away from the
        // group row.
        btnFavourite.setFocusable(false);
        btnFavourite.setVisibility(View.GONE);
        Button btnStore = (Button) convertView.findViewById(R.id.btnGroceryStore);
        btnStore.setFocusable(false);
        btnStore.setVisibility(View.GONE);
        convertView.setBackgroundColor(Color.parseColor("#86c9ce"));
        txtGroceryId.setText(distributor.getSapCode());
        txtGroceryName.setText(PVRUtil.isEmptyString(distributor.getName()) ? "" : distributor.getName());
        // The arrow is set on every call because a recycled view keeps the previous group's
        // drawable: expanded shows ic_up and collapsed shows ic_down.
        if (isExpanded)
            txtGroceryName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_up, 0);
        else
            txtGroceryName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_down, 0);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final Distributor distributor = (Distributor) getChild(groupPosition, childPosition);
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this._context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.child_items, parent, false);
        }

        TextView txtLoadId = (TextView) convertView.findViewById(R.id.txtLoadId);
        txtLoadId.setTypeface(PVRApplication.getTypeFace(Font.GOTHAM_BOOK));

        TextView txtLoadName = (TextView) convertView.findViewById(R.id.txtLoadName);
        txtLoadName.setTypeface(PVRApplication.getTypeFace(Font.GOTHAM_BOOK));

        TextView txtQuantity = (TextView) convertView.findViewById(R.id.txtQuantity);
        txtQuantity.setTypeface(PVRApplication.getTypeFace(Font.GOTHAM_BOOK));

        TextView txtPrice = (TextView) convertView.findViewById(R.id.txtPrice);
        txtPrice.setTypeface(PVRApplication.getTypeFace(Font.GOTHAM_BOOK));

        TextView txtQuantityValue = (TextView) convertView.findViewById(R.id.txtQuantityValue);
        txtQuantityValue.setTypeface(PVRApplication.getTypeFace(Font.GOTHAM_BOOK));

        // checkbox
        CheckBox chbox = (CheckBox) convertView.findViewById(R.id.check);

        LinearLayout linearLayout = (LinearLayout) convertView.findViewById(R.id.linearQuantity);

        // Stripes alternate by child index within the group, restarting in each group: child 0 is
        // white, child 1 light grey, child 2 white again.
        if (childPosition % 2 == 0) {
            convertView.setBackgroundColor(Color.parseColor("#ffffff"));
        } else {
            convertView.setBackgroundColor(Color.parseColor("#e7ebe8"));
        }

        // The id view holds the delivered quantity, the quantity view the return quantity and the
        // price view the cancelled quantity.
        txtLoadId.setText(String.valueOf(distributor.getDeliveredQuantity()));
        // The emptiness test looks only at the description; when it is non-empty, code and
        // description are joined by a colon, e.g. code A1 and description Rice give A1:Rice.
        txtLoadName.setText(PVRUtil.isEmptyString(distributor.getSkuDescription()) ? "" : distributor.getSkuCode() + ":" + distributor.getSkuDescription());
        txtQuantity.setText(String.valueOf(distributor.getReturnQty()));
        txtPrice.setText(String.valueOf(distributor.getCancelledQty()));
        return convertView;
    }
}
