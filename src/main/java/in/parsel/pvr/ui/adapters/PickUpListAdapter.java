/*
 * Lists loads to pick up in a RecyclerView, where the user can set a quantity for each row and
 * tick it for collection. The quantity can change through the plus and minus buttons or by typing.
 * Both paths store the new value on the Load as its temporary picked quantity, and neither accepts
 * a value below the quantity already picked. The tick box stays ticked only when the shown
 * quantity is above zero and differs from the picked quantity. Collected and cancelled loads show
 * an image instead of the tick box and quantity controls, and callers read the edited loads back
 * through getLoads.
 */
package in.parsel.pvr.ui.adapters;

import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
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
import in.parsel.pvr.model.Load;
import in.parsel.pvr.utils.PVRUtil;

import java.util.List;

public class PickUpListAdapter extends RecyclerView.Adapter<PickUpListAdapter.PickUpViewHolder> {

    /**
     * The caller's list reference is stored as is; addAll, clearAll and getLoads all act on this
     * same list.
     */
    private final List<Load> mValues;
    private final OnLoadInInteractionListener mListener;

    public PickUpListAdapter(List<Load> items, OnLoadInInteractionListener listener) {
        this.mValues = items;
        this.mListener = listener;
    }

    public void addAll(List<Load> list) {
        mValues.addAll(list);
        notifyDataSetChanged();
    }

    public void clearAll() {
        mValues.clear();
        notifyDataSetChanged();
    }

    @Override
    public PickUpViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_load_infi, parent, false);
        // Each holder gets its own text watcher, which onBindViewHolder later points at the row's
        // position.
        return new PickUpViewHolder(view,new MyCustomEditTextListener(view));
    }

    @Override
    public void onBindViewHolder(final PickUpViewHolder holder, final int position) {
        //here assign values to the holder

        holder.bind(mValues.get(position), mListener);
        // Tells the quantity watcher which load in mValues to update when the user types into this
        // row.
        holder.myCustomEditTextListener.updatePosition(holder.getAdapterPosition());
        holder.mItem = mValues.get(position);

        holder.txtLoadId.setText(String.valueOf(holder.mItem.getLoadId()));
        holder.txtLoadName.setText(PVRUtil.isEmptyString(holder.mItem.getName()) ? "":holder.mItem.getName());
        // The quantity is shown cut to a whole number, e.g. 4.0 shows as 4.
        holder.txtQuantity.setText(String.valueOf((int)holder.mItem.getQuantity()));
        holder.txtPrice.setText(PVRApplication.getAppContext().getString(R.string.Rs) + " " + String.valueOf(holder.mItem.getPrice()));

        // A temporary quantity above zero is shown as it is; otherwise the temporary and picked
        // quantities are added. E.g. temporary 0 and picked 2 shows 2, and temporary 3 shows 3.
        holder.txtQuantityValue.setText(String.valueOf(holder.mItem.getTmppickedQuantity() > 0 ? holder.mItem.getTmppickedQuantity() : holder.mItem.getTmppickedQuantity() + holder.mItem.getPickedQuantity()));
        // The tags carry the Load, so click handlers can reach it from the view alone.
        holder.txtQuantityValue.setTag(holder.mItem);

        holder.txtCQuantityValue.setText(String.valueOf(holder.mItem.getCancelQuantity()));


        holder.checkbox.setTag(holder.mItem);

        holder.btnAdd.setTag(holder.mItem);
        holder.btnSub.setTag(holder.mItem);

        holder.checkbox.setChecked(holder.mItem.isSelected());



        // Reads the typed quantity again on each tick. E.g. with picked 2, a shown 2 or an empty
        // box forces the box back to unchecked and clears the selection, while a shown 3 keeps the
        // user's choice.
        holder.checkbox.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                CheckBox cb = (CheckBox) v;
                Load header = (Load) cb.getTag();
                double quan = 0;
                if(!PVRUtil.isEmptyString(holder.txtQuantityValue.getText().toString())){
                    quan  = Double.parseDouble(holder.txtQuantityValue.getText().toString());
                }
                if(quan > 0 && quan != holder.mItem.getPickedQuantity()) {
                    header.setSelected(cb.isChecked());
                    holder.mItem.setSelected(cb.isChecked());
                }
                else{

                    cb.setChecked(false);
                    header.setSelected(cb.isChecked());
                    holder.mItem.setSelected(cb.isChecked());
                }
            }
        });

        // Raises the shown quantity by one, up to getQuantity. E.g. with quantity 5 and shown 5,
        // the result 6 is refused and nothing changes. These handlers replace the empty ones that
        // bind set just before.
        holder.btnAdd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                double value = 0;
                if(!PVRUtil.isEmptyString(holder.txtQuantityValue.getText().toString())){
                    value = Double.parseDouble(holder.txtQuantityValue.getText().toString());
                }

                value = value + 1;
                if(value <= holder.mItem.getQuantity()) {
                    holder.txtQuantityValue.setText(String.valueOf((int)value));
                    holder.mItem.setTmppickedQuantity((int)value);
                    // If the new value lands on the quantity already picked, the row is unticked,
                    // since nothing new would be picked.
                    if(value == 0 || holder.mItem.getTmppickedQuantity() == holder.mItem.getPickedQuantity()){
                        holder.checkbox.setChecked(false);
                        holder.mItem.setSelected(false);
                    }

                }

            }
        });

        // Lowers the shown quantity by one but not below the picked quantity. E.g. with picked 2,
        // shown 3 goes to 2 and unticks the row, while shown 2 would go to 1 and is refused.
        holder.btnSub.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                double value = 0;
                if(!PVRUtil.isEmptyString(holder.txtQuantityValue.getText().toString())){
                    value = Double.parseDouble(holder.txtQuantityValue.getText().toString());
                }

                value = value - 1;
                if(value >= holder.mItem.getPickedQuantity()) {
                    holder.txtQuantityValue.setText(String.valueOf((int) value));
                    holder.mItem.setTmppickedQuantity((int) value);
                    if(value == 0 || holder.mItem.getTmppickedQuantity() == holder.mItem.getPickedQuantity()){
                        holder.checkbox.setChecked(false);
                        holder.mItem.setSelected(false);
                    }

                }

            }
        });

        // Collected loads swap the tick box and quantity controls for the full-cart image. Both
        // branches set visibility, so the row always ends in a state that matches its load.
        if(holder.mItem.isCollected()) {
            holder.checkbox.setVisibility(View.GONE);
            holder.imgCart.setVisibility(View.VISIBLE);
            holder.imgCart.setImageResource(R.drawable.cart_full_tag);
            holder.linearQuantity.setVisibility(View.GONE);
        }
        else{
            holder.checkbox.setVisibility(View.VISIBLE);
            holder.imgCart.setVisibility(View.GONE);
            holder.linearQuantity.setVisibility(View.VISIBLE);

        }

        // For a finite quantity this equality holds only when getQuantity() is 0, e.g. quantity 0
        // and cancel 3 gives 3 == 3. Such rows get the cancelled image, which overrides the
        // collected state set above.
        if(holder.mItem.getCancelQuantity() == (holder.mItem.getQuantity() + (double)holder.mItem.getCancelQuantity())) {
            holder.checkbox.setVisibility(View.GONE);
            holder.imgCart.setVisibility(View.VISIBLE);
            holder.imgCart.setImageResource(R.drawable.canceled);
            holder.linearQuantity.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    /**
     * Returns the live list, including the temporary picked quantities and selections set through
     * the rows.
     */
    public List<Load> getLoads() {
        return mValues;
    }

    public class PickUpViewHolder extends RecyclerView.ViewHolder {

        public MyCustomEditTextListener myCustomEditTextListener;
        private final View mView;
        private TextView txtLoadId, txtLoadName, txtQuantity;
        public TextView txtLoadIdLbl, txtQuantityLbl, txtCQuantityLbl, txtPriceLbl;
        private TextView txtCQuantityValue, txtPrice;
        private EditText txtQuantityValue;
        private CheckBox checkbox;
        private ImageButton btnAdd;
        private ImageButton btnSub;
        private ImageView imgCart;

        private Load mItem;
        private LinearLayout linearQuantity;

        public PickUpViewHolder(View view,MyCustomEditTextListener myCustomEditTextListener) {
            super(view);
            // Marks the holder as not recyclable, so RecyclerView does not put it in its pool for
            // reuse at another position.
            this.setIsRecyclable(false);
            this.myCustomEditTextListener = myCustomEditTextListener;
            mView = view;
            txtLoadId = (TextView) view.findViewById(R.id.txtLoadId);
            txtLoadId.setTypeface(PVRApplication.getTypeFace(Font.GOTHAM_BOOK));
            // The load id and its label are hidden, though onBindViewHolder still sets the id
            // text.
            txtLoadId.setVisibility(View.GONE);
            txtLoadIdLbl = (TextView) view.findViewById(R.id.txtLoadIdLbl);
            txtLoadIdLbl.setTypeface(PVRApplication.getTypeFace(Font.GOTHAM_BOOK));
            txtLoadIdLbl.setVisibility(View.GONE);
            txtLoadName = (TextView) view.findViewById(R.id.txtLoadName);
            txtLoadName.setTypeface(PVRApplication.getTypeFace(Font.GOTHAM_BOOK));
            txtQuantity = (TextView) view.findViewById(R.id.txtQuantity);
            txtQuantity.setTypeface(PVRApplication.getTypeFace(Font.GOTHAM_BOOK));
            txtQuantityLbl = (TextView) view.findViewById(R.id.txtQuantityLbl);
            txtQuantityLbl.setTypeface(PVRApplication.getTypeFace(Font.AVENIR_MEDIUM));
            txtCQuantityLbl = (TextView) view.findViewById(R.id.txtCQuantLbl);
            txtCQuantityLbl.setTypeface(PVRApplication.getTypeFace(Font.AVENIR_MEDIUM));
            txtCQuantityValue = (TextView) view.findViewById(R.id.txtCQuanValue);
            txtCQuantityValue.setTypeface(PVRApplication.getTypeFace (Font.GOTHAM_BOOK));
            txtPrice = (TextView) view.findViewById(R.id.txtPrice);
            txtPrice.setTypeface(PVRApplication.getTypeFace(Font.GOTHAM_BOOK));
            txtPriceLbl = (TextView) view.findViewById(R.id.txtPriceLbl);
            txtPriceLbl.setTypeface(PVRApplication.getTypeFace(Font.AVENIR_MEDIUM));
            txtQuantityValue = (EditText) view.findViewById(R.id.txtQuantityValue);
            txtQuantityValue.setTypeface(PVRApplication.getTypeFace(Font.GOTHAM_BOOK));
            // The watcher is attached only once, here; typing updates mValues at whatever position
            // updatePosition set last.
            txtQuantityValue.addTextChangedListener(myCustomEditTextListener);

            checkbox = (CheckBox) view.findViewById(R.id.check);
            btnAdd = (ImageButton) view.findViewById(R.id.btnAdd);
            btnSub = (ImageButton) view.findViewById(R.id.btnSub);
            imgCart = (ImageView) view.findViewById(R.id.imgCart);
            linearQuantity = (LinearLayout) view.findViewById(R.id.linearQuantity);

        }


        /**
         * Makes a row tap report the load to the listener with 0 as the second argument. The plus
         * and minus handlers set here do nothing, and onBindViewHolder replaces them once bind
         * returns.
         */
        public void bind(final Load item, final OnLoadInInteractionListener listener) {
            mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.OnLoadInteraction(item, 0);
                }
            });

            btnAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });

            btnSub.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
        }


    }

    /**
     * Rejects an edit unless the text it would produce parses as an integer between the two
     * bounds.
     */
    public class InputFilterMinMax implements InputFilter{

        private int min, max;

        public InputFilterMinMax(int min, int max) {
            this.min = min;
            this.max = max;
        }

        public InputFilterMinMax(String min, String max) {
            this.min = Integer.parseInt(min);
            this.max = Integer.parseInt(max);
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            try {
                // Remove the string out of destination that is to be replaced
                String newVal = dest.toString().substring(0, dstart)
                        + dest.toString().substring(dend, dest.toString().length());
                // Add the new string in
                newVal = newVal.substring(0, dstart) + source.toString()
                        + newVal.substring(dstart, newVal.length());
                // Text that is not an integer throws here and falls through to returning an empty
                // string. For a pure deletion the source is already empty, so the deletion still
                // goes through.
                int input = Integer.parseInt(newVal);
                if (isInRange(min, max, input))
                    return null;
            } catch (NumberFormatException nfe) { }
            return "";
        }

        /**
         * Accepts the bounds in either order; e.g. a=10, b=1 accepts 5, just as a=1, b=10 does.
         */
        private boolean isInRange(int a, int b, int c) {
            return b > a ? c >= a && c <= b : c >= b && c <= a;
        }
    }

    /**
     * Copies typed quantities into the Load at the position given last to updatePosition.
     */
    private class MyCustomEditTextListener implements TextWatcher {
        private View view;
        private int position;

        private MyCustomEditTextListener(View view) {
            this.view = view;
        }

        public void updatePosition(int position) {
            this.position = position;
        }

        @Override
        public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {



        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if(!PVRUtil.isEmptyString(s.toString())) {
                double value = 0;
                if (!PVRUtil.isEmptyString(s.toString())) {
                    value = Double.parseDouble(s.toString());
                }

                // Typed values below the picked quantity are ignored; e.g. with picked 2, typing 1
                // leaves the temporary quantity as it was. Fractions are cut, so 3.7 stores 3.
                if (value >= mValues.get(position).getPickedQuantity()) {
                    mValues.get(position).setTmppickedQuantity((int)value);
                }
            }
        }

    }

}
