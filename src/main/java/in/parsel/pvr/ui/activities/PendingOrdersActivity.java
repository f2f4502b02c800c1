/*
 * Inflates activity_pending_orders on creation and adds no controls, listeners or data loading of
 * its own to the base activity.
 */
package in.parsel.pvr.ui.activities;

import android.os.Bundle;

import in.parsel.pvr.R;
import in.parsel.pvr.ui.BaseAppCompactActivity;

public class PendingOrdersActivity extends BaseAppCompactActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pending_orders);
    }
}
