/*
 * Callback interface that delivers a new Location whenever a location change is reported.
 */
package in.parsel.pvr.api;

import android.location.Location;

public interface EventFire {

    void onLocationChange(Location mLocation);
}
