package in.parsel.pvr.ui.customcontrolls;

import android.content.Context;

/**
 * The list divider the screens add to their RecyclerViews: AndroidX's divider under the app's own
 * name. Orientation 1 is vertical.
 */
public class DividerItemDecoration extends androidx.recyclerview.widget.DividerItemDecoration {

    public DividerItemDecoration(Context context, int orientation) {
        super(context, orientation);
    }
}
