/*
 * Callback with no arguments, invoked when more items should be loaded.
 */
package in.parsel.pvr.api;

public interface OnLoadMoreListener {
    void onLoadMore();
}
