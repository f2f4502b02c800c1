/*
 * Callback that gives the clicked View and its position in the list.
 */
package in.parsel.pvr.api;

import android.view.View;

public interface OnItemClickListener {
    void onItemClick(View v, int position);
}
