/*
 * Lists Load items in a RecyclerView as read-only rows showing name, whole-number quantity and
 * price. The id row, quantity value, add and subtract buttons, checkbox and cart image are all
 * hidden. onBindViewHolder fills the holder's views directly and, as each row is shown, also
 * copies the load's picked quantity into its temporary picked quantity. The backing list is the
 * one passed in; callers share it through getLoads, and addAll and clearAll change it in place.
 */
package in.parsel.pvr.ui.adapters;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import in.parsel.pvr.R;
import in.parsel.pvr.constants.Font;
import in.parsel.pvr.core.PVRApplication;
import in.parsel.pvr.model.Load;
import in.parsel.pvr.utils.PVRUtil;

import java.util.List;

public class ViewPickUpDropListAdapter extends RecyclerView.Adapter<ViewPickUpDropListAdapter.PickUpViewHolder> {

    private final List<Load> mValues;
    /**
     * Keeps the caller's list itself; the final field fixes the reference, not the contents.
     */
    public ViewPickUpDropListAdapter(List<Load> loads) {
        mValues = loads;
    }

    public void addAll(List<Load> loadList) {
        mValues.addAll(loadList);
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
        return new PickUpViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final PickUpViewHolder holder, int position) {
        holder.bind(mValues.get(position));

        if (position % 2 == 0) {
            holder.mView.setBackgroundColor(Color.parseColor("#ffffff"));
        } else {
            holder.mView.setBackgroundColor(Color.parseColor("#e7ebe8"));
        }
        // mItem is refreshed on each bind so the holder always refers to the load at its current
        // position.
        holder.mItem = mValues.get(position);
        holder.linearLoadId.setVisibility(View.GONE);
        holder.txtLoadName.setText(PVRUtil.isEmptyString(holder.mItem.getName()) ? "" : holder.mItem.getName());
        // The int cast drops any fractional part, so a quantity of 2.7 would show as 2.
        holder.txtQuantity.setText(String.valueOf((int) holder.mItem.getQuantity()));
        // The price follows the text of the Rs string resource and a space, in the value's default
        // string form.
        holder.txtPrice.setText(PVRApplication.getAppContext().getString(R.string.Rs) + " " + String.valueOf(holder.mItem.getPrice()));
        holder.txtQuantityValue.setVisibility(View.GONE);
        // Binding changes the model: each load shown gets its temporary picked quantity reset to
        // its picked quantity, so any earlier temporary change is discarded whenever the row is
        // bound again.
        holder.mItem.setTmppickedQuantity(holder.mItem.getPickedQuantity());
        holder.btnAdd.setVisibility(View.GONE);
        holder.btnSub.setVisibility(View.GONE);
        holder.checkbox.setVisibility(View.GONE);
        holder.imgCart.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    /**
     * Returns the live backing list, not a copy, including any temporary quantities set during
     * binding.
     */
    public List<Load> getLoads() {
        return mValues;
    }

    /**
     * Looks up the row's views once and applies the Gotham typeface to the text views; the
     * checkbox, buttons and cart image are only looked up so that binding can hide them.
     */
    public class PickUpViewHolder extends RecyclerView.ViewHolder {

        private final View mView;
        private TextView txtLoadId;
        private LinearLayout linearLoadId;
        private TextView txtLoadName;
        private TextView txtQuantity;
        private TextView txtPrice;
        private TextView txtQuantityValue;
        private CheckBox checkbox;
        private Load mItem;
        private ImageButton btnAdd;
        private ImageButton btnSub;
        private ImageView imgCart;

        public PickUpViewHolder(View view) {
            super(view);
            mView = view;
            txtLoadId = view.findViewById(R.id.txtLoadId);
            txtLoadId.setTypeface(PVRApplication.getTypeFace(Font.GOTHAM_BOOK));
            linearLoadId = view.findViewById(R.id.linearLoadId);
            txtLoadName = view.findViewById(R.id.txtLoadName);
            txtLoadName.setTypeface(PVRApplication.getTypeFace(Font.GOTHAM_BOOK));
            txtQuantity = view.findViewById(R.id.txtQuantity);
            txtQuantity.setTypeface(PVRApplication.getTypeFace(Font.GOTHAM_BOOK));
            txtPrice = view.findViewById(R.id.txtPrice);
            txtPrice.setTypeface(PVRApplication.getTypeFace(Font.GOTHAM_BOOK));
            txtQuantityValue = view.findViewById(R.id.txtQuantityValue);
            txtQuantityValue.setTypeface(PVRApplication.getTypeFace(Font.GOTHAM_BOOK));
            checkbox = view.findViewById(R.id.check);
            btnAdd = view.findViewById(R.id.btnAdd);
            btnSub = view.findViewById(R.id.btnSub);
            imgCart = view.findViewById(R.id.imgCart);
        }

        public void bind(final Load item) {
        }
    }
}
