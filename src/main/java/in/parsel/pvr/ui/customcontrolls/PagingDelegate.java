package in.parsel.pvr.ui.customcontrolls;

import android.view.ViewTreeObserver;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Watches a list and, when it is scrolled to its last row or a page is laid out with its last row
 * in view, asks the listener for the next page with the number of rows already loaded. When the
 * last page brought no rows, paging is done.
 */
public class PagingDelegate {

    public interface OnPageListener {
        void onPage(int loaded);

        void onDonePaging();
    }

    private final PagingAdapter adapter;
    private final OnPageListener listener;
    private int requestedAt = -1;

    private PagingDelegate(PagingAdapter adapter, final RecyclerView recyclerView, OnPageListener listener) {
        this.adapter = adapter;
        this.listener = listener;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                if (dy > 0 && isLastRowInView(view)) {
                    onEndReached();
                }
            }
        });
        // A page whose rows all fit cannot be scrolled: once it is laid out with its last row in
        // view, the next page is asked for, once per page and never before the first one.
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int loaded = PagingDelegate.this.adapter.getPagingItemCount();
                if (loaded > 0 && loaded != requestedAt && isLastRowInView(recyclerView)) {
                    onEndReached();
                }
            }
        });
    }

    private boolean isLastRowInView(RecyclerView view) {
        LinearLayoutManager manager = (LinearLayoutManager) view.getLayoutManager();
        return manager.findLastVisibleItemPosition() == adapter.getPagingItemCount() - 1;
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
