/*
 * Feeds the navigation drawer's RecyclerView with a title and icon per NavDrawerItem, using
 * alternating row backgrounds. The list passed in is held by reference, and clearAll, addAll and
 * delete change it in place before telling the RecyclerView what changed.
 */
package in.parsel.pvr.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import in.parsel.pvr.R;
import in.parsel.pvr.constants.Font;
import in.parsel.pvr.core.PVRApplication;
import in.parsel.pvr.model.NavDrawerItem;

import java.util.Collections;
import java.util.List;

public class NavigationDrawerAdapter extends RecyclerView.Adapter<NavigationDrawerAdapter.MyViewHolder> {
    /**
     * The empty default is always replaced in the constructor, so the list the caller passes in
     * must support clear, add and remove.
     */
    List<NavDrawerItem> data = Collections.emptyList();
    private LayoutInflater inflater;
    private Context context;

    public NavigationDrawerAdapter(Context context, List<NavDrawerItem> data) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.data = data;
    }
    public void clearAll(){
        data.clear();
        notifyDataSetChanged();
    }
    public void addAll(List<NavDrawerItem> list){
        data.addAll(list);
        notifyDataSetChanged();
    }
    public void delete(int position) {
        data.remove(position);
        // Only the removed row is announced, so rows below it keep their old odd or even
        // background until they are bound again.
        notifyItemRemoved(position);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.nav_drawer_row, parent, false);
        MyViewHolder holder = new MyViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        NavDrawerItem current = data.get(position);
        // Odd rows get the menu background colour, and even rows have their background removed, so
        // a recycled odd row does not carry its colour into an even slot.
        if((position % 2) != 0) {
            holder.itemView.setBackgroundColor(PVRApplication.getAppContext().getResources().getColor(R.color.menubg));
        } else {
            holder.itemView.setBackground(null);
        }
        holder.title.setText(current.getTitle());
        holder.icon.setImageResource(current.getImage());
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Looks up the title and icon views once per inflated row and sets the title typeface then.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        ImageView icon;

        public MyViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.title);
            title.setTypeface(PVRApplication.getTypeFace(Font.GOTHAM_BOOK));
            icon = (ImageView) itemView.findViewById(R.id.icon);
        }
    }
}
