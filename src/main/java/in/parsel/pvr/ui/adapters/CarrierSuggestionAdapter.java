/*
 * Supplies name suggestions for UserPassword records through ArrayAdapter, showing each record as
 * "first last" in a suggestion row. The list passed in is both the ArrayAdapter's backing list and
 * the items field that getView reads, while itemsAll is a copy taken at construction that every
 * search scans. nameFilter matches the typed text against each record and, when anything matches,
 * replaces the adapter's contents with those matches.
 */
package in.parsel.pvr.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import in.parsel.pvr.R;
import in.parsel.pvr.constants.Font;
import in.parsel.pvr.core.PVRApplication;
import in.parsel.pvr.model.UserPassword;

import java.util.ArrayList;

public class CarrierSuggestionAdapter extends ArrayAdapter<UserPassword> {

    private final String MY_DEBUG_TAG = "CustomerAdapter";
    private ArrayList<UserPassword> items;
    private ArrayList<UserPassword> itemsAll;
    private ArrayList<UserPassword> suggestions;
    private int viewResourceId;

    public CarrierSuggestionAdapter(Context context, int viewResourceId,
                                    ArrayList<UserPassword> items) {
        super(context, viewResourceId, items);
        this.items = items;
        // The clone is shallow: it holds the same records in a separate list, so clear() and add()
        // on the adapter never shrink the set that searches scan.
        this.itemsAll = (ArrayList<UserPassword>) items.clone();
        this.suggestions = new ArrayList<UserPassword>();
        this.viewResourceId = viewResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            LayoutInflater vi= (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A recycled convertView is reused as is; only a brand-new row is inflated.
            v = vi.inflate(R.layout.layout_carrier_suggestion, null);
        }
        UserPassword customer = items.get(position);
        if (customer != null) {
            TextView customerNameLabel = (TextView) v.findViewById(R.id.txtCarrierName);
            customerNameLabel.setTypeface(PVRApplication.getTypeFace(Font.AVENIR_BOOK));
            if (customerNameLabel != null) {
                // Shows first and last name joined by one space.
                customerNameLabel.setText(customer.getFirstName() +" "+customer.getLastName());
            }

        }
        return v;
    }

    @Override
    public Filter getFilter() {
        // The same filter instance is returned every time; each search fills a fresh suggestions
        // list.
        return nameFilter;
    }

    Filter nameFilter = new Filter() {
        @Override
        public String convertResultToString(Object resultValue) {
            UserPassword cust = (UserPassword)(resultValue);
            return cust.getFirstName() +" "+cust.getLastName();
        }
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            if(constraint != null) {
                // A fresh suggestions list is made on every pass, so a list already handed to
                // publishResults is never changed.
                suggestions = new ArrayList<UserPassword>();
                for (UserPassword cust : itemsAll) {

                    String userId =String.valueOf(cust.getUserId());
                    String firstName =(cust.getFirstName()==null ? "" : cust.getFirstName().toLowerCase().trim());
                    String lastName = (cust.getLastName()==null ? "" : cust.getLastName().toLowerCase().trim());
                    String email = (cust.getEmail()==null ? "" : cust.getEmail());
                    String phone =(cust.getPhone()==null ? "" : cust.getPhone());

                    // The typed text is lowercased but not trimmed, and a record matches if its
                    // user id, first name, last name, email or phone starts with it; "Ra" becomes
                    // "ra" and matches first name "Ravi".
                    if(userId.startsWith(constraint.toString().toLowerCase())
                            || firstName.startsWith(constraint.toString().toLowerCase())
                            || lastName.startsWith(constraint.toString().toLowerCase())
                            || email.startsWith(constraint.toString().toLowerCase())
                            || phone.startsWith(constraint.toString().toLowerCase())) {
                        suggestions.add(cust);
                    }
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = suggestions;
                    filterResults.count = suggestions.size();
                    return filterResults;
                }  else {
                    // A null constraint yields empty results with count 0, which publishResults
                    // ignores.
                    return new FilterResults();
                }
            }
        @Override
        protected void publishResults(CharSequence constraint,
                                      FilterResults results) {
            ArrayList<UserPassword> filteredList = (ArrayList<UserPassword>) results.values;
            // Contents are replaced only when there is at least one match; with zero matches the
            // previous suggestions stay in the adapter.
            if(results != null && results.count > 0) {
                // clear() and add() work on the backing list, the same list as items, so getView
                // reads the matches at positions 0 to count-1.
                clear();
                for (UserPassword c : filteredList) {
                    add(c);
                }
                notifyDataSetChanged();
            }
        }
    };
}
