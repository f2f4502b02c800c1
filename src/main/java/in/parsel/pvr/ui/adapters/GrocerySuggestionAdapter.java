/*
 * Shows grocery stores as suggestion rows and narrows them as the user types. The filter scans a
 * snapshot of the stores taken at construction and keeps those whose id, address, name or pincode
 * starts with the typed text. publishResults then swaps the matches into the adapter's list, which
 * getView reads by position. Each row reports a tap on the row to one listener and a tap on its
 * favourite button to the other, and it shows a dial button when the store has a phone number.
 */
package in.parsel.pvr.ui.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.TextView;

import in.parsel.pvr.R;
import in.parsel.pvr.api.OnGroceryFavInteractionListener;
import in.parsel.pvr.api.OnGroceryInteractionListener;
import in.parsel.pvr.constants.Font;
import in.parsel.pvr.core.PVRApplication;
import in.parsel.pvr.model.PickUpGroceryStore;
import in.parsel.pvr.utils.PVRUtil;

import java.util.ArrayList;

public class GrocerySuggestionAdapter extends ArrayAdapter<PickUpGroceryStore> {

    private final String MY_DEBUG_TAG = "CustomerAdapter";
    /**
     * Same list object that is handed to the superclass, so the clear() and add() calls in
     * publishResults change what getView reads from here.
     */
    private ArrayList<PickUpGroceryStore> items;
    /**
     * Full set of stores, kept apart from items so that each filter run searches every store and
     * not only the matches left by the previous run.
     */
    private ArrayList<PickUpGroceryStore> itemsAll;
    private ArrayList<PickUpGroceryStore> suggestions;
    private int viewResourceId;
    private final OnGroceryInteractionListener mListener;
    private final OnGroceryFavInteractionListener mGListener;

    public GrocerySuggestionAdapter(Context context, int viewResourceId, ArrayList<PickUpGroceryStore> objects,
                                    OnGroceryInteractionListener listener,
                                    OnGroceryFavInteractionListener gListener) {
        super(context, viewResourceId, objects);
        this.items = objects;
        // A shallow copy: it holds the same store objects, but later clearing items does not empty
        // it.
        this.itemsAll = (ArrayList<PickUpGroceryStore>) items.clone();
        this.suggestions = new ArrayList<>();
        this.viewResourceId = viewResourceId;
        mListener = listener;
        mGListener = gListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A recycled row is reused as is and only a null convertView is inflated. Every view below
        // is set again, so no values from a previous store remain.
        if(convertView == null) {
            convertView = inflater.inflate(R.layout.layout_grocery, null);
        }
        PickUpGroceryStore customer = items.get(position);
        if (customer != null) {
            TextView txtGroceryId = (TextView) convertView.findViewById(R.id.txtGroceryId);
            txtGroceryId.setTypeface(PVRApplication.getTypeFace(Font.GOTHAM_BOOK));
            TextView txtGroceryName = (TextView) convertView.findViewById(R.id.txtGroceryName);
            txtGroceryName.setTypeface(PVRApplication.getTypeFace(Font.GOTHAM_BOOK));
            TextView txtAddress = (TextView) convertView.findViewById(R.id.txtAddress);
            txtAddress.setTypeface(PVRApplication.getTypeFace(Font.GOTHAM_BOOK));
            ImageButton btnFavourite = (ImageButton) convertView.findViewById(R.id.btnFavourite);
            // Keeps the button from taking focus away from the row.
            btnFavourite.setFocusable(false);
            Button btnGroceryStore = (Button) convertView.findViewById(R.id.btnGroceryStore);


            txtGroceryName.setText(customer.getName());
            txtAddress.setText(customer.getAddress());
            txtGroceryId.setText(String.valueOf(customer.getGroceryId()));

            // Only a value of exactly 1 shows the filled icon; 0 or any other value shows the
            // empty one.
            if(customer.getFavourite() == 1){
                btnFavourite.setImageResource(R.drawable.favourite);
            }
            else{
                btnFavourite.setImageResource(R.drawable.unfavourite);

            }


            // The dial button is hidden when the store has no phone number, so a recycled row
            // never offers the previous store's number.
            if(!PVRUtil.isEmptyString(customer.getPersonPhone())){
                btnGroceryStore.setVisibility(View.VISIBLE);
                btnGroceryStore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {
                        Uri number = Uri.parse("tel:" + customer.getPersonPhone());
                        Intent callIntent = new Intent(Intent.ACTION_DIAL, number);
                        // The activity is started from the application context rather than an
                        // activity, and Android allows that only with this new-task flag.
                        callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        PVRApplication.getAppContext().startActivity(callIntent);
                    }
                });
            }
            else{
                btnGroceryStore.setVisibility(View.GONE);
            }


            // Listeners are set again on each call so that a recycled row reports the store now at
            // its position.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    mListener.OnGroceryInteraction(customer);
                }
            });

            btnFavourite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Both listener types use the same method name, so which one fires is what
                    // tells the caller whether the row or the favourite button was tapped.
                    mGListener.OnGroceryInteraction(customer);
                }
            });
        }

        return convertView;
    }

    @Override
    public Filter getFilter() {
        // Returns the same filter object on every call.
        return nameFilter;
    }

    Filter nameFilter = new Filter() {
        @Override
        public String convertResultToString(Object resultValue) {
            // Gives the store's name as the text for a chosen suggestion.
            return ((PickUpGroceryStore)(resultValue)).getName();
        }
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            if(constraint != null) {
                // A fresh suggestions list is made on every run, so a list already handed to
                // publishResults is never changed.
                suggestions = new ArrayList<>();
                for (PickUpGroceryStore customer : itemsAll) {
                    String asId = String.valueOf(customer.getGroceryId());
                    // Address and name are lowercased and trimmed, and null becomes empty so that
                    // startsWith cannot fail. The id is a number, and the pincode is compared as
                    // given.
                    String asAddress = customer.getAddress() == null ? "" : customer.getAddress().toLowerCase().trim();
                    String asName = customer.getName() == null ? "" : customer.getName().toLowerCase().trim();
                    String asPin = customer.getPincode() == null ? "" : customer.getPincode();


                    // This is a prefix test only. For "Ma" the lowercased "ma" matches a name of "
                    // Main Street Mart ", which trims to "main street mart", but not "Supermart".
                    // An id of 1204 matches "12".
                    if(asId.startsWith(constraint.toString().toLowerCase())
                            || asAddress.startsWith(constraint.toString().toLowerCase())
                            || asName.startsWith(constraint.toString().toLowerCase())
                            || asPin.startsWith(constraint.toString().toLowerCase())){
                        suggestions.add(customer);
                    }
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = suggestions;
                filterResults.count = suggestions.size();
                return filterResults;
            } else {
                // A null constraint yields results with a count of 0, which publishResults
                // ignores.
                return new FilterResults();
            }
        }
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            ArrayList<PickUpGroceryStore> filteredList = (ArrayList<PickUpGroceryStore>) results.values;
            // With no matches the adapter keeps its previous rows instead of emptying; only a
            // positive count replaces them.
            if(results != null && results.count > 0) {
                clear();
                for (PickUpGroceryStore c : filteredList) {
                    add(c);
                }
                notifyDataSetChanged();
            }
        }
    };
}
