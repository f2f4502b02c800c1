/*
 * Shows UserPassword carriers as name-and-phone rows on top of PagingAdapter and hands a tapped
 * row's record to the fragment listener. mValues is the caller's list, held by reference: addAll
 * and clearAll change it in place, while updateList swaps in another list. Binding runs through
 * the superclass first, then fills rows that use this class's ViewHolder. getFilter returns a
 * UserFilter that builds a list of matches from a copy of mValues.
 */
package in.parsel.pvr.ui.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import in.parsel.pvr.R;
import in.parsel.pvr.api.OnCarrierListFragmentInteractionListener;
import in.parsel.pvr.constants.Font;
import in.parsel.pvr.core.PVRApplication;
import in.parsel.pvr.model.UserPassword;
import in.parsel.pvr.ui.customcontrolls.PagingAdapter;
import in.parsel.pvr.utils.PVRUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class CarriersRecyclerViewAdapter extends PagingAdapter implements Filterable {

    private List<UserPassword> mValues;
    private final OnCarrierListFragmentInteractionListener mListener;

    public CarriersRecyclerViewAdapter(List<UserPassword> items, OnCarrierListFragmentInteractionListener listener) {
        // Stored without copying, so the caller's list and the rows shown are the same object.
        mValues = items;
        mListener = listener;
    }

    public void addAll(List<UserPassword> loads) {
        mValues.addAll(loads);
        notifyDataSetChanged();
    }

    public void clearAll() {
        mValues.clear();
        notifyDataSetChanged();
    }


    public void updateList(List<UserPassword> list){
        // Replaces the reference rather than copying, so later addAll and clearAll calls act on
        // this new list.
        mValues = list;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_carrier, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        // The superclass binds first; only holders of this class's ViewHolder type get row data,
        // and any other holder is left as the superclass set it.
        super.onBindViewHolder(holder, position);
        if (holder instanceof ViewHolder) {
            ViewHolder vh = (ViewHolder) holder;
            // The click listener is set again on every bind, so a recycled row reports the record
            // it now shows, not the one it showed before.
            vh.bind(mValues.get(position), mListener);
            vh.mItem = mValues.get(position);
            // Blank names become empty strings, so first name "Asha" with no last name shows "Asha
            // ".
            vh.title.setText((PVRUtil.isEmptyString(vh.mItem.getFirstName()) ? "" : vh.mItem.getFirstName()) + " " + (PVRUtil.isEmptyString(vh.mItem.getLastName()) ? "" : vh.mItem.getLastName()));
            vh.contact.setText(vh.mItem.getPhone());
        }
    }


    @Override
    public int getPagingItemCount() {
        // Same count as getItemCount: the number of records in mValues.
        return mValues.size();
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }


    @Override
    public Filter getFilter() {
        // A new filter on each call, built from mValues as it stands at this moment.
        return new UserFilter(this, mValues);
    }

    private static class UserFilter extends Filter {

        private final CarriersRecyclerViewAdapter adapter;
        private final List<UserPassword> originalList;
        private final List<UserPassword> filteredList;

        private UserFilter(CarriersRecyclerViewAdapter adapter, List<UserPassword> originalList) {
            super();
            this.adapter = adapter;
            // Copied so that the scan runs over a fixed set even if mValues changes later.
            this.originalList = new LinkedList<>(originalList);
            this.filteredList = new ArrayList<>();
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            filteredList.clear();
            final FilterResults results = new FilterResults();

            // An empty constraint returns the whole snapshot as the result.
            if (constraint.length() == 0) {
                filteredList.addAll(originalList);
                results.values = filteredList;
                results.count = filteredList.size();
            } else {
                try {
                    // A record is kept when its user id, first name, last name, email or phone
                    // starts with the lowercased, trimmed pattern; " 98" becomes "98" and matches
                    // a phone beginning with 98.
                    final String filterPattern = constraint.toString().toLowerCase().trim();

                    for (final UserPassword user : originalList) {
                        String userId =String.valueOf(user.getUserId());
                        String firstName =(user.getFirstName()==null ? "" : user.getFirstName().toLowerCase().trim());
                        String lastName = (user.getLastName()==null ? "" : user.getLastName().toLowerCase().trim());
                        String email = (user.getEmail()==null ? "" : user.getEmail());
                        String phone =(user.getPhone()==null ? "" : user.getPhone());
                        if (userId.startsWith(filterPattern) || firstName.startsWith(filterPattern) || lastName.startsWith(filterPattern) || email.startsWith(filterPattern) || phone.startsWith(filterPattern)) {
                            filteredList.add(user);
                        }
                    }
                    results.values = filteredList;
                    results.count = filteredList.size();
                }catch(Exception e) {
                    e.printStackTrace();
                }
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
        }
    }


    @Override
    public int getPagingLayout() {
        // Returns the same row layout that onCreateViewHolder inflates.
        return R.layout.layout_carrier;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;

        TextView title;
        TextView contact;
        ImageView icon;

        public UserPassword mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;

            title =(TextView) itemView.findViewById(R.id.txtCarrierName);
            title.setTypeface(PVRApplication.getTypeFace(Font.GOTHAM_BOOK));
            contact =(TextView) itemView.findViewById(R.id.txtCarrierContact);
            contact.setTypeface(PVRApplication.getTypeFace(Font.GOTHAM_BOOK));
            icon= (ImageView)itemView.findViewById(R.id.imgDP);

        }

        /**
         * The item is captured as final, so the click callback passes the record bound on this
         * call.
         */
        public void bind(final UserPassword item, final OnCarrierListFragmentInteractionListener listener) {
            mView.setOnClickListener(new View.OnClickListener() {//<-- setting your listener

                @Override
                public void onClick(View view) {
                    listener.onCarrierListFragmentInteraction(item);
                }
            });
        }
    }

}
