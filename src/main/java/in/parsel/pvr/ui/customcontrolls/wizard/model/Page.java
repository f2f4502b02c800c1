package in.parsel.pvr.ui.customcontrolls.wizard.model;

import android.os.Bundle;

/**
 * One page of the carrier wizard. The page keeps what its fragment enters in a Bundle, so the
 * values outlive the fragment's view, and tells the wizard each time they change. The host hands
 * a page to its fragment through PageFragmentCallbacks.onGetPage.
 */
public abstract class Page {

    /**
     * Told by notifyDataChanged after a page's fragment has stored a new value.
     */
    public interface ModelCallbacks {
        void onPageDataChanged(Page page);
    }

    protected ModelCallbacks mCallbacks;
    protected Bundle mData = new Bundle();
    protected String mTitle;

    protected Page(ModelCallbacks callbacks, String title) {
        mCallbacks = callbacks;
        mTitle = title;
    }

    public String getTitle() {
        return mTitle;
    }

    public Bundle getData() {
        return mData;
    }

    public void notifyDataChanged() {
        if (mCallbacks != null) {
            mCallbacks.onPageDataChanged(this);
        }
    }
}
