/*
 * Checks connectivity on each broadcast and, when none is found, opens INetworkAlertActivity, but
 * only while PVRApplication reports an activity as visible. showNetworkAlert is public static and
 * can be called with any Context.
 */
package in.parsel.pvr.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import in.parsel.pvr.core.PVRApplication;
import in.parsel.pvr.ui.activities.INetworkAlertActivity;
import in.parsel.pvr.utils.Connectivity;

public class NetworkChangeReceiver extends BroadcastReceiver {

	public static int TYPE_WIFI = 1;
	public static int TYPE_MOBILE = 2;
	public static int TYPE_NOT_CONNECTED = 0;

	private int progressDialogRequestCode = 56;

	@Override
	public void onReceive(final Context context, final Intent intent) {
		if (!Connectivity.isConnected(context))
			showNetworkAlert(context);
	}

	public static void showNetworkAlert(Context c) {
		if (!PVRApplication.isActivityVisible())
			return;
		Intent intent = new Intent(c, INetworkAlertActivity.class);
		String message = "";
		intent.putExtra("msg", message);
		// NEW_TASK is needed to start an activity from a non-Activity Context such as a
		// receiver's; REORDER_TO_FRONT brings an existing alert forward instead of stacking
		// another.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		c.startActivity(intent);
	}
}
