/*
 * Lists the loads for a drop step. Each row has a checkbox to select the load and plus and minus
 * buttons that change a working dispatch quantity, which the buttons never set above the picked
 * quantity. The adapter shares the caller's list, and row edits go straight into those Load
 * objects (the selected flag and the tmpdispatched quantity), which getLoads hands back. The
 * quantity field can't be typed into, and each button handler reads the current number back from
 * that field's text. A load whose cancelled quantity equals its ordered quantity shows a cancelled
 * image instead of the checkbox and quantity controls.
 */
package in.parsel.pvr.ui.adapters;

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

public class DropListAdapter extends RecyclerView.Adapter<DropListAdapter.DropViewHolder> {

    private final List<Load> mValues;
    private final OnLoadInInteractionListener mListener;

    public DropListAdapter(List<Load> items, OnLoadInInteractionListener listener) {
        mValues = items;
        mListener = listener;
    }

    public void addAll(List<Load> items){
        mValues.addAll(items);
        notifyDataSetChanged();
    }

    public void clearAll(){
        mValues.clear();
        notifyDataSetChanged();
    }

    @Override
    public DropViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_load_infi, parent, false);
        return new DropViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final DropViewHolder holder, int position) {
        holder.bind(mValues.get(position), mListener);
        holder.mItem = mValues.get(position);
        holder.txtLoadId.setText(String.valueOf(holder.mItem.getLoadId()));
        holder.txtLoadName.setText(PVRUtil.isEmptyString(holder.mItem.getName()) ? "" :  holder.mItem.getName());
        holder.txtQuantity.setText(String.valueOf(holder.mItem.getQuantity()));
        holder.txtCQuantityValue.setText(String.valueOf(holder.mItem.getCancelQuantity()));
        // A positive working dispatch quantity takes priority. Otherwise the picked quantity is
        // shown, so a fresh row starts at the picked amount.
        holder.txtQuantityValue.setText(String.valueOf((holder.mItem.getTmpdispatchedQuantity()>0)?holder.mItem.getTmpdispatchedQuantity():holder.mItem.getPickedQuantity()));
        holder.txtPrice.setText(PVRApplication.getAppContext().getString(R.string.Rs) + " " + String.valueOf(holder.mItem.getPrice()));
        // The tag carries the same Load as mItem, so the click handler can reach it from the view
        // alone.
        holder.checkbox.setTag(holder.mItem);
        holder.checkbox.setChecked(holder.mItem.isSelected());
        holder.checkbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                CheckBox cb = (CheckBox) v;
                Load lItem = (Load) cb.getTag();
                // An empty or zero displayed quantity forces the box back to unchecked, so a load
                // with nothing to dispatch can't be selected.
                double quan = (PVRUtil.isEmptyString(holder.txtQuantityValue.getText().toString()) ? 0 : Double.parseDouble(holder.txtQuantityValue.getText().toString()));
                if (quan == 0) {
                    cb.setChecked(false);
                }
                lItem.setSelected(cb.isChecked());
                holder.mItem.setSelected(cb.isChecked());
            }
        });

        holder.btnSub.setTag(holder.mItem);
        holder.btnAdd.setTag(holder.mItem);

        holder.btnAdd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // The field text is parsed as a double and then truncated to int, so "3.0" and "3"
                // both read as 3.
                int quan = (int) (PVRUtil.isEmptyString(holder.txtQuantityValue.getText().toString()) ? 0 : Double.parseDouble(holder.txtQuantityValue.getText().toString()));
                quan++;
                if (quan < 0) {
                    return;
                }
                // Example: with a picked quantity of 3 and the field at 3, the increment gives 4
                // and the click is ignored.
                if (quan > holder.mItem.getPickedQuantity()) {
                    return;
                }

                holder.txtQuantityValue.setText(String.valueOf(quan));
                holder.mItem.setTmpdispatchedQuantity(quan);

            }
        });

        holder.btnSub.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                int quan = (int) (PVRUtil.isEmptyString(holder.txtQuantityValue.getText().toString()) ? 0 : Double.parseDouble(holder.txtQuantityValue.getText().toString()));
                quan--;
                // Values from 1 up to the picked quantity are written to the field and the load.
                // Example: with the field at 1, the decrement gives 0 and falls to the else
                // branch, which leaves the field at 1 and only unchecks and deselects the load.
                if (quan > 0) {
                    if (quan > holder.mItem.getPickedQuantity()) {
                        return;
                    }

                    holder.txtQuantityValue.setText(String.valueOf(quan));
                    holder.mItem.setTmpdispatchedQuantity(quan);

                    if (quan == 0) {
                        holder.checkbox.setChecked(false);
                        holder.mItem.setSelected(false);
                        return;
                    }

                } else {
                    if (quan == 0) {
                        holder.checkbox.setChecked(false);
                        holder.mItem.setSelected(false);
                    }
                }
            }
        });

        // When the cancelled quantity equals the ordered quantity, the whole load counts as
        // cancelled and its selection and quantity controls are hidden.
        if (holder.mItem.getCancelQuantity() == holder.mItem.getQuantity()) {
            holder.checkbox.setVisibility(View.GONE);
            holder.imgCart.setVisibility(View.VISIBLE);
            holder.imgCart.setImageResource(R.drawable.canceled);
            holder.linearQuantity.setVisibility(View.GONE);
        } else {
            holder.checkbox.setVisibility(View.VISIBLE);
            holder.imgCart.setVisibility(View.GONE);
            holder.linearQuantity.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    /**
     * Returns the live list, including the selection and tmpdispatched edits made through the
     * rows.
     */
    public List<Load> getLoads(){
        return mValues;
    }

    public class DropViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public TextView txtLoadId, txtLoadName, txtQuantity, txtPrice, txtLoadIdLbl, txtQuantityLbl, txtPriceLbl, txtCQuantityLbl;
        public EditText txtQuantityValue;
        private TextView txtCQuantityValue;
        public Load mItem;
        public CheckBox checkbox;
        public ImageButton btnAdd, btnSub;
        private ImageView imgCart;
        private LinearLayout linearQuantity;

        public DropViewHolder(View view) {
            super(view);
            mView = view;
            // These holders are never recycled, so each row keeps its own views and the listeners
            // attached to them in onBindViewHolder.
            setIsRecyclable(false);
            txtLoadId = (TextView) view.findViewById(R.id.txtLoadId);
            txtLoadId.setTypeface(PVRApplication.getTypeFace(Font.GOTHAM_BOOK));
            txtLoadIdLbl = (TextView) view.findViewById(R.id.txtLoadIdLbl);
            txtLoadIdLbl.setTypeface(PVRApplication.getTypeFace(Font.GOTHAM_BOOK));
            txtLoadName = (TextView) view.findViewById(R.id.txtLoadName);
            txtLoadName.setTypeface(PVRApplication.getTypeFace(Font.GOTHAM_BOOK));
            txtQuantity = (TextView) view.findViewById(R.id.txtQuantity);
            txtQuantity.setTypeface(PVRApplication.getTypeFace(Font.GOTHAM_BOOK));
            txtQuantityLbl = (TextView) view.findViewById(R.id.txtQuantityLbl);
            txtQuantityLbl.setTypeface(PVRApplication.getTypeFace(Font.GOTHAM_BOOK));
            txtPrice = (TextView) view.findViewById(R.id.txtPrice);
            txtPrice.setTypeface(PVRApplication.getTypeFace(Font.GOTHAM_BOOK));
            txtPriceLbl = (TextView) view.findViewById(R.id.txtPriceLbl);
            txtPriceLbl.setTypeface(PVRApplication.getTypeFace(Font.GOTHAM_BOOK));
            txtQuantityValue = (EditText) view.findViewById(R.id.txtQuantityValue);
            txtQuantityValue.setTypeface(PVRApplication.getTypeFace(Font.GOTHAM_BOOK));
            // Typing is disabled, so the value changes through the plus and minus buttons.
            txtQuantityValue.setEnabled(false);
            txtCQuantityLbl = (TextView) view.findViewById(R.id.txtCQuantLbl);
            txtCQuantityLbl.setTypeface(PVRApplication.getTypeFace(Font.GOTHAM_BOOK));
            txtCQuantityValue = (TextView) view.findViewById(R.id.txtCQuanValue);
            txtCQuantityValue.setTypeface(PVRApplication.getTypeFace(Font.GOTHAM_BOOK));
            checkbox = view.findViewById(R.id.check);
            btnAdd = view.findViewById(R.id.btnAdd);
            btnSub = view.findViewById(R.id.btnSub);
            imgCart = view.findViewById(R.id.imgCart);
            linearQuantity = view.findViewById(R.id.linearQuantity);
        }

        /**
         * onBindViewHolder calls this before attaching its own plus and minus listeners, and those
         * replace the empty ones set here. Only the row click listener from this method stays in
         * effect, and it passes the load with 0 as the second argument.
         */
        public void bind(final Load item, final OnLoadInInteractionListener listener) {
            mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.OnLoadInteraction(item, 0);
                }
            });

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
