/*
 * Shows ReturnItem entries as rows with a name, a return quantity and a checkbox that stores the
 * selection on the item itself. Tapping a row passes the item, with a second argument of 0, to the
 * listener. The adapter shares the caller's list: addAll and clearAll change it and redraw every
 * row, and getLoads returns it so the checked items can be read back.
 */
package in.parsel.pvr.ui.adapters;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import in.parsel.pvr.R;
import in.parsel.pvr.api.OnReturnLoadInInteractionListener;
import in.parsel.pvr.constants.Font;
import in.parsel.pvr.core.PVRApplication;
import in.parsel.pvr.model.ReturnItem;

import java.util.List;

public class ReturnListAdapter extends RecyclerView
        .Adapter<ReturnListAdapter.DropViewHolder> {

    /**
     * Held by reference, not copied, so changes made here appear in the caller's list and the
     * other way round.
     */
    private final List<ReturnItem> mValues;
    private final OnReturnLoadInInteractionListener mListener;


    public ReturnListAdapter(List<ReturnItem> items,
                             OnReturnLoadInInteractionListener listener) {
        mValues = items;
        mListener = listener;
    }

    public void addAll(List<ReturnItem> item) {

        this.mValues.addAll(item);
        notifyDataSetChanged();
    }

    public void clearAll() {

        this.mValues.clear();
        notifyDataSetChanged();
    }

    @Override
    public DropViewHolder onCreateViewHolder(ViewGroup parent,
                                             int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_return_infi, parent, false);
        return new DropViewHolder(view);

    }

    @Override
    public void onBindViewHolder(final DropViewHolder holder, int position) {
        holder.bind(mValues.get(position), mListener);
        // Rows are striped by position: even positions are white and odd ones light grey.
        if(position%2==0){
            holder.mView.setBackgroundColor(Color.parseColor("#ffffff"));
        }
        else{
            holder.mView.setBackgroundColor(Color.parseColor("#e7ebe8"));
        }
        holder.mItem = mValues.get(position);
        holder.txtLoadName.setText(holder.mItem.getName());
        holder.txtQuantity.setText(String.valueOf(holder.mItem.getReturnQuantity()));
        // The tag gives the click handler the item to update. Because selection is applied with a
        // click listener, setChecked here restores the saved state without firing it.
        holder.checkbox.setTag(holder.mItem);
        holder.checkbox.setChecked(holder.mItem.isSelected());
        holder.checkbox.setOnClickListener( new View.OnClickListener() {
            public void onClick(View v) {
                CheckBox cb = (CheckBox) v ;
                ReturnItem company = (ReturnItem) cb.getTag();
                company.setSelected(cb.isChecked());
                holder.mItem.setSelected(cb.isChecked());
            }
        });

    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    public List<ReturnItem> getLoads () {
        return mValues;
    }

    public class DropViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public TextView txtLoadName, txtQuantity;
        public CheckBox checkbox;
        public ReturnItem mItem;

        public DropViewHolder(View view) {
            super(view);
            // Marking the holder as not recyclable stops RecyclerView from putting it back in its
            // pool to reuse at other positions.
            setIsRecyclable(false);
            mView = view;
            txtLoadName = (TextView) view.findViewById(R.id.txtLoadName);
            txtLoadName.setTypeface(PVRApplication.getTypeFace(Font.GOTHAM_BOOK));
            txtQuantity = (TextView) view.findViewById(R.id.txtQuantity);
            txtQuantity.setTypeface(PVRApplication.getTypeFace(Font.GOTHAM_BOOK));
            checkbox = (CheckBox) view.findViewById(R.id.check);
        }

        /**
         * Each call replaces the row's click listener, so the listener always gets the item
         * currently bound.
         */
        public void bind ( final ReturnItem item,
                           final OnReturnLoadInInteractionListener listener){

            mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This adapter always passes 0 as the second argument.
                    listener.OnReturnInteraction(item,0);
                }
            });
        }
    }
}
