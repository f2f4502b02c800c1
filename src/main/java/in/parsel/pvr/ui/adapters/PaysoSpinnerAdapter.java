/*
 * Supplies a spinner's rows from a list of strings, using one row layout for both the closed
 * spinner and its drop-down. getView and getDropDownView both hand off to getCustomView, which
 * hides the id text and shows the string at the given position.
 */
package in.parsel.pvr.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import in.parsel.pvr.R;

import java.util.ArrayList;

public class PaysoSpinnerAdapter extends ArrayAdapter<String>{

    private ArrayList<String> items;
    LayoutInflater inflater;

    public PaysoSpinnerAdapter(Context context, int textViewResourceId,
                               ArrayList<String> objects) {
        super(context, textViewResourceId, objects);
        this.items = objects;
        inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    /**
     * Holds the text of the row built most recently; each getCustomView call overwrites it.
     */
    String tempValues;

    public View getCustomView(int position, View convertView, ViewGroup parent) {

        // A new row is inflated on every call; convertView is not reused.
        View row = inflater.inflate(R.layout.layout_spinner_rows, parent, false);

        tempValues = null;
        tempValues = items.get(position);

        TextView txtGroceryId = (TextView) row.findViewById(R.id.txtGroceryId);

        // The id field of the shared row layout is hidden, so only the string shows.
        txtGroceryId.setVisibility(View.GONE);

        TextView txtGroceryName = (TextView) row.findViewById(R.id.txtGroceryName);

        txtGroceryName.setText(tempValues);


        return row;
    }


}
