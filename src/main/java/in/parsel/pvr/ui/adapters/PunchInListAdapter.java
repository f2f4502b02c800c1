/*
 * Shows shipper jobs in a list with a tick box on each row. Each row's ShipperJob is stored as its
 * tick box's tag, so ticking writes the choice straight into that job's selected flag. A separate
 * SparseBooleanArray tracks selected positions for toggleSelection, selectView and
 * getSelectedCount, apart from the jobs' own flags. Tapping a row hands its job to the listener
 * set through SetOnItemClickListener.
 */
package in.parsel.pvr.ui.adapters;

import android.app.Activity;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import in.parsel.pvr.R;
import in.parsel.pvr.api.OnPunchInListener;
import in.parsel.pvr.model.Address;
import in.parsel.pvr.model.ShipperJob;
import in.parsel.pvr.utils.PVRUtil;

import java.util.List;

public class PunchInListAdapter extends ArrayAdapter<ShipperJob> {
	private final Activity context;
	private final List<ShipperJob> jobs;
	/**
	 * Holds only the positions now selected; unselected positions are deleted, so its size equals
	 * the number of selected rows.
	 */
	private SparseBooleanArray mSelectedItemsIds;
    private OnPunchInListener mItemClickListener;
	

	public PunchInListAdapter(Activity context, List<ShipperJob> jobs) {
		super(context, R.layout.layout_punch_in, jobs);
		this.context = context;
		this.jobs = jobs;
		mSelectedItemsIds = new SparseBooleanArray();
	}

    public void SetOnItemClickListener(OnPunchInListener listener){
        mItemClickListener = listener;
    }

    @Override
	public View getView(final int position, View view, ViewGroup parent) {
		View rowView = view;
		// A new row is built only when there is no view to reuse; its holder and tick box listener
		// are made once and stay with that view.
		if (view == null) {
			LayoutInflater inflater = context.getLayoutInflater();
			rowView = inflater.inflate(R.layout.layout_punch_in, null);
			// Set up the ViewHolder.
			final ViewHolder viewHolder = new ViewHolder();

			viewHolder.txtShipmentId = (TextView)rowView.findViewById(R.id.txtShipmentId);
            viewHolder.txtOrderId = (TextView)rowView.findViewById(R.id.txtOrderId);
            viewHolder.txtOrderNo = (TextView)rowView.findViewById(R.id.txtOrderNo);
			viewHolder.txtDropPoint = (TextView)rowView.findViewById(R.id.txtDropLocation);
			viewHolder.checkbox = (CheckBox)rowView.findViewById(R.id.check);
			viewHolder.checkbox
			  .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(
				  CompoundButton buttonView, boolean isChecked) {
					// Reads the job from the tag rather than from a captured position, so a reused
					// row updates whichever job it shows now.
					ShipperJob element = (ShipperJob) viewHolder.checkbox
							.getTag();
					element.setSelected(buttonView.isChecked());
				}
			  });
			rowView.setTag(viewHolder);

			viewHolder.checkbox.setTag(jobs.get(position));
		} else {
			ViewHolder viewHolder = (ViewHolder) rowView.getTag();
			// The tag must change before setChecked below, because setChecked can fire the
			// listener, which writes into the tagged job. With the old tag, a reused row would
			// copy this job's state onto the previous job.
			viewHolder.checkbox.setTag(jobs.get(position));
		}
		ViewHolder holder = (ViewHolder) rowView.getTag();		
		holder.txtShipmentId.setText("#Ship ID :" + jobs.get(position).getShipment().getShipmentId());
        // The order id and order number lines are left blank when the value is empty, rather than
        // showing the label alone.
        holder.txtOrderId.setText(PVRUtil.isEmptyString(jobs.get(position).getShipment().getOrderId())?"":"#Order ID :" +jobs.get(position).getShipment().getOrderId());
        holder.txtOrderNo.setText(!PVRUtil.isEmptyString(jobs.get(position).getShipment().getOrderNumber()) ? "#Order No :" + jobs.get(position).getShipment().getOrderNumber() : "");

		holder.checkbox.setChecked(jobs.get(position).isSelected());
		// Uses the first actual destination first and falls back to the first planned destination.
		// It shows "Dest not configured" when neither gives a non-empty address.
		if(jobs.get(position).getShipment().getActualDest()!= null && !jobs.get(position).getShipment().getActualDest().isEmpty() && !PVRUtil.isEmptyString(PVRUtil.getAddress((Address) jobs.get(position).getShipment().getActualDest().get(0)))){
			String address = PVRUtil.getAddress((Address) jobs.get(position).getShipment().getActualDest().get(0));
				holder.txtDropPoint.setText("To :" + address);
		}
		else{
			if(jobs.get(position).getShipment().getDest()!= null && !jobs.get(position).getShipment().getDest().isEmpty() && !PVRUtil.isEmptyString(PVRUtil.getAddress((Address) jobs.get(position).getShipment().getDest().get(0)))){
				String address = PVRUtil.getAddress((Address) jobs.get(position).getShipment().getDest().get(0));
				   holder.txtDropPoint.setText("To :" + address);
			}
			else{
				holder.txtDropPoint.setText("Dest not configured");
			}

		}


        // The listener is set again on every call, so the captured position matches the row being
        // shown.
        rowView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (null != mItemClickListener) {
                    mItemClickListener.onItemClick(jobs.get(position));
                }
            }
        });
		return rowView;
	}

	@Override
	public void remove(ShipperJob order){
		jobs.remove(order);
	    notifyDataSetChanged();	
	}
	
	public List<ShipperJob> getOrders(){
		return jobs;
	}
	
	public void toggleSelection(int position) {
	    // Flips the stored state; a missing position reads as false, so the first toggle selects
	    // it.
	    selectView(position, !mSelectedItemsIds.get(position));
	  }

	  // Remove selection after unchecked
	  public void removeSelection() {
	    // A new array drops every selection at once; the jobs' own selected flags do not change.
	    mSelectedItemsIds = new SparseBooleanArray();
	    notifyDataSetChanged();
	  }

	  // Item checked on selection
	  public void selectView(int position, boolean value) {
	    if (value)
	      mSelectedItemsIds.put(position, value);
	    else
	      mSelectedItemsIds.delete(position);
	    notifyDataSetChanged();
	  }

	  // Get number of selected item
	  public int getSelectedCount() {
	    return mSelectedItemsIds.size();
	  }

	  // Get the selected ids
	  public SparseBooleanArray getSelectedIds() {
	    return mSelectedItemsIds;
	  }
	
	

	/**
	 * Caches a row's widget lookups and is stored as the row view's tag.
	 */
	static class ViewHolder {
		public TextView txtShipmentId;
        public TextView txtOrderId;
        public TextView txtOrderNo;
		public TextView txtDropPoint;
		public CheckBox checkbox;
	}

}
