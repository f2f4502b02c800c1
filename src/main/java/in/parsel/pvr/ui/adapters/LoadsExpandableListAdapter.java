/*
 * Shows shipment groups as the headers of an expandable list, with each group's pick loads as its
 * child rows, and lets the user adjust and select how many units of each load are picked. Every
 * header and child row is built from the ShipmentGroupLoad list held in `header`: group counts and
 * lookups index it directly, and child lookups go through each group's getPickLoads list. Child
 * rows write the quantity and selection changes straight into the Load objects they show, so
 * reading getLoads later gives the edited state.
 */
package in.parsel.pvr.ui.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import in.parsel.pvr.R;
import in.parsel.pvr.constants.Font;
import in.parsel.pvr.core.PVRApplication;
import in.parsel.pvr.model.Load;
import in.parsel.pvr.model.ShipmentGroupLoad;
import in.parsel.pvr.utils.PVRUtil;

import java.util.List;

public class LoadsExpandableListAdapter extends BaseExpandableListAdapter {
	private Context _context;
	/**
	 * One entry per group row; it is the caller's own list, not a copy.
	 */
	private List<ShipmentGroupLoad> header;
	public LoadsExpandableListAdapter(Context context,
			List<ShipmentGroupLoad> header) {
		this._context = context;
		this.header = header;
	}

	 /**
	  * Replaces the list reference instead of appending, so later changes to `data` by the caller
	  * also show up here.
	  */
	 public void addAll(List<ShipmentGroupLoad> data){
        header = data;
        notifyDataSetChanged();
	 }
	 /**
	  * Empties the held list in place, which also empties whatever list was last passed to the
	  * constructor or addAll.
	  */
	 public void clearAll(){
		 header.clear();
		 notifyDataSetChanged();
	 }
	@Override
	public int getGroupCount() {
		return this.header.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return this.header.get(groupPosition).getPickLoads()
				.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return this.header.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosititon) {
		return this.header.get(groupPosition).getPickLoads()
				.get(childPosititon);
	}

	/**
	 * Ids are just positions, which is why hasStableIds reports false.
	 */
	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}
    
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {

		final ShipmentGroupLoad group = (ShipmentGroupLoad) getGroup(groupPosition);
		// A recycled convertView is reused as is, so every field below is reset on each bind.
		if (convertView == null) {
			LayoutInflater infalInflater = (LayoutInflater) this._context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = infalInflater.inflate(R.layout.layout_order, parent,
					false);
		}

		TextView txtShipmentId = (TextView) convertView
				.findViewById(R.id.txtShipmentId);
		txtShipmentId
				.setTypeface(PVRApplication.getTypeFace(Font.AVENIR_BOOK));
		TextView txtShipmentIdLbl = (TextView) convertView
				.findViewById(R.id.txtShipmentIdLbl);
		txtShipmentIdLbl
				.setTypeface(PVRApplication.getTypeFace(Font.AVENIR_BOOK));
		TextView txtOrderId = (TextView) convertView
				.findViewById(R.id.txtOrderId);
		txtOrderId.setTypeface(PVRApplication.getTypeFace(Font.AVENIR_BOOK));
		TextView txtOrderIdLbl = (TextView) convertView
				.findViewById(R.id.txtOrderIdLbl);
		txtOrderIdLbl.setTypeface(PVRApplication.getTypeFace(Font.AVENIR_BOOK));
		TextView txtOrderNo = (TextView) convertView.findViewById(R.id.txtOrderNo);
		txtOrderNo.setTypeface(PVRApplication.getTypeFace(Font.AVENIR_BOOK));
		TextView txtOrderNoLbl = (TextView) convertView.findViewById(R.id.txtOrderNoLbl);
		txtOrderNoLbl.setTypeface(PVRApplication.getTypeFace(Font.AVENIR_BOOK));

		ImageView accordion = (ImageView) convertView
				.findViewById(R.id.accordion);
		convertView.setBackgroundColor(Color.parseColor("#86c9ce"));
		txtShipmentId.setText(String.valueOf(group.getShipmentId()));
		// Empty order numbers and order ids both fall back to the literal "N/A".
		if (PVRUtil.isEmptyString(group.getOrderNum())) {
			txtOrderNo.setText("N/A");
		} else {
			txtOrderNo.setText(group.getOrderNum());
		}
		if (PVRUtil.isEmptyString(group.getOrderId())) {
			txtOrderId.setText("N/A");
		} else {
			txtOrderId.setText(group.getOrderId());
		}
		// The arrow points up for an expanded group and down for a collapsed one.
		if (isExpanded)
			accordion.setImageResource(R.drawable.ic_up);
		else
			accordion.setImageResource(R.drawable.ic_down);
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, final ViewGroup parent) {

		final Load mItem = (Load) getChild(groupPosition, childPosition);

		if (convertView == null) {
			LayoutInflater infalInflater = (LayoutInflater) this._context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = infalInflater.inflate(R.layout.layout_load_infi,
					parent, false);
		}

		TextView txtLoadId = (TextView) convertView
				.findViewById(R.id.txtLoadId);
		txtLoadId.setTypeface(PVRApplication.getTypeFace(Font.GOTHAM_BOOK));
		// The load id and its label are filled in but always hidden in this row.
		txtLoadId.setVisibility(View.GONE);
		TextView txtLoadIdLbl = (TextView) convertView
				.findViewById(R.id.txtLoadIdLbl);
		txtLoadIdLbl.setTypeface(PVRApplication.getTypeFace(Font.GOTHAM_BOOK));
		txtLoadIdLbl.setVisibility(View.GONE);
		final TextView txtLoadName = (TextView) convertView
				.findViewById(R.id.txtLoadName);
		txtLoadName.setTypeface(PVRApplication.getTypeFace(Font.GOTHAM_BOOK));
		TextView txtQuantity = (TextView) convertView
				.findViewById(R.id.txtQuantity);
		txtQuantity.setTypeface(PVRApplication.getTypeFace(Font.GOTHAM_BOOK));
		TextView txtQuantityLbl = (TextView) convertView
				.findViewById(R.id.txtQuantityLbl);
		txtQuantityLbl
				.setTypeface(PVRApplication.getTypeFace(Font.GOTHAM_BOOK));
		TextView txtPrice = (TextView) convertView.findViewById(R.id.txtPrice);
		txtPrice.setTypeface(PVRApplication.getTypeFace(Font.GOTHAM_BOOK));
		TextView txtPriceLbl = (TextView) convertView
				.findViewById(R.id.txtPriceLbl);
		txtPriceLbl.setTypeface(PVRApplication.getTypeFace(Font.GOTHAM_BOOK));
		final TextView txtQuantityValue = (TextView) convertView
				.findViewById(R.id.txtQuantityValue);
		txtQuantityValue.setTypeface(PVRApplication
				.getTypeFace(Font.GOTHAM_BOOK));
		final CheckBox checkbox = (CheckBox) convertView
				.findViewById(R.id.check);
		final ImageButton btnAdd = (ImageButton) convertView
				.findViewById(R.id.btnAdd);
		final ImageButton btnSub = (ImageButton) convertView
				.findViewById(R.id.btnSub);
		final ImageView imgCart = (ImageView) convertView
				.findViewById(R.id.imgCart);
		final LinearLayout linearQuantity = (LinearLayout) convertView
				.findViewById(R.id.linearQuantity);

		// Rows alternate colours: child 0, 2, 4 are white and child 1, 3, 5 are light grey.
		if (childPosition % 2 == 0) {
			convertView.setBackgroundColor(Color.parseColor("#ffffff"));
		} else {
			convertView.setBackgroundColor(Color.parseColor("#e7ebe8"));
		}

		txtLoadId.setText(String.valueOf(mItem.getLoadId()));
		txtLoadName.setText(PVRUtil.isEmptyString(mItem.getName()) ? "" : mItem
				.getName());
		// The total is cast to int, so a quantity of 2.7 shows as "2".
		txtQuantity.setText(String.valueOf((int) mItem.getQuantity()));
		txtPrice.setText(PVRApplication.getAppContext().getString(R.string.Rs)
				+ " " + String.valueOf(mItem.getPrice()));
		// When the temporary picked count is above zero it is shown alone. Otherwise the shown
		// value is 0 plus the picked count, for example 0 and 3 gives "3".
		txtQuantityValue
				.setText(String.valueOf(mItem.getTmppickedQuantity() > 0 ? mItem
						.getTmppickedQuantity() : mItem.getTmppickedQuantity()
						+ mItem.getPickedQuantity()));

		// The tag holds the same Load as mItem, so in the listener `load` and `mItem` are one
		// object.
		checkbox.setTag(mItem);
		btnAdd.setTag(mItem);
		btnSub.setTag(mItem);
		checkbox.setChecked(mItem.isSelected());

		// Listeners are replaced on every bind, so each one captures the current row's Load and
		// views even when the row is recycled.
		checkbox.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				CheckBox cb = (CheckBox) v;
				Load load = (Load) cb.getTag();

				// Reads the quantity back from the on-screen text, treating empty text as 0.
				double currentQuantity = PVRUtil.isEmptyString(txtQuantityValue
						.getText().toString()) ? 0 : Double
						.parseDouble(txtQuantityValue.getText().toString());

				// A tick is kept only when something is shown and the temporary count differs from
				// the already picked count. For example, picked 2 and temporary 3 keeps the tick,
				// while temporary 2 forces it off.
				if (currentQuantity > 0
						&& mItem.getTmppickedQuantity() != mItem
								.getPickedQuantity()) {
					load.setSelected(cb.isChecked());
					mItem.setSelected(cb.isChecked());
				} else {
					cb.setChecked(false);
					load.setSelected(cb.isChecked());
					mItem.setSelected(cb.isChecked());
				}

			}
		});

		btnAdd.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				double newQuantity = PVRUtil.isEmptyString(txtQuantityValue
						.getText().toString()) ? 0 : Double
						.parseDouble(txtQuantityValue.getText().toString());
				// Adds one to the shown value and accepts it only up to the load's total. With a
				// total of 5 and 5 shown, the new value 6 is ignored.
				double quantity = newQuantity + 1;

				if (quantity <= mItem.getQuantity()) {
					txtQuantityValue.setText(String.valueOf((int) quantity));
					mItem.setTmppickedQuantity((int) quantity);
					// Coming back to the already picked count clears the selection, because
					// nothing new would be picked.
					if (quantity == 0
							|| mItem.getTmppickedQuantity() == mItem
									.getPickedQuantity()) {
						checkbox.setChecked(false);
						mItem.setSelected(false);
					}
				}
			}
		});

		btnSub.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				double newQuantity = PVRUtil.isEmptyString(txtQuantityValue
						.getText().toString()) ? 0 : Double
						.parseDouble(txtQuantityValue.getText().toString());

				// Takes one off the shown value, but never below the already picked count. With 2
				// picked and 2 shown, the new value 1 is ignored.
				double quantity = newQuantity - 1;

				if (quantity >= mItem.getPickedQuantity()) {

					txtQuantityValue.setText(String.valueOf((int) quantity));
					mItem.setTmppickedQuantity((int) quantity);
					if (quantity == 0
							|| mItem.getTmppickedQuantity() == mItem
									.getPickedQuantity()) {
						checkbox.setChecked(false);
						mItem.setSelected(false);
					}
				}
			}
		});
		// The defaults are restored before the state checks, because a recycled row may still have
		// the collected or cancelled look.
		checkbox.setVisibility(View.VISIBLE);
		imgCart.setVisibility(View.GONE);
		linearQuantity.setVisibility(View.VISIBLE);
		// A collected load shows the cart icon in place of the checkbox, but keeps its quantity
		// controls.
		if (mItem.isCollected()) {
			checkbox.setVisibility(View.GONE);
			imgCart.setVisibility(View.VISIBLE);
			imgCart.setImageResource(R.drawable.cart_icon);
		}
		// A fully cancelled load, where the cancelled count equals the total, shows the cancelled
		// icon and hides the quantity controls. This check runs last, so it wins over the
		// collected state.
		if (mItem.getCancelQuantity() == mItem.getQuantity()) {
			checkbox.setVisibility(View.GONE);
			imgCart.setVisibility(View.VISIBLE);
			imgCart.setImageResource(R.drawable.canceled);
			linearQuantity.setVisibility(View.GONE);
		}
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}


	/**
	 * Returns the live list, including the selection and temporary quantities edited in the rows.
	 */
	public List<ShipmentGroupLoad> getLoads() {
		return header;
	}
}
