/*
 * Lists carriers (User records) in a RecyclerView, showing each one's full name and phone, with a
 * text filter and a row-click callback. The adapter keeps two lists: data, which the filter
 * searches, and filteredUserList, the copy that is displayed and that every count, bind and
 * getItem call reads. getFilter builds a UserFilter over a snapshot of data; its performFiltering
 * collects matches, and publishResults copies them into filteredUserList and refreshes the view.
 * Row taps go through CarrierViewHolder to the listener set with SetOnItemClickListener, which
 * receives the row position that getItem maps back to a User.
 */
package in.parsel.pvr.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import in.parsel.pvr.R;
import in.parsel.pvr.api.OnItemClickListener;
import in.parsel.pvr.constants.Font;
import in.parsel.pvr.core.PVRApplication;
import in.parsel.pvr.model.User;
import in.parsel.pvr.utils.PVRUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class CarrierListAdapter extends RecyclerView.Adapter<CarrierListAdapter.CarrierViewHolder> implements Filterable {

    private LayoutInflater inflater;
    List<User> data = Collections.emptyList();
    public List<User> filteredUserList = Collections.emptyList();
    private Context context;
    private OnItemClickListener mItemClickListener;

    public CarrierListAdapter(Context context, List<User> data){
        this.context = context;
        inflater= LayoutInflater.from(context);
        this.data = data;
        // Copied into a new ArrayList so that clearing or filtering the shown list leaves the
        // caller's list and data untouched.
        this.filteredUserList =new ArrayList<>(data);
    }

    @Override
    public CarrierViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view =inflater.inflate(R.layout.layout_carrier, parent, false);
        CarrierViewHolder holder = new CarrierViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(CarrierViewHolder holder, int position) {
        User current = filteredUserList.get(position);
        // Blank first or last names become empty strings, so a user with first name "Asha" and no
        // last name shows "Asha " with a trailing space.
        holder.title.setText((PVRUtil.isEmptyString(current.getFirstName()) ? "" : current.getFirstName()) +" "+(PVRUtil.isEmptyString(current.getLastName()) ? "" : current.getLastName()));
        holder.contact.setText(current.getPhone());
    }

    /**
     * Sets the listener notified when an item is clicked.
     * @param itemClickListener
     */
    public void SetOnItemClickListener(final OnItemClickListener itemClickListener) {
        this.mItemClickListener = itemClickListener;
    }

    @Override
    public int getItemCount() {
        return filteredUserList.size();
    }

    /**
     * Only the displayed list is emptied; data, which the filter searches, keeps its contents.
     */
    public void clear() {
        filteredUserList.clear();
        notifyDataSetChanged();
    }
    /**
     * The new users are appended to the displayed list, but data is replaced outright, so a later
     * filter searches only this batch rather than everything shown.
     */
    public void addAll(List<User> users) {
        filteredUserList.addAll(users);
        this.data=users;
        notifyDataSetChanged();
    }

    public User getItem(int position){
        return filteredUserList.get(position);
    }

    @Override
    public Filter getFilter() {
        // Each call makes a new filter that snapshots data as it is now; later changes to data are
        // not seen by that filter.
        return new UserFilter(this, data);
    }

    private static class UserFilter extends Filter {

        private final CarrierListAdapter adapter;
        private final List<User> originalList;
        private final List<User> filteredList;

        private UserFilter(CarrierListAdapter adapter, List<User> originalList) {
            super();
            this.adapter = adapter;
            // Copied into its own list so that performFiltering walks a fixed set while the
            // adapter's lists change.
            this.originalList = new LinkedList<>(originalList);
            this.filteredList = new ArrayList<>();
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // filteredList is reused by every pass of this filter, so it is emptied before the new
            // matches go in.
            filteredList.clear();
            final FilterResults results = new FilterResults();

            // An empty constraint restores the whole snapshot.
            if (constraint.length() == 0) {
                filteredList.addAll(originalList);
                results.values = filteredList;
                results.count = filteredList.size();
            } else {
                try {
                    // Matching is a prefix test on the lowercased, trimmed pattern: a user is kept
                    // if its id, first name, last name, email or phone starts with it. For
                    // example, "ra" matches first name "Ravi" through "ravi", and "10" matches
                    // user id 1024.
                    final String filterPattern = constraint.toString().toLowerCase().trim();

                    for (final User user : originalList) {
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
            // The shown list is emptied before results are copied in, so when the loop threw and
            // the results carry no values, the list is left empty.
            adapter.filteredUserList.clear();
            if(results.values!=null)
                adapter.filteredUserList.addAll((ArrayList<User>)results.values);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Holds one row's views with their fonts set once, and reports taps on the whole row.
     */
    class CarrierViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView title;
        TextView contact;
        ImageView icon;
        public CarrierViewHolder(View itemView) {
            super(itemView);
            title =(TextView) itemView.findViewById(R.id.txtCarrierName);
            title.setTypeface(PVRApplication.getTypeFace(Font.GOTHAM_BOOK));
            contact =(TextView) itemView.findViewById(R.id.txtCarrierContact);
            contact.setTypeface(PVRApplication.getTypeFace(Font.GOTHAM_BOOK));
            icon= (ImageView)itemView.findViewById(R.id.imgDP);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if(mItemClickListener != null) {
                // Fires only when a listener has been set; the position is the holder's index into
                // filteredUserList, which getItem resolves.
                mItemClickListener.onItemClick(view, getPosition());
            }
        }
    }
}
