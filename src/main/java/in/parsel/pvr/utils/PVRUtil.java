/*
 * Static helpers shared across the app. Session values are written straight to the
 * SharedPreferences that SharedPreferenceUtil returns, using commit, and read back through
 * SharedPreferenceUtil's getters, so the keys written here ("user", "online", "carrier_version",
 * "pqsid" and others) must match the ones it reads. A shipment's kind comes from its type code.
 * Its status comes from the job's dash-separated flow, whose last step is taken as the current
 * one. The FK notification is always posted under one id.
 */
package in.parsel.pvr.utils;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;

import androidx.core.app.NotificationCompat;

import com.google.android.gms.maps.model.LatLng;

import in.parsel.pvr.R;
import in.parsel.pvr.core.PVRApplication;
import in.parsel.pvr.model.Address;
import in.parsel.pvr.model.ShipperJob;
import in.parsel.pvr.model.User;
import in.parsel.pvr.model.Vehicle;
import in.parsel.pvr.model.output.LoginOutput;
import in.parsel.pvr.receivers.AmazonReceiver;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * App-wide helpers: text checks, the stored session (kept through SharedPreferenceUtil), the
 * shipment kinds and flows, the FK notification and small location conversions.
 */
public class PVRUtil {

    /**
     * Id of the FK notification that notifyAMZShipment posts and cancelAMZnoti removes.
     */
    private static final int AMZ_NOTIFICATION_ID = 299911;

    /**
     * Value of the pvr.server setting, for example http://127.0.0.1:8089. Unset, URLs go out as
     * written.
     */
    private static final String SERVER = "pvr.server";

    /**
     * True for null, "" and text of only whitespace such as "  ".
     */
    public static boolean isEmptyString(String value) {
        return value == null || value.trim().length() == 0;
    }

    /**
     * Points a backend URL at the pvr.server setting: the scheme and host of every /pbb/ URL are
     * replaced by it.
     */
    public static String toServerUrl(String url) {
        // Read on every call, so setting or clearing the property takes effect on the next URL
        // without a restart.
        String server = System.getProperty(SERVER);
        // The first "/pbb/" is used. With a setting S and a URL whose "/pbb/" starts at index 20,
        // the result is S plus the URL from index 20 on, so path and query survive.
        int path = url.indexOf("/pbb/");
        if (isEmptyString(server) || path < 0) {
            return url;
        }
        return server + url.substring(path);
    }

    public static SharedPreferences getSharedPreference() {
        return SharedPreferenceUtil.getSharedPreference();
    }

    public static User getUserFromPrefs() {
        return SharedPreferenceUtil.getUserFromPrefs();
    }

    public static Vehicle getVehiclePrefs() {
        return SharedPreferenceUtil.getVehicleFromPrefs();
    }

    public static String getPasswordFromPrefs() {
        return SharedPreferenceUtil.getPasswordFromPrefs();
    }

    /**
     * Stores the logged-in user with the password the next start logs in with, the vehicle, the
     * online flag and the carrier list version the server holds.
     */
    public static void saveUserDetails(LoginOutput loginOutput, String password) {
        // commit writes synchronously, so the next read in the same process sees all these values
        // together.
        SharedPreferences.Editor editor = getSharedPreference().edit();
        editor.putString("user", ModelUtil.serialize(loginOutput.getUser()));
        editor.putString("password", password);
        // The server's integer flag maps to a boolean: 1 is online, any other value is offline.
        editor.putBoolean("online", loginOutput.getUser().getOnline() == 1);
        // Vehicle and carrier version are only written when the reply has them; otherwise an
        // earlier stored value is kept.
        if (loginOutput.getVehicle() != null) {
            editor.putString("vehicle", ModelUtil.serialize(loginOutput.getVehicle()));
        }
        if (loginOutput.getCarrierVersion() != null) {
            editor.putString("carrier_version", loginOutput.getCarrierVersion());
        }
        editor.commit();
    }

    public static void clearUserFromPrefs() {
        SharedPreferenceUtil.clearUserFromPrefs();
    }

    public static boolean getOnlinePrefs() {
        return SharedPreferenceUtil.getOnlineFromPrefs();
    }

    public static void saveOnlinePref(boolean online) {
        // Each of these single-value saves commits at once, on the caller's thread.
        getSharedPreference().edit().putBoolean("online", online).commit();
    }

    public static String getOnlineDatePrefs() {
        return SharedPreferenceUtil.getOnlineDateFromPrefs();
    }

    /**
     * Marks today as the day the operation was chosen.
     */
    public static void saveOnlineDatePref() {
        getSharedPreference().edit().putString("online_date", DateUtil.getCurrentDate()).commit();
    }

    public static void saveQuantumType(boolean quantum) {
        getSharedPreference().edit().putBoolean("quantum_type", quantum).commit();
    }

    public static long getShimentIdPrefs(Context context, String key) {
        return SharedPreferenceUtil.getShipmentIdFromPrefs(context, key);
    }

    public static void clearShipIdFromPrefs(Context context) {
        SharedPreferenceUtil.clearShipIdFromPrefs(context);
    }

    public static void saveCarrierDetails(User carrier) {
        // The space between the parts is always added. With no first name and a last name "K" the
        // stored name is " K", and with neither it is " ".
        getSharedPreference().edit().putLong("carrier_id", carrier.getUserId())
                .putString("carrier_name", (isEmptyString(carrier.getFirstName()) ? "" : carrier.getFirstName()) + " "
                        + (isEmptyString(carrier.getLastName()) ? "" : carrier.getLastName())).commit();
    }

    public static String getCarrierCurrentVersionFromPrefs() {
        return SharedPreferenceUtil.getCarrierCurrentVersionFromPrefs();
    }

    public static String getCarrierVersionFromPrefs() {
        return SharedPreferenceUtil.getCarrierVersionFromPrefs();
    }

    public static void saveCarrierCurrentVersionPref(String version) {
        getSharedPreference().edit().putString("carrier_current_version", version).commit();
    }

    /**
     * Keeps the quantum trip so QuantumActivity can restore it: the first job, its shipment id,
     * the packet count and the ET state the trip is in.
     */
    public static void saveQuantumDetails(ShipperJob job, int count) {
        // The job must have a shipment, since its id is read first. The job itself is stored as
        // JSON so it can be read back whole.
        getSharedPreference().edit().putLong("pqsid", job.getShipment().getShipmentId())
                .putString("shipper_job", ModelUtil.serialize(job))
                .putInt("shipment_count", count)
                .putString("status_code", "ET").commit();
    }

    public static void clearQuantumPrefs() {
        SharedPreferenceUtil.clearQuantumFromPrefs();
    }

    public static long getPQSIDPrefs() {
        return SharedPreferenceUtil.getPQSIDFromPrefs();
    }

    public static String getShipperJobPrefs() {
        return SharedPreferenceUtil.getShipperJobFromPrefs();
    }

    public static int getShipmentCountPrefs() {
        return SharedPreferenceUtil.getShipmentCountFromPrefs();
    }

    public static String getStatusCodePrefs() {
        return SharedPreferenceUtil.getStatusCodeFromPrefs();
    }

    /**
     * The job's flow, such as AS-RC-ST, or "" when it has none.
     */
    public static String getOrderFlow(ShipperJob job) {
        // A missing status or flow gives "", which the checks below treat as a flow with no
        // matching step.
        if (job.getStatus() == null || job.getStatus().getFlow() == null) {
            return "";
        }
        return job.getStatus().getFlow();
    }

    private static String lastStep(ShipperJob job) {
        // split("-") on "AS-RC-ST" gives [AS, RC, ST], and the last element, ST, is returned. On
        // "" it gives [""], so the last step is "" and neither status check matches.
        String[] steps = getOrderFlow(job).split("-");
        return steps[steps.length - 1];
    }

    private static boolean isType(ShipperJob job, String type) {
        // The type code is compared case-insensitively. A job with no shipment matches no type,
        // and a null type compares false.
        return job.getShipment() != null && type.equalsIgnoreCase(job.getShipment().getType());
    }

    /**
     * Grocery (MM) orders.
     */
    public static boolean isInfi(ShipperJob job) {
        return isType(job, "MM");
    }

    public static boolean isFM(ShipperJob job) {
        return isType(job, "FK");
    }

    public static boolean isQUANTUM(ShipperJob job) {
        return isType(job, "QT_FK");
    }

    /**
     * True when the flow has passed through IR, the stores' return step.
     */
    public static boolean isIR(ShipperJob job) {
        // Dashes are added at both ends so only a whole step matches. "AS-IR-ST" becomes
        // "-AS-IR-ST-" and matches, while a step such as "IRX" does not; upper-casing makes "ir"
        // match too.
        return ("-" + getOrderFlow(job) + "-").toUpperCase().contains("-IR-");
    }

    public static boolean isStatusIR(ShipperJob job) {
        // Unlike isIR, this matches only when IR is the current, last step.
        return lastStep(job).equalsIgnoreCase("IR");
    }

    public static boolean isStatusST(ShipperJob job) {
        return lastStep(job).equalsIgnoreCase("ST");
    }

    /**
     * The address's parts that are set, joined with commas.
     */
    public static String getAddress(Address address) {
        StringBuilder text = new StringBuilder();
        // Parts are taken in this order; null and blank ones are skipped and the rest are trimmed.
        // With door "12", no house name, address " MG Road " and the others blank, the text is
        // "12, MG Road".
        for (String part : new String[]{address.getDoorNo(), address.getHouseName(), address.getAddress(),
                address.getLandmark(), address.getLocality(), address.getCity(), address.getPincode()}) {
            if (!isEmptyString(part)) {
                // The separator goes before each part but the first, so there is no leading or
                // trailing comma.
                text.append(text.length() > 0 ? ", " : "").append(part.trim());
            }
        }
        return text.toString();
    }

    public static String getWfValues(String key, Map<String, String> wfValues) {
        // A null map and a missing or null value all give "", so callers never receive null.
        if (wfValues == null || wfValues.get(key) == null) {
            return "";
        }
        return wfValues.get(key);
    }

    public static boolean containsInstance(List<?> list, Class<?> type) {
        // Returns on the first element that is an instance of the type or of a subclass; an empty
        // list gives false.
        for (Object item : list) {
            if (type.isInstance(item)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Minutes from the given time until now.
     */
    public static int getMinuteDifference(Date from) {
        // Integer division truncates: 119 seconds ago gives 1, and a time in the future gives a
        // negative count.
        return (int) ((System.currentTimeMillis() - from.getTime()) / 60000);
    }

    public static boolean isLocationEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // It is enough for either the GPS or the network provider to be on.
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public static boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) PVRApplication.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
        // Matches on the service's class name only, against every running service the manager
        // reports.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * A map intent that searches for the given address.
     */
    public static Intent viewOnMap(String address) {
        // The geo:0,0?q= form asks a map app to search the encoded text rather than show fixed
        // coordinates.
        return new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(address)));
    }

    public static Location convertToLoc(LatLng latLng) {
        // Made with an empty provider name; only latitude and longitude are set.
        Location location = new Location("");
        location.setLatitude(latLng.latitude);
        location.setLongitude(latLng.longitude);
        return location;
    }

    public static LatLng convertLocToLatLng(Location location) {
        return new LatLng(location.getLatitude(), location.getLongitude());
    }

    /**
     * Shows the FK job at the given index of count, with buttons to the previous and next jobs and
     * one to end this job's trip; AmazonReceiver handles them.
     */
    public static void notifyAMZShipment(ShipperJob job, int count, int index) {
        Context context = PVRApplication.getAppContext();
        // The index is zero-based, so index 0 of 3 shows "Shipment 1 of 3". Ongoing keeps the
        // notification from being swiped away.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.userloc)
                .setContentTitle("Shipment Id : " + job.getShipment().getShipmentId())
                .setContentText("Shipment " + (index + 1) + " of " + count)
                .setOngoing(true)
                .setPriority(Notification.PRIORITY_HIGH);
        // Previous appears only past the first job, and Next only before the last. With count 3,
        // index 0 shows Next and End trip, index 1 shows all three, and index 2 shows Previous and
        // End trip; a count of 1 shows End trip only.
        if (index > 0) {
            builder.addAction(R.drawable.clock, "PREVIOUS", amazonAction(context, "PREVIOUS_ACTION", job, 1));
        }
        if (index < count - 1) {
            builder.addAction(R.drawable.clock, "NEXT", amazonAction(context, "NEXT_ACTION", job, 2));
        }
        // End trip is always shown. The notify call below uses AMZ_NOTIFICATION_ID, so each post
        // replaces the earlier FK notification rather than adding another.
        builder.addAction(R.drawable.info, "END TRIP", amazonAction(context, "END_ACTION", job, 3));
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(AMZ_NOTIFICATION_ID, builder.build());
    }

    private static PendingIntent amazonAction(Context context, String action, ShipperJob job, int requestCode) {
        Intent intent = new Intent(context, AmazonReceiver.class);
        intent.setAction(action);
        intent.putExtra("shipper_job", ModelUtil.serialize(job));
        // Each action has its own request code (1, 2, 3), so the three pending intents stay apart.
        // FLAG_UPDATE_CURRENT puts the current job's JSON into an existing pending intent with the
        // same code.
        return PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Cancelling when no such notification is shown does nothing.
     */
    public static void cancelAMZnoti() {
        ((NotificationManager) PVRApplication.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE)).cancel(AMZ_NOTIFICATION_ID);
    }
}
