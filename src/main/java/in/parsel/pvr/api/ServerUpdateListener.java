/*
 * Callback that takes a Location through its updateServer method.
 */
package in.parsel.pvr.api;

import android.location.Location;

public interface ServerUpdateListener {

    void updateServer(Location mLocation);
}
