/*
 * Shows a list of network locations in a RecyclerView, each row with a name, an address, an
 * optional dial button and a navigate button. The adapter draws its rows from filteredUserList,
 * which is a copy of the list passed to the constructor. clear and addAll change only that copy,
 * then ask for a full redraw. Binding stores the row's PaysoNetwork in its holder, so a tap on the
 * row reports that item to OnPaySoNetworkListener, while the navigate button sends the item's
 * address to NavigateButtonListener.
 */
package in.parsel.pvr.ui.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import in.parsel.pvr.R;
import in.parsel.pvr.api.NavigateButtonListener;
import in.parsel.pvr.api.OnPaySoNetworkListener;
import in.parsel.pvr.constants.Font;
import in.parsel.pvr.core.PVRApplication;
import in.parsel.pvr.model.PaysoNetwork;
import in.parsel.pvr.utils.PVRUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PaysoNetworkListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Kept as the caller gave it; rows are drawn from filteredUserList instead, so later edits to
     * this list do not reach the screen.
     */
    List<PaysoNetwork> data = Collections.emptyList();
    NavigateButtonListener mNavigateListener;
    OnPaySoNetworkListener mItemClickListener;
    /**
     * getItemCount and binding read from this list, and clear and addAll change it. It starts as
     * an empty list and is replaced by a mutable copy in the constructor.
     */
    public List<PaysoNetwork> filteredUserList = Collections.emptyList();
    private Context context;

    public PaysoNetworkListAdapter(final Context context, List<PaysoNetwork> data, final NavigateButtonListener mListener, final OnPaySoNetworkListener listener) {
        this.context = context;
        this.data = data;


        // Copying gives the adapter its own mutable list, so clear and addAll do not alter the
        // caller's list.
        this.filteredUserList = new ArrayList<PaysoNetwork>(data);

        this.mNavigateListener = mListener;
        this.mItemClickListener = listener;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        View listDataItem = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_tab, parent, false);

        return new PaySoNetworkViewHolder(listDataItem);
    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        PaySoNetworkViewHolder vh = (PaySoNetworkViewHolder)holder;
        configurePaysoNetworkViewHolder(vh, position);
    }

    /**
     * Fills one row from filteredUserList at the given position and sets every listener again,
     * since a recycled holder still carries the listeners of the item it showed before.
     */
    private void configurePaysoNetworkViewHolder(PaySoNetworkViewHolder vh, final int position) {
        final PaysoNetwork job = filteredUserList.get(position);


        // Alternates row backgrounds by position: even rows (0, 2, 4) are white and odd rows (1,
        // 3) are grey.
        if(position %2 ==0){
            vh.mView.setBackgroundColor(Color.parseColor("#ffffff"));
        }
        else{
            vh.mView.setBackgroundColor(Color.parseColor("#e7ebe8"));
        }

        vh.txtAddress.setText(job.getAddress());
        vh.txtName.setText(job.getName());

        // Rows without a phone number hide the button with GONE, so a recycled row never shows the
        // previous item's number.
        if(!PVRUtil.isEmptyString(job.getPhone())){
            vh.btnPhoneNo.setVisibility(View.VISIBLE);
            vh.btnPhoneNo.setText(job.getPhone());
            vh.btnPhoneNo.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Uri number = Uri.parse("tel:" + job.getPhone());
                    // ACTION_DIAL opens the dialer with the number filled in; the user still has
                    // to place the call.
                    Intent callIntent = new Intent(Intent.ACTION_DIAL, number);
                    context.startActivity(callIntent);


                }
            });
        }
        else{
            vh.btnPhoneNo.setVisibility(View.GONE);
        }

        vh.btnNavigate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                mNavigateListener.OnNavigateButtonClicked(job.getAddress());

            }
        });
        // Saved so that the holder's own click handler can report the item this row shows now.
        vh.network = job;

    }

    @Override
    public int getItemCount() {
        return filteredUserList.size();
    }

    /**
     * Empties the displayed list and redraws everything; the list passed to the constructor is not
     * touched.
     */
    public void clear() {
        filteredUserList.clear();
        notifyDataSetChanged();
    }

    public void addAll(List<PaysoNetwork> list) {
        filteredUserList.addAll(list);
        notifyDataSetChanged();
    }


    /**
     * Looks up the row's widgets once, sets their font and listens for taps on the whole row.
     */
    class PaySoNetworkViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public final View mView;
        PaysoNetwork network;
        TextView txtAddress, txtName;
        Button btnPhoneNo;
        Button btnNavigate;


        public PaySoNetworkViewHolder(View view) {
            super(view);
            mView = view;
            txtAddress = (TextView)view.findViewById(R.id.tab_title);
            txtAddress.setTypeface(PVRApplication.getTypeFace(Font.AVENIR_BOOK));
            txtName = (TextView)view.findViewById(R.id.txtName);
            txtName.setTypeface(PVRApplication.getTypeFace(Font.AVENIR_BOOK));
            btnPhoneNo = (Button)view.findViewById(R.id.btnPhoneNo);
            btnPhoneNo.setTypeface(PVRApplication.getTypeFace(Font.AVENIR_BOOK));
            btnNavigate = (Button)view.findViewById(R.id.btnNavigate);
            btnNavigate.setTypeface(PVRApplication.getTypeFace(Font.AVENIR_BOOK));
            view.setOnClickListener(this);

        }

        /**
         * Runs when the row itself is tapped; nothing happens if no item listener was given.
         */
        @Override
        public void onClick(View v) {
            if (null != mItemClickListener) {
                mItemClickListener.onPaysoItemClick(network);
            }
        }
    }


}
