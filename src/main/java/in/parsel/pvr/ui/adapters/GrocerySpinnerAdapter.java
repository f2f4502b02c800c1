/*
 * Spinner adapter for grocery stores that draws both the closed spinner and its drop-down rows
 * from one layout showing the store id and name.
 */
package in.parsel.pvr.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import in.parsel.pvr.R;
import in.parsel.pvr.model.GroceryStore;

import java.util.ArrayList;

public class GrocerySpinnerAdapter extends ArrayAdapter<GroceryStore> {

    /**
     * The same list passed to the superclass, read here by position.
     */
    private ArrayList<GroceryStore> items;
    LayoutInflater inflater;
    /**
     * Holds the store of the most recent row drawn; each call overwrites it.
     */
    GroceryStore tempValues=null;

    public GrocerySpinnerAdapter(Context context, int textViewResourceId, ArrayList<GroceryStore> groceries){

        super(context, textViewResourceId, groceries);
        items=groceries;
        inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // The closed view and the drop-down rows both go through getCustomView, so they look the
        // same.
        return getCustomView(position, convertView, parent);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }


    public View getCustomView(int position, View convertView,ViewGroup parent) {
        // A fresh row is inflated on every call; convertView is not reused.
        View row = inflater.inflate(R.layout.layout_spinner_rows, parent, false);
        tempValues=null;
        tempValues = items.get(position);
        TextView txtGroceryId = (TextView)row.findViewById(R.id.txtGroceryId);
        TextView txtGroceryName= (TextView)row.findViewById(R.id.txtGroceryName);
         // The id is turned into text before it is shown.
         txtGroceryId.setText(String.valueOf(tempValues.getGroceryId()));
        txtGroceryName.setText(tempValues.getName());
        return row;
    }

}
