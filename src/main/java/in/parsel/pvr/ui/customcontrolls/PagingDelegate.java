package in.parsel.pvr.ui.customcontrolls;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Watches a list and, when it is scrolled to its last row, asks the listener for the next page
 * with the number of rows already loaded. When the last page brought no rows, paging is done.
 */
public class PagingDelegate {

    public interface OnPageListener {
        void onPage(int page);

        void onDonePaging();
    }

    private final PagingAdapter adapter;
    private final OnPageListener listener;
    private int requestedAt = -1;

    private PagingDelegate(PagingAdapter adapter, RecyclerView recyclerView, OnPageListener listener) {
        this.adapter = adapter;
        this.listener = listener;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                LinearLayoutManager manager = (LinearLayoutManager) view.getLayoutManager();
                if (dy > 0 && manager.findLastVisibleItemPosition() == PagingDelegate.this.adapter.getPagingItemCount() - 1) {
                    onEndReached();
                }
            }
        });
    }

    private void onEndReached() {
        int loaded = adapter.getPagingItemCount();
        if (loaded == requestedAt) {
            listener.onDonePaging();
            return;
        }
        requestedAt = loaded;
        listener.onPage(loaded);
    }

    public static class Builder {
        private final PagingAdapter adapter;
        private RecyclerView recyclerView;
        private OnPageListener listener;

        public Builder(PagingAdapter adapter) {
            this.adapter = adapter;
        }

        public Builder attachTo(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
            return this;
        }

        public Builder listenWith(OnPageListener listener) {
            this.listener = listener;
            return this;
        }

        public PagingDelegate build() {
            return new PagingDelegate(adapter, recyclerView, listener);
        }
    }
}
