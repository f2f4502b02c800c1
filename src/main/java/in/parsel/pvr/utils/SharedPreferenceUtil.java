/*
 * Reads and clears saved app values, such as the logged-in user, vehicle, shipment, carrier and
 * quantum state, from the default shared preferences of the application context. User and vehicle
 * are stored as serialized strings and turned back into objects through ModelUtil. Other values
 * are read as raw longs, booleans, ints or strings, each falling back to a default (0, false, ""
 * or null) when the key is absent. The clear methods remove groups of keys, committing once per
 * key, and clearUserFromPrefs chains clearFromPrefs and clearSocketPrefs before removing more
 * keys. The device token alone lives in a separate preferences file named after LoginActivity.
 */
package in.parsel.pvr.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import in.parsel.pvr.core.PVRApplication;
import in.parsel.pvr.model.User;
import in.parsel.pvr.model.Vehicle;
import in.parsel.pvr.ui.activities.LoginActivity;

public class SharedPreferenceUtil {

    /**
     * Method to get user from shared preference
     */
    public static User getUserFromPrefs() {
        SharedPreferences prefs = getSharedPreference();

        String serializedUser = prefs.getString("user", "");

        // An absent key yields an empty string, which this check treats like a missing user, so
        // null is returned and no deserialization is attempted.
        if (!PVRUtil.isEmptyString(serializedUser)) {
            return ModelUtil.deserialize(serializedUser, User.class);
        }
        return null;
    }

    /**
     * Method to get vehicle from shared preference
     */
    public static Vehicle getVehicleFromPrefs() {
        SharedPreferences prefs = getSharedPreference();

        String serializedVehicle = prefs.getString("vehicle", "");

        // Same rule as for the user: an empty or absent entry gives null.
        if (!PVRUtil.isEmptyString(serializedVehicle)) {
            return ModelUtil.deserialize(serializedVehicle, Vehicle.class);
        }
        return null;
    }

    /**
     * Falls back to 0 when no shipment id is stored, so callers cannot tell a stored 0 from a
     * missing key.
     */
    public static long getShipmentIdFromPrefs() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(
                PVRApplication.getAppContext());
        return prefs.getLong("shipment_id", 0);
    }

    /**
     * Overload that reads a long stored under a key chosen by the caller, from the default
     * preferences of the given context rather than the application context.
     */
    public static long getShipmentIdFromPrefs(Context context, String shipId) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getLong(shipId, 0);
    }

    public static long getCarrierIdFromPrefs() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(
                PVRApplication.getAppContext());
        return prefs.getLong("carrier_id", 0);
    }

    public static boolean getIsQuantumFromPrefs() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(
                PVRApplication.getAppContext());
        return prefs.getBoolean("quantum_type", false);
    }

    public static String getCarrierCurrentVersionFromPrefs() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(
                PVRApplication.getAppContext());
        return prefs.getString("carrier_current_version", "");
    }

    public static String getCarrierNameFromPrefs() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(
                PVRApplication.getAppContext());
        return prefs.getString("carrier_name", "");
    }

    public static String getCarrierVersionFromPrefs() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(
                PVRApplication.getAppContext());
        return prefs.getString("carrier_version", "");
    }

    public static long getAckShipmentIdFromPrefs() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(
                PVRApplication.getAppContext());
        return prefs.getLong("shipment_ack", 0);
    }

    public static String getPasswordFromPrefs() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(
                PVRApplication.getAppContext());
        return prefs.getString("password", "");
    }

    public static boolean getOnlineFromPrefs() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(
                PVRApplication.getAppContext());
        return prefs.getBoolean("online", false);
    }

    /**
     * Unlike the other string getters, the default here is null rather than an empty string, so
     * callers must handle null when no date was saved.
     */
    public static String getOnlineDateFromPrefs() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(
                PVRApplication.getAppContext());
        return prefs.getString("online_date", null);
    }

    public static boolean getQEndedFromPrefs() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(
                PVRApplication.getAppContext());
        return prefs.getBoolean("quantum_ended", false);
    }

    /**
     * Reads the lowercase "pqsid" key; the clear methods also remove an uppercase "PQSID" key,
     * which no getter here reads.
     */
    public static long getPQSIDFromPrefs() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(
                PVRApplication.getAppContext());
        return prefs.getLong("pqsid", 0);
    }

    public static String getShipperJobFromPrefs() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(
                PVRApplication.getAppContext());
        return prefs.getString("shipper_job", "");
    }

    public static int getShipmentCountFromPrefs() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(
                PVRApplication.getAppContext());
        return prefs.getInt("shipment_count", 0);
    }

    public static String getStatusCodeFromPrefs() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(
                PVRApplication.getAppContext());
        return prefs.getString("status_code", "");
    }

    /**
     * Helper method to remove user from shared preference
     */
    public static void clearFromPrefs() {
        // Each removal is committed separately and synchronously. Keys like carrier_id,
        // carrier_name, pqsid, shipper_job, shipment_count and status_code are left in place by
        // this method.
        SharedPreferences prefs = getSharedPreference();
        prefs.edit().remove("user").commit();
        prefs.edit().remove("vehicle").commit();
        prefs.edit().remove("password").commit();
        prefs.edit().remove("online").commit();
        prefs.edit().remove("online_date").commit();
        prefs.edit().remove("shipment_id").commit();
        prefs.edit().remove("shipment_ack").commit();
        prefs.edit().remove("quantum_type").commit();
        prefs.edit().remove("carrier_current_version").commit();
        prefs.edit().remove("carrier_version").commit();
    }

    public static void clearSocketPrefs() {
        SharedPreferences prefs = getSharedPreference();
        // The key is a literal sentence rather than a short identifier; clearShipIdFromPrefs
        // removes the same key.
        prefs.edit().remove("The shipment has been turned away").commit();
        prefs.edit().remove("cancelled").commit();
    }

    public static void clearQuantumFromPrefs() {
        SharedPreferences prefs = getSharedPreference();
        // Removes both "pqsid" and "PQSID" because preference keys are case-sensitive, along with
        // the shipment count, shipper job and status code.
        prefs.edit().remove("pqsid").commit();
        prefs.edit().remove("PQSID").commit();
        prefs.edit().remove("shipment_count").commit();
        prefs.edit().remove("shipper_job").commit();
        prefs.edit().remove("status_code").commit();
    }

    public static void clearUserFromPrefs() {
        SharedPreferences prefs = getSharedPreference();
        // This is the broadest reset: it runs the two other clear methods first and then removes
        // quantum, carrier and id keys. Unlike clearQuantumFromPrefs, it leaves "shipment_count"
        // stored.
        clearFromPrefs();
        clearSocketPrefs();
        prefs.edit().remove("pqsid").commit();
        prefs.edit().remove("PQSID").commit();
        prefs.edit().remove("QSID").commit();
        prefs.edit().remove("shipper_jobs").commit();
        prefs.edit().remove("shipper_job").commit();
        prefs.edit().remove("shipment_ack").commit();
        prefs.edit().remove("status_code").commit();
        prefs.edit().remove("carrier_id").commit();
        prefs.edit().remove("carrier_name").commit();
        prefs.edit().remove("uId").commit();
    }

    public static void clearSettingsFromPrefs() {
        SharedPreferences prefs = getSharedPreference();
        prefs.edit().remove("carrier_id").commit();
        prefs.edit().remove("carrier_name").commit();
    }

    public static void clearQuantumTypeFromPrefs() {
        SharedPreferences prefs = getSharedPreference();
        // Removes both "is_quantum" and "quantum_type", but only "quantum_type" is read by
        // getIsQuantumFromPrefs.
        prefs.edit().remove("is_quantum").commit();
        prefs.edit().remove("quantum_type").commit();
    }

    public static void clearCarrierListPrefs() {
        SharedPreferences prefs = getSharedPreference();
        prefs.edit().remove("carrier_current_version").commit();
    }

    public static void clearShipIdFromPrefs(Context context) {
        // Uses the default preferences of the caller's context instead of the application context,
        // and removes the same sentence-named key as clearSocketPrefs.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit().remove("The shipment has been turned away").commit();
    }

    /**
     * Helper method to get the default shared preference
     */
    public static final SharedPreferences getSharedPreference() {
        // Resolves through the application context, so it needs no Activity; the getters that call
        // PreferenceManager directly read these same preferences.
        return PreferenceManager.getDefaultSharedPreferences(PVRApplication.getAppContext());
    }

    public static String getDeviceToken(Context context) {
        // Reads from a private file named by LoginActivity's simple class name, not from the
        // default preferences used by the rest of this class.
        SharedPreferences prefs = context.getSharedPreferences(
                LoginActivity.class.getSimpleName(),
                Context.MODE_PRIVATE);
        String registrationId = prefs.getString("registration_id", "");
        // An empty or absent registration id is returned as null, so callers check for null only.
        if (!PVRUtil.isEmptyString(registrationId)) {
            return registrationId;
        }
        return null;
    }

}
