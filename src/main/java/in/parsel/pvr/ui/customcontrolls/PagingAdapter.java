package in.parsel.pvr.ui.customcontrolls;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Base of the lists that load page by page: each tells how many rows it holds, which
 * PagingDelegate uses to ask for the next page, and the row layout it inflates.
 */
public abstract class PagingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public abstract int getPagingItemCount();

    public abstract int getPagingLayout();

    @Override
    public int getItemCount() {
        return getPagingItemCount();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Subclasses bind their own rows after this.
    }
}
