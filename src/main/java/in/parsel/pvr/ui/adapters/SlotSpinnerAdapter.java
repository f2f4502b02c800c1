/*
 * Spinner adapter that shows each Slot as its start and stop times joined by a dash. The closed
 * spinner and its drop-down list both use getCustomView, so they look the same. A new row view is
 * inflated on every call.
 */
package in.parsel.pvr.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import in.parsel.pvr.R;
import in.parsel.pvr.model.Slot;

import java.util.ArrayList;

public class SlotSpinnerAdapter extends ArrayAdapter<Slot> {

    /**
     * Obtained once in the constructor from the adapter's context and reused for every row.
     */
    LayoutInflater inflater;

    private ArrayList<Slot> items;
    /**
     * Holds the slot of the most recently built row and is overwritten on each getCustomView call.
     */
    Slot tempValues=null;
    public SlotSpinnerAdapter(Context context, int textviewid, ArrayList<Slot> items) {
        super(context, textviewid, items);
        this.items = items;
        inflater=(LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    // Builds the row view for the slot at the given position
    public View getCustomView(int position, View convertView, ViewGroup parent) {

        // convertView is not reused: each call inflates a new row from layout_spinner_rows.
        View rowView = inflater.inflate(R.layout.layout_spinner_rows, parent, false);

        /***** Get each Model object from Arraylist ********/
        tempValues=null;
        tempValues = items.get(position);

        TextView txtGroceryId = (TextView) rowView.findViewById(R.id.txtGroceryId);
        TextView txtGroceryName = (TextView) rowView.findViewById(R.id.txtGroceryName);


        // Set values for spinner each row
        txtGroceryId.setText(tempValues.getStartTime()+"-"+tempValues.getStopTime());
        // Only the id text view is shown. For a slot running from 10:00 to 12:00 it reads
        // "10:00-12:00", while the name view gets the same text but stays hidden.
        txtGroceryId.setVisibility(View.VISIBLE);
        txtGroceryName.setText(tempValues.getStartTime()+"-"+tempValues.getStopTime());
        txtGroceryName.setVisibility(View.GONE);

        return rowView;
    }
}
