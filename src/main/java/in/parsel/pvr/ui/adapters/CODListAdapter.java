package in.parsel.pvr.ui.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import in.parsel.pvr.R;
import in.parsel.pvr.constants.Font;
import in.parsel.pvr.core.PVRApplication;
import in.parsel.pvr.model.DeliveredItem;

import java.util.List;

/**
 * Adapter for delivered items, one row per item from layout_cod_infi showing name, delivered
 * quantity, unit price and COD amount.
 */
public class CODListAdapter extends RecyclerView.Adapter<CODListAdapter.DropViewHolder> {

    /**
     * This is the list passed to the constructor, not a copy. addAll and clearAll therefore change
     * the caller's list as well, and getLoads returns that same list.
     */
    private final List<DeliveredItem> mValues;

    /**
     * notifyDataSetChanged redraws every row, because the list was changed without telling
     * RecyclerView which positions moved.
     */
    public void addAll(List<DeliveredItem> loads) {
        mValues.addAll(loads);
        notifyDataSetChanged();
    }

    public void clearAll() {
        mValues.clear();
        notifyDataSetChanged();
    }
    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public class DropViewHolder extends RecyclerView.ViewHolder {
        private final View mView;
        private TextView txtCost;
        private TextView txtCostLbl;
        private TextView txtQuantity;
        private TextView txtQuantityLbl;
        private TextView txtCOD;
        private TextView txtLoadName;
        private DeliveredItem mItem;

        /**
         * Typefaces are set once here, when the holder is created, so binding a recycled holder
         * only has to change the text.
         */
        public DropViewHolder(View v) {
            super(v);
            mView =v;
            this.txtLoadName = (TextView) v.findViewById(R.id.txtLoadName);
            txtLoadName.setTypeface(PVRApplication.getTypeFace(Font.GOTHAM_BOOK));

            this.txtQuantityLbl= (TextView) v.findViewById(R.id.txtQuantityLbl);
            txtQuantityLbl.setTypeface(PVRApplication.getTypeFace(Font.AVENIR_MEDIUM));
            this.txtQuantity= (TextView) v.findViewById(R.id.txtQuantityValue);
            txtQuantity.setTypeface(PVRApplication.getTypeFace(Font.GOTHAM_BOOK));

            this.txtCOD= (TextView) v.findViewById(R.id.txtCOD);
            txtCOD.setTypeface(PVRApplication.getTypeFace(Font.AVENIR_BOOK));

            this.txtCost= (TextView) v.findViewById(R.id.txtPrice);
            txtCost.setTypeface(PVRApplication.getTypeFace(Font.GOTHAM_BOOK));
            this.txtCostLbl= (TextView) v.findViewById(R.id.txtPriceLbl);
            txtCostLbl.setTypeface(PVRApplication.getTypeFace(Font.AVENIR_MEDIUM));

        }

        public  void bind(DeliveredItem item) {

        }
    }


    // Provide a suitable constructor (depends on the kind of dataset)
        public CODListAdapter(List<DeliveredItem> loads) {
            mValues = loads;
        }

        // Create new views (invoked by the layout manager)
        @Override
        public DropViewHolder onCreateViewHolder(ViewGroup parent,
                                                             int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_cod_infi, parent, false);
            DropViewHolder vh = new DropViewHolder(v);
            return vh;
        }

        // Replace the contents of a view (invoked by the layout manager)
        @Override
        public void onBindViewHolder(final DropViewHolder holder, final int position) {
            holder.bind(mValues.get(position));
            holder.mItem = mValues.get(position);
            holder.txtLoadName.setText(holder.mItem.getName());
            // Quantity and unit price are shown with String.valueOf, with no fixed number of
            // decimals.
            holder.txtQuantity.setText(String.valueOf(holder.mItem.getDeliveredQuantity()));
            holder.txtCost.setText(String.valueOf(holder.mItem.getUnitprice()));
            // The COD amount always gets two decimals after the R.string.Rs prefix, so 150.5 is
            // shown as "150.50". String.format uses the device's default locale, so the decimal
            // separator follows it.
            holder.txtCOD.setText(PVRApplication.getAppContext().getString(R.string.Rs) + String.format("%.2f", holder.mItem.getCod()));
        }

        // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return mValues.size();
    }

    /**
     * Returns the live backing list. Changes made to it are not shown until the adapter is
     * notified.
     */
    public List<DeliveredItem> getLoads() {
        return mValues;
    }
}
