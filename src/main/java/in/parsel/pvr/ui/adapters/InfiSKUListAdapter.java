/*
 * Lists the SKUs of a driver's load as striped rows showing the SKU, the quantity to pick and the
 * current picked quantity. onBindViewHolder fills each holder from the shared list. It also wires
 * a checkbox and plus and minus buttons that write a selection flag and a temporary picked
 * quantity straight back into the DriverSku objects, which callers read through getLoads. The
 * holder constructor marks holders as not recyclable, hides the id, price, cart, checkbox and both
 * buttons, and disables the quantity field.
 */
package in.parsel.pvr.ui.adapters;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import in.parsel.pvr.R;
import in.parsel.pvr.api.OnLoadInInteractionListener;
import in.parsel.pvr.constants.Font;
import in.parsel.pvr.core.PVRApplication;
import in.parsel.pvr.model.DriverSku;
import in.parsel.pvr.utils.PVRUtil;

import java.util.List;

public class InfiSKUListAdapter extends RecyclerView.Adapter<InfiSKUListAdapter.PickUpViewHolder> {

    private final List<DriverSku> mValues;
    private final OnLoadInInteractionListener mListener;

    public InfiSKUListAdapter(List<DriverSku> items, OnLoadInInteractionListener listener) {
        mValues = items;
        mListener = listener;
    }

    /**
     * Appends to the same list the adapter was built with and redraws every row.
     */
    public void addAll(List<DriverSku> loadIns) {
        mValues.addAll(loadIns);
        notifyDataSetChanged();
    }

    /**
     * Empties the caller's list as well, since the adapter keeps that list rather than a copy.
     */
    public void clearAll() {
        mValues.clear();
        notifyDataSetChanged();
    }

    @Override
    public PickUpViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_load_infi, parent, false);
        return new PickUpViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final PickUpViewHolder holder, int position) {
        holder.bind(mValues.get(position), mListener);
        // Even positions get a grey background and odd ones white, so rows alternate starting from
        // the first.
        if(position%2==0){
            holder.mView.setBackgroundColor(Color.parseColor("#e7ebe8"));
        }
        else{
            holder.mView.setBackgroundColor(Color.parseColor("#FFFFFF"));

        }

        holder.mItem = mValues.get(position);
        // Fills the hidden id field with the SKU as well.
        holder.txtLoadId.setText(String.valueOf(holder.mItem.getSku()));

        holder.txtLoadName.setText(PVRUtil.isEmptyString(holder.mItem.getSku())?"":holder.mItem.getSku());
        holder.txtQuantity.setText(String.valueOf(holder.mItem.getToBePicked()));
        // A positive temporary quantity is shown as is. Otherwise the temporary value plus the
        // already picked count is shown: with a temporary value of 0 and 3 picked the field reads
        // 3, and once the plus button has stored 5 it reads 5.
        holder.txtQuantityValue.setText(String.valueOf(holder.mItem.getTmpPickedQuantity() > 0 ? holder.mItem.getTmpPickedQuantity() : holder.mItem.getTmpPickedQuantity() + holder.mItem.getPicked() ));
        // These tags point at the same DriverSku as holder.mItem, so the click handlers below can
        // reach it from the view.
        holder.txtQuantityValue.setTag(holder.mItem);

        holder.checkbox.setTag(holder.mItem);
        holder.btnAdd.setTag(holder.mItem);
        holder.btnSub.setTag(holder.mItem);
        holder.checkbox.setChecked(holder.mItem.isSelected());


        holder.checkbox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CheckBox cb = (CheckBox) v;
                DriverSku contact = (DriverSku) cb.getTag();


                // An empty field counts as 0, and the text is parsed as a double so that it can be
                // compared with the picked count.
                double quantity = PVRUtil.isEmptyString(holder.txtQuantityValue.getText().toString())
                        ?0: Double.parseDouble(holder.txtQuantityValue.getText().toString());

                // Only a changed, positive quantity can be selected
                if(quantity <= 0 || quantity == holder.mItem.getPicked()){
                    // With 3 picked, a field reading 3 or 0 lands here and the box is cleared. A
                    // field reading 4 skips this block, and the item takes the box's state.
                    cb.setChecked(false);
                    // contact and holder.mItem are the same object through the tag, so both calls
                    // set one flag.
                    contact.setSelected(cb.isChecked());
                    holder.mItem.setSelected(cb.isChecked());
                    return;
                }

                contact.setSelected(cb.isChecked());
                holder.mItem.setSelected(cb.isChecked());

            }
        });


        // Adds 1 to the shown quantity and stores it as the item's temporary picked quantity, so
        // "2" becomes "3". The value is cut to an int, so "2.7" would give 3.
        holder.btnAdd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                double quantity = PVRUtil.isEmptyString(holder.txtQuantityValue.getText().toString())
                        ?0: Double.parseDouble(holder.txtQuantityValue.getText().toString());
                ++quantity;
                if(quantity < 0){
                    return;
                }
                holder.txtQuantityValue.setText(String.valueOf((int)quantity));
                holder.mItem.setTmpPickedQuantity((int)quantity);

            }
        });

        // Subtracts 1 the same way but stops at zero: from "0" the result of -1 is rejected and
        // nothing changes.
        holder.btnSub.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                double quantity = PVRUtil.isEmptyString(holder.txtQuantityValue.getText().toString())
                        ?0: Double.parseDouble(holder.txtQuantityValue.getText().toString());
                --quantity;
                if(quantity < 0){
                    return;
                }
                holder.txtQuantityValue.setText(String.valueOf((int)quantity));
                holder.mItem.setTmpPickedQuantity((int)quantity);

            }
        });

    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    /**
     * Returns the live list, so the caller sees the selection flags and temporary quantities set
     * by the row controls.
     */
    public List<DriverSku> getLoads() {
        return mValues;
    }

    public class PickUpViewHolder extends RecyclerView.ViewHolder {
        private final View mView;
        private TextView txtLoadId;
        public TextView txtLoadIdLbl;
        private TextView txtLoadName;
        private TextView txtQuantity;
        public TextView txtQuantityLbl;
        public TextView txtCQuantityLbl;
        private TextView txtCQuantityValue;
        private TextView txtPrice;
        public TextView txtPriceLbl;
        private EditText txtQuantityValue;
        private CheckBox checkbox;
        private ImageButton btnAdd;
        private ImageButton btnSub;
        private ImageView imgCart;
        private LinearLayout linearQuantity;
        /**
         * The item most recently bound; it is set in onBindViewHolder and read by its click
         * handlers.
         */
        private DriverSku mItem;

        public PickUpViewHolder(View v) {
            super(v);
            // Keeps this holder out of the recycled pool, so rows coming into view get newly
            // inflated holders.
            this.setIsRecyclable(false);
            mView = v;

            txtLoadId = (TextView) v.findViewById(R.id.txtLoadId);
            txtLoadId.setTypeface(PVRApplication.getTypeFace(Font.GOTHAM_BOOK));
            txtLoadId.setVisibility(View.GONE);


            txtLoadIdLbl = (TextView) v.findViewById(R.id.txtLoadIdLbl);
            txtLoadIdLbl.setTypeface(PVRApplication.getTypeFace(Font.GOTHAM_BOOK));
            txtLoadIdLbl.setVisibility(View.GONE);

            txtLoadName = (TextView) v.findViewById(R.id.txtLoadName);
            txtLoadName.setTypeface(PVRApplication.getTypeFace(Font.GOTHAM_BOOK));

            txtQuantity = (TextView) v.findViewById(R.id.txtQuantity);
            txtQuantity.setTypeface(PVRApplication.getTypeFace(Font.GOTHAM_BOOK));

            txtQuantityLbl = (TextView) v.findViewById(R.id.txtQuantityLbl);
            txtQuantityLbl.setTypeface(PVRApplication.getTypeFace(Font.GOTHAM_BOOK));

            txtCQuantityLbl = (TextView) v.findViewById(R.id.txtCQuantLbl);
            txtCQuantityLbl.setTypeface(PVRApplication.getTypeFace(Font.GOTHAM_BOOK));
            txtCQuantityLbl.setVisibility(View.GONE);

            txtCQuantityValue = (TextView) v.findViewById(R.id.txtCQuanValue);
            txtCQuantityValue.setTypeface(PVRApplication.getTypeFace(Font.GOTHAM_BOOK));
            txtCQuantityValue.setVisibility(View.GONE);

            txtPrice = (TextView) v.findViewById(R.id.txtPrice);
            txtPrice.setTypeface(PVRApplication.getTypeFace(Font.GOTHAM_BOOK));
            txtPrice.setVisibility(View.GONE);

            txtPriceLbl = (TextView) v.findViewById(R.id.txtPriceLbl);
            txtPriceLbl.setTypeface(PVRApplication.getTypeFace(Font.GOTHAM_BOOK));
            txtPriceLbl.setVisibility(View.GONE);

            txtQuantityValue = (EditText) v.findViewById(R.id.txtQuantityValue);
            // The quantity can't be typed; it changes only through the plus and minus handlers.
            txtQuantityValue.setEnabled(false);
            txtQuantityValue.setTypeface(PVRApplication.getTypeFace(Font.GOTHAM_BOOK));

            checkbox = (CheckBox) v.findViewById(R.id.check);
            checkbox.setVisibility(View.GONE);

            btnAdd = (ImageButton) v.findViewById(R.id.btnAdd);
            btnAdd.setVisibility(View.GONE);

            btnSub = (ImageButton) v.findViewById(R.id.btnSub);
            btnSub.setVisibility(View.GONE);

            imgCart = (ImageView) v.findViewById(R.id.imgCart);
            imgCart.setVisibility(View.GONE);

            linearQuantity = (LinearLayout) v.findViewById(R.id.linearQuantity);
        }

        /**
         * Called first in onBindViewHolder. The click listeners it sets are then replaced by the
         * ones set there, since a view keeps only its last click listener.
         */
        public void bind(final DriverSku item, final OnLoadInInteractionListener listener) {
            btnAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

            btnSub.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

        }

    }
}
