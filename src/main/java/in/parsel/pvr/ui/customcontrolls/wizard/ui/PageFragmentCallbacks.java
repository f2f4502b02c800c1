package in.parsel.pvr.ui.customcontrolls.wizard.ui;

import in.parsel.pvr.ui.customcontrolls.wizard.model.Page;

/**
 * Callbacks interface that pages can use to communicate with their containing activity.
 */
public interface  PageFragmentCallbacks {
    /**
     * Returns the page registered under the key. Callers cast it to their own page type.
     */
    Page onGetPage(String key);
}
