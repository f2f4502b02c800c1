/*
 * Shows a list of loads with their id, name, quantity and price, inflating a fresh row for each
 * position. Each load is paired with its index at construction. getItemId returns that index, and
 * hasStableIds declares those ids stable.
 */
package in.parsel.pvr.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import in.parsel.pvr.R;
import in.parsel.pvr.model.Load;

import java.util.HashMap;
import java.util.List;

public class LoadListAdapter extends ArrayAdapter<Load> {
    /**
     * Maps each load to its position at construction; loads that are equal as keys share one entry
     * holding the later index.
     */
    HashMap<Load, Integer> mIdMap = new HashMap<Load, Integer>();
    private final Context context;
    private final List<Load> values;

    public LoadListAdapter(Context context, int textViewResourceId,
                           List<Load> objects) {
        super(context, textViewResourceId, objects);
        this.context = context;
        this.values = objects;
        for (int i = 0; i < objects.size(); ++i) {
            mIdMap.put(objects.get(i), i);
        }
    }

    @Override
    public long getItemId(int position) {
        Load item = getItem(position);
        // Only loads present when the adapter was built have an entry here.
        return mIdMap.get(item);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call; convertView is not reused.
        View rowView = inflater.inflate(R.layout.layout_load, parent, false);
        TextView txtCPLoadId = (TextView) rowView.findViewById(R.id.txtCPLoadId);
        TextView txtCPLoadQuantity = (TextView) rowView.findViewById(R.id.txtCPLoadQuantity);
        TextView txtCPLoadType = (TextView) rowView.findViewById(R.id.txtCPLoadType);
        TextView txtCPAmountToGive = (TextView) rowView.findViewById(R.id.txtCPAmountToGive);
        CheckBox chkCP = (CheckBox) rowView.findViewById(R.id.chkCP);

        // values is the list given to the superclass, so this is the same load that getItem would
        // return.
        final Load load = values.get(position);

        txtCPLoadId.setText("#LOAD :" + load.getLoadId());
        txtCPLoadType.setText(load.getName());
        txtCPLoadQuantity.setText("#Quantity :" + load.getQuantity());
        txtCPAmountToGive.setText("Amount :" + load.getPrice());

        return rowView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }
}
