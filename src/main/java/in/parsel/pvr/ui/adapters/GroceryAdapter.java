/*
 * Lists pick-up grocery stores in a paging RecyclerView, one row per store showing id, name,
 * address, a favourite icon and an optional dial button. The adapter works directly on the list it
 * was given: addAll and clearAll change that list and redraw every row, and getGroceries returns
 * the same live list. A tap on a row goes to the interaction listener and a tap on the favourite
 * icon goes to the favourite listener, each receiving the store bound to that row.
 */
package in.parsel.pvr.ui.adapters;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import in.parsel.pvr.R;
import in.parsel.pvr.api.OnGroceryFavInteractionListener;
import in.parsel.pvr.api.OnGroceryInteractionListener;
import in.parsel.pvr.constants.Font;
import in.parsel.pvr.core.PVRApplication;
import in.parsel.pvr.model.PickUpGroceryStore;
import in.parsel.pvr.ui.customcontrolls.PagingAdapter;
import in.parsel.pvr.utils.PVRUtil;

import java.util.List;

public class GroceryAdapter extends PagingAdapter {

    /**
     * The same list object the caller passed in, so changes made here show up for the caller and
     * the other way round.
     */
    private List<PickUpGroceryStore> mValues;
    private final OnGroceryInteractionListener mListener;
    private final OnGroceryFavInteractionListener mGListener;

    public GroceryAdapter(List<PickUpGroceryStore> items, OnGroceryInteractionListener listener, OnGroceryFavInteractionListener gListener) {
        mValues = items;
        mListener = listener;
        mGListener = gListener;

    }

    public void addAll(List<PickUpGroceryStore> groceryStores) {
        mValues.addAll(groceryStores);
        // notifyDataSetChanged rebinds every visible row, not only the appended ones.
        notifyDataSetChanged();
    }

    public void clearAll() {
        mValues.clear();
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_grocery, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The paging superclass is called first; only holders of this class's ViewHolder type are
        // filled below.
        super.onBindViewHolder(holder, position);

        if (holder instanceof ViewHolder) {

            final ViewHolder viewHolder = (ViewHolder) holder;
            // Even positions get #ffffff and odd ones #e7ebe8.
            if (position % 2 == 0)
                viewHolder.mView.setBackgroundColor(Color.parseColor("#ffffff"));
            else
                viewHolder.mView.setBackgroundColor(Color.parseColor("#e7ebe8"));
            // Listeners are attached again on every bind, so a recycled holder reports the store
            // now at this position.
            viewHolder.bind(mValues.get(position), mListener, mGListener);

            viewHolder.mItem = mValues.get(position);
            viewHolder.txtGroceryId.setText(String.valueOf(viewHolder.mItem.getGroceryId()));
            viewHolder.txtGroceryName.setText((PVRUtil.isEmptyString(viewHolder.mItem.getName()) ? "" : viewHolder.mItem.getName()));
            viewHolder.txtAddress.setText((!PVRUtil.isEmptyString(viewHolder.mItem.getAddress()) ? viewHolder.mItem.getAddress() : ""));

            // Only a favourite value of exactly 1 shows the favourite icon; any other value shows
            // the unfavourite one.
            if (viewHolder.mItem.getFavourite() == 1)
                viewHolder.imgFav.setImageResource(R.drawable.favourite);
            else
                viewHolder.imgFav.setImageResource(R.drawable.unfavourite);

            // The dial button appears only when there is a contact phone. Its handler reads mItem
            // at tap time, which is the store from the latest bind.
            if (!PVRUtil.isEmptyString(viewHolder.mItem.getPersonPhone())) {
                viewHolder.btnGrocery.setVisibility(View.VISIBLE);
                viewHolder.btnGrocery.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Uri uri = Uri.parse("tel:" +viewHolder.mItem.getPersonPhone());
                        Intent intent = new Intent(Intent.ACTION_DIAL,uri);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        PVRApplication.getAppContext().startActivity(intent);
                    }
                });
            }
            else {
                viewHolder.btnGrocery.setVisibility(View.GONE);
            }

        }

    }

    @Override
    public int getPagingItemCount() {
        // Both counts are the list size.
        return mValues.size();
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    public List<PickUpGroceryStore> getGroceries() {
        return mValues;
    }

    @Override
    public int getPagingLayout() {
        // Layout reported to the paging superclass; it is the same layout rows are inflated from.
        return R.layout.layout_grocery;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public final View mView;

        public TextView txtGroceryId, txtGroceryIdLbl, txtGroceryName, txtAddress;
        public ImageView imgVisited;
        public ImageButton imgFav;
        public Button btnGrocery;
        public PickUpGroceryStore mItem;


        /**
         * Views are looked up and given their typefaces once per holder, so each bind only sets
         * text, icons and listeners.
         */
        public ViewHolder(View view) {
            super(view);
            mView = view;
            txtGroceryId = (TextView) view.findViewById(R.id.txtGroceryId);
            txtGroceryId.setTypeface(PVRApplication.getTypeFace(Font.GOTHAM_BOOK));
            txtGroceryIdLbl = (TextView) view.findViewById(R.id.txtGroceryIdlbl);
            txtGroceryIdLbl.setTypeface(PVRApplication.getTypeFace(Font.AVENIR_MEDIUM));
            txtGroceryName = (TextView) view.findViewById(R.id.txtGroceryName);
            txtGroceryName.setTypeface(PVRApplication.getTypeFace(Font.GOTHAM_BOOK));
            txtAddress = (TextView) view.findViewById(R.id.txtAddress);
            txtAddress.setTypeface(PVRApplication.getTypeFace(Font.GOTHAM_BOOK));
            imgVisited = (ImageView) view.findViewById(R.id.imgVisited);
            imgFav = (ImageButton) view.findViewById(R.id.btnFavourite);
            btnGrocery = (Button) view.findViewById(R.id.btnGroceryStore);
        }

        /**
         * A tap on the row goes to the first listener and a tap on the favourite icon to the
         * second, each with the bound store.
         */
        public void bind(final PickUpGroceryStore item, final OnGroceryInteractionListener listener, final OnGroceryFavInteractionListener mGlistener) {
            mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.OnGroceryInteraction(item);
                }
            });

            imgFav.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mGlistener.OnGroceryInteraction(item);
                }
            });
        }

    }
}
