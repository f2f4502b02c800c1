/*
 * Feeds an ExpandableListView whose groups are the keys of a map from strings to load lists, and
 * whose children are the loads under each key. Group order is a list copied from the map's key
 * set, so it follows HashMap iteration order. Every group and child lookup goes through that list
 * into the map. Group rows reuse a store-name layout with its extra controls hidden and an up or
 * down arrow for the expanded state. Child rows show a load's name, quantities and price on
 * alternating backgrounds.
 */
package in.parsel.pvr.ui.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import in.parsel.pvr.R;
import in.parsel.pvr.constants.Font;
import in.parsel.pvr.core.PVRApplication;
import in.parsel.pvr.model.Load;
import in.parsel.pvr.utils.PVRUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DeliveryExpandableListAdapter extends BaseExpandableListAdapter {

    private Context _context;
    /**
     * A copy of the map's keys that fixes group positions. It must stay in step with child, and
     * the constructor and addAll both rebuild it from the same map.
     */
    private List<String> header;
    /**
     * The caller's map, held by reference, so clearAll also empties the caller's map.
     */
    private HashMap<String, List<Load>> child;

    public DeliveryExpandableListAdapter(Context context, HashMap<String, List<Load>> child) {
        this._context = context;
        this.header = new ArrayList<String>(child.keySet());
        this.child = child;
    }

    /**
     * Replaces rather than merges: the old groups are dropped and the given map becomes the data.
     */
    public void addAll(HashMap<String, List<Load>> child) {
        this.header = new ArrayList<String>(child.keySet());
        this.child = child;
        notifyDataSetChanged();
    }

    public void clearAll() {
        this.header.clear();
        this.child.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return this.header.size();
    }

    /**
     * The list under each key must be non-null, because its size is read without a check.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        return this.child.get(this.header.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this.header.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return this.child.get(this.header.get(groupPosition))
                .get(childPosition);
    }

    /**
     * Ids are plain positions and hasStableIds reports false, so the list does not track rows by
     * id across data changes. Child ids repeat from group to group: the first child of every group
     * has id 0.
     */
    @Override
    public long getGroupId(int groupPosition) {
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
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        final String headerTitle = (String) getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this._context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.layout_grocery_name, parent, false);
        }

        TextView txtGroceryId = (TextView) convertView.findViewById(R.id.txtGroceryId);
        txtGroceryId.setTypeface(PVRApplication.getTypeFace(Font.GOTHAM_BOOK));
        TextView txtName = (TextView) convertView.findViewById(R.id.txtGroceryName);
        txtName.setTypeface(PVRApplication.getTypeFace(Font.GOTHAM_BOOK));
        TextView txtAddress = (TextView) convertView.findViewById(R.id.txtAddress);
        txtAddress.setTypeface(PVRApplication.getTypeFace(Font.GOTHAM_BOOK));
        ImageView imgVisited = convertView.findViewById(R.id.imgVisited);
        imgVisited.setVisibility(View.GONE);
        ImageButton imgBtnFav = convertView.findViewById(R.id.btnFavourite);
        // The hidden buttons are also made non-focusable so they don't take focus away from the
        // group row's own expand click.
        imgBtnFav.setFocusable(false);
        imgBtnFav.setVisibility(View.GONE);
        Button btnGroceryStore = convertView.findViewById(R.id.btnGroceryStore);
        btnGroceryStore.setFocusable(false);
        btnGroceryStore.setVisibility(View.GONE);

        convertView.setBackgroundColor(Color.parseColor("#86c9ce"));
        // An empty key is shown as CANCELLED ITEM rather than a blank title.
        txtName.setText(PVRUtil.isEmptyString(headerTitle) ? "CANCELLED ITEM" : headerTitle);

        if (isExpanded) {
            txtName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_up, 0);
        } else {
            txtName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_down, 0);
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        final Load item = (Load) getChild(groupPosition, childPosition);

        // Reuses convertView when one is given. The views are looked up again on every call
        // because no holder is kept.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this._context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.child_ditems, parent, false);
        }

        TextView txtOQ = (TextView) convertView.findViewById(R.id.txtOQ);
        txtOQ.setTypeface(PVRApplication.getTypeFace(Font.GOTHAM_BOOK));

        TextView txtPQ = (TextView) convertView.findViewById(R.id.txtPQ);
        txtPQ.setTypeface(PVRApplication.getTypeFace(Font.GOTHAM_BOOK));

        TextView txtDQ = (TextView) convertView.findViewById(R.id.txtDQ);
        txtDQ.setTypeface(PVRApplication.getTypeFace(Font.GOTHAM_BOOK));

        TextView txtCQ = (TextView) convertView.findViewById(R.id.txtCQ);
        txtCQ.setTypeface(PVRApplication.getTypeFace(Font.GOTHAM_BOOK));

        TextView txtRQ = (TextView) convertView.findViewById(R.id.txtRQ);
        txtRQ.setTypeface(PVRApplication.getTypeFace(Font.GOTHAM_BOOK));

        TextView txtUP = (TextView) convertView.findViewById(R.id.txtUP);
        txtUP.setTypeface(PVRApplication.getTypeFace(Font.GOTHAM_BOOK));

        TextView txtLoadName = (TextView) convertView.findViewById(R.id.txtLoadName);
        txtLoadName.setTypeface(PVRApplication.getTypeFace(Font.GOTHAM_BOOK));

        // Shading follows the position within the group, so each group starts over. Children 0, 2
        // and 4 get the first colour, and 1 and 3 get the second.
        if (childPosition % 2 == 0) {
            convertView.setBackgroundColor(Color.parseColor("#ffffff"));
        } else {
            convertView.setBackgroundColor(Color.parseColor("#e7ebe8"));
        }

        txtLoadName.setText(PVRUtil.isEmptyString(item.getName()) ? "" : String.valueOf(item.getName()));
        // Only the ordered quantity is cast to int, so it shows without a fractional part. The
        // other values print as their own types format them.
        txtOQ.setText(String.valueOf((int) item.getQuantity()));
        txtPQ.setText(String.valueOf(item.getPickedQuantity()));
        txtDQ.setText(String.valueOf(item.getDispatchedQuantity()));
        txtCQ.setText(String.valueOf(item.getCancelQuantity()));
        txtRQ.setText(String.valueOf(item.getReturnQuantity()));
        txtUP.setText(String.valueOf(item.getPrice()));

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets child rows receive click events.
        return true;
    }
}
