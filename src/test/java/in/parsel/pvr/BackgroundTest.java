/*
 * Robolectric tests of the app's background work, each run on AppHost's stub backend. Service
 * starts and stops are read from the application shadow's queues and drained with next or
 * clearServiceCalls, so a test sees only the calls made after the step it checks. LocationService
 * is built from the intent the app asked for and fed fixes through its own callback. SMS arrive as
 * hand-built 3GPP PDUs, and sounds are watched through ShadowMediaPlayer. Results are checked in
 * preferences, the stub's stored data, notifications and started activities.
 */
package in.parsel.pvr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.ConnectivityManager;
import android.os.BatteryManager;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import in.parsel.pvr.ui.activities.INetworkAlertActivity;
import in.parsel.pvr.service.LocationService;
import in.parsel.pvr.service.QuantumWidgetCacheeService;
import in.parsel.pvr.ui.activities.LaunchActivity;
import in.parsel.pvr.ui.activities.NotificationActivity;
import in.parsel.pvr.ui.activities.PVRMainActivity;

/**
 * The background jobs: LocationService as the app starts it for an online driver, the nightly
 * alarm SplashActivity sets, the shutdown broadcast, SMS from PARSEL and network changes.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTest extends AppHost {

    /**
     * Set only by startLocationService; tests that never start the service leave it null.
     */
    private ServiceController<LocationService> location;

    @After
    public void stopLocationService() {
        // Destroying runs the service's own teardown before the next test.
        if (location != null) {
            location.destroy();
        }
        // A post still in flight keeps the service's static flag set for the next test.
        ReflectionHelpers.setStaticField(LocationService.class, "isRunning", false);
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The next service the app asked to start or stop, passing over others, or null. */
    private static Intent next(boolean started, Class<?> service) {
        Intent intent;
        // Each call pops one intent from the shadow's queue, so calls for other services are
        // consumed on the way. A second call for the same service finds only a later call, if
        // there is one.
        while ((intent = started ? shadowOf(app()).getNextStartedService() : shadowOf(app()).getNextStoppedService()) != null) {
            if (intent.getComponent().getClassName().equals(service.getName())) {
                return intent;
            }
        }
        return null;
    }

    /** Forgets the services the app asked to start or stop so far. */
    private static void clearServiceCalls() {
        // The loop has no body: each check of the condition pops one entry, and the loop ends once
        // both queues are empty.
        while (shadowOf(app()).getNextStartedService() != null || shadowOf(app()).getNextStoppedService() != null) {
        }
    }

    /** Creates and starts LocationService from the start the app asked for, with a battery at 45%. */
    private LocationService startLocationService() {
        // Uses the start the login itself asked for, so the test fails if an online driver's login
        // never starts the service.
        Intent start = next(true, LocationService.class);
        assertNotNull(start);
        // Sent sticky, so the service can read it when it registers for battery changes. Level 45
        // of scale 100 is the 0.45 the posted location must carry.
        app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 45).putExtra(BatteryManager.EXTRA_SCALE, 100));
        // create, then one startCommand with flags 0 and start id 1, as the system runs a started
        // service.
        location = Robolectric.buildService(LocationService.class, start).create().startCommand(0, 1);
        return location.get();
    }

    /** Hands the service's own callback a fix, as the fused provider does. */
    private static void handFix(LocationService service, double lat, double lng) {
        Location fix = new Location("fused");
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        // The callback is read from the service's private field, so the fix takes the same path as
        // the provider's deliveries.
        LocationCallback callback = ReflectionHelpers.getField(service, "mLocationCallback");
        callback.onLocationResult(LocationResult.create(Collections.singletonList(fix)));
        // Runs the tasks the callback posted to the main looper before the test checks anything.
        idleFor(0);
    }

    @Test
    public void onlineDriversFixIsStoredPostedAndKeptInTheNotification() throws Exception {
        LoginTest.logIn("ravi@parsel.in", "ravi123");
        LocationService service = startLocationService();
        handFix(service, 12.9352, 77.6245);

        // The coordinates are stored as the raw long bits of the double, so they are decoded with
        // longBitsToDouble and compared exactly.
        assertEquals(12.9352, Double.longBitsToDouble(PreferenceManager.getDefaultSharedPreferences(app()).getLong("lat", 0)), 0);
        assertEquals(77.6245, Double.longBitsToDouble(PreferenceManager.getDefaultSharedPreferences(app()).getLong("lng", 0)), 0);
        // The post finishes off the main thread, so the test waits until the stub holds a location
        // under key 101.
        waitUntil(() -> stub.data().has("locations") && stub.data().getAsJsonObject("locations").has("101"));
        JsonObject posted = stub.data().getAsJsonObject("locations").getAsJsonObject("101");
        assertEquals(12.9352, posted.get("lat").getAsDouble(), 0);
        assertEquals(77.6245, posted.get("lng").getAsDouble(), 0);
        // 45/100 from the sticky battery broadcast; the small delta allows for floating-point
        // rounding.
        assertEquals(0.45, posted.get("battery").getAsDouble(), 0.001);

        Notification notification = shadowOf(service).getLastForegroundNotification();
        // The service must run in the foreground under id 2546 and still be in the foreground
        // after the fix.
        assertEquals(2546, shadowOf(service).getLastForegroundNotificationId());
        assertEquals(app().getString(R.string.app_name), shadowOf(notification).getContentTitle());
        assertEquals(app().getString(R.string.app_notification_description), shadowOf(notification).getContentText());
        assertFalse(shadowOf(service).isForegroundStopped());
    }

    @Test
    public void offlineDriverGetsNoLocationService() throws Exception {
        LoginTest.logIn("asha@parsel.in", "asha123");
        // For this login no start for LocationService may be queued at all.
        assertNull(next(true, LocationService.class));
    }

    @Test
    public void fixReachesTheMapScreenAndItsSos() throws Exception {
        LaunchActivity main = LoginTest.logIn("ravi@parsel.in", "ravi123");
        LocationService service = startLocationService();
        // The map is opened from the drawer, and the screen it starts is followed and created.
        tapDrawerItem(main, main.getString(R.string.nav_map));
        PVRMainActivity map = follow(main, PVRMainActivity.class);
        handFix(service, 12.9716, 77.5946);
        // A second fix at 0,0 follows, yet the SOS below must carry the first fix.
        handFix(service, 0, 0);

        ((NavigationView) map.findViewById(R.id.nav_view)).getMenu()
                .performIdentifierAction(R.id.nav_sos, 0);
        // The SOS is posted in the background, so the test waits for the stub to record it and
        // reads the first entry.
        waitUntil(() -> stub.data().has("sos"));
        JsonObject sos = stub.data().getAsJsonArray("sos").get(0).getAsJsonObject();
        assertEquals(12.9716, sos.get("lat").getAsDouble(), 0);
        assertEquals(77.5946, sos.get("lng").getAsDouble(), 0);
    }

    @Test
    public void nightlyAlarmStopsTheServices() throws Exception {
        LoginTest.logIn("ravi@parsel.in", "ravi123");
        android.app.Activity splash = startApp();
        // Lets the splash screen's timed work run before LaunchActivity is looked for.
        idleFor(3000);
        nextStarted(splash, LaunchActivity.class);

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
        // The next scheduled alarm must wake the device at 23:59 local time.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(23, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(59, at.get(Calendar.MINUTE));

        // Calls made by the login and the splash are dropped, so the stops checked below come from
        // the alarm alone.
        clearServiceCalls();
        // Firing the alarm's PendingIntent delivers its broadcast, and idleFor(0) then runs the
        // receiver.
        alarm.operation.send();
        idleFor(0);
        assertNotNull(next(false, LocationService.class));
        assertNotNull(next(false, QuantumWidgetCacheeService.class));
    }

    @Test
    public void shutdownStopsLocationAndStartsTheCacheUpload() throws Exception {
        LoginTest.logIn("ravi@parsel.in", "ravi123");
        clearServiceCalls();

        // The same shutdown broadcast must both stop location and start the cache service.
        app().sendBroadcast(new Intent(Intent.ACTION_SHUTDOWN));
        idleFor(0);
        assertNotNull(next(false, LocationService.class));
        assertNotNull(next(true, QuantumWidgetCacheeService.class));
    }

    // --- SMS ---

    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    /** The sounds in res/raw play as MediaPlayer.create opens them. */
    private void withSounds() {
        // Each raw sound is registered with a 1000 ms length and no preparation delay so
        // MediaPlayer.create can open it. The listener collects each player's shadow in the order
        // the players are made.
        for (int sound : new int[] {R.raw.pebbles, R.raw.sms_notify}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://in.parsel.pvr/" + sound),
                    new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    /** An SMS_RECEIVED broadcast as the radio delivers it: one SMS-DELIVER PDU in GSM 7-bit. */
    private static Intent sms(String sender, String body) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0);                                   // no SMSC
        pdu.write(0x04);                                // SMS-DELIVER
        byte[] address = pack(sender);
        // The length counts semi-octets of the packed septets. A 9-character sender is 63 bits,
        // which (9*7+3)/4 rounds up to 16.
        pdu.write((sender.length() * 7 + 3) / 4);       // address length in semi-octets
        pdu.write(0xD0);                                // alphanumeric
        pdu.write(address, 0, address.length);
        pdu.write(0);                                   // protocol
        pdu.write(0);                                   // GSM 7-bit
        pdu.write(new byte[] {0x52, 0x21, 0x71, 0x21, 0x43, 0x00, 0x00}, 0, 7);
        // With GSM 7-bit, the user data length counts characters (septets), not bytes.
        pdu.write(body.length());
        byte[] text = pack(body);
        pdu.write(text, 0, text.length);
        Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
        // The pdus extra holds one PDU per message part, and the format names the 3GPP encoding
        // for the platform's parser.
        intent.putExtra("pdus", new Object[] {pdu.toByteArray()});
        intent.putExtra("format", "3gpp");
        return intent;
    }

    /** Packs ASCII letters, digits and plain punctuation (the same codes in GSM 7-bit) into septets. */
    private static byte[] pack(String text) {
        // ceil(7n/8) bytes: 9 characters fill 63 bits, which needs 8 bytes.
        byte[] packed = new byte[(text.length() * 7 + 7) / 8];
        for (int i = 0; i < text.length(); i++) {
            // bit is where character i starts in the packed stream; the mask keeps its 7 bits.
            int bit = i * 7, c = text.charAt(i) & 0x7f;
            // The character's low bits go into the current byte above the offset, and the byte
            // cast drops what spills over.
            packed[bit / 8] |= (byte) (c << (bit % 8));
            // At offset 0 or 1 all 7 bits fit in this byte; otherwise the high bits spill into the
            // next one. For 'A' (0x41) at index 1, bit is 7, so its lowest bit lands at the top of
            // byte 0 and 0x41 >> 1 goes into byte 1.
            if (bit % 8 > 1) {
                packed[bit / 8 + 1] |= (byte) (c >> (8 - bit % 8));
            }
        }
        return packed;
    }

    /**
     * Pops started activities until it finds a NotificationActivity, consuming the others; gives
     * null when there is none.
     */
    private static Intent nextNotificationScreen() {
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(NotificationActivity.class.getName())) {
                return intent;
            }
        }
        return null;
    }

    @Test
    public void newParselSmsIsStoredPlayedAndShown() throws Exception {
        LoginTest.logIn("ravi@parsel.in", "ravi123");
        // Registered after login, so the players list holds only the players made from here on.
        withSounds();
        String body = "New Parsel assigned: SID1001. Pick up from Koramangala.";
        app().sendBroadcast(sms("AX-PARSEL", body));
        idleFor(0);

        // The id 1001 is taken from "SID1001" in the body.
        assertEquals(1001, PreferenceManager.getDefaultSharedPreferences(app()).getLong("The shipment has been turned away", 0));
        assertEquals(R.raw.pebbles, players.get(0).getSourceResId());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        Intent shown = nextNotificationScreen();
        // The new-parcel screen is started with request code 15, while the cancellation test
        // expects 18.
        assertEquals(15, shown.getIntExtra("requestCode", 0));

        NotificationActivity screen = (NotificationActivity) start(shown);
        assertEquals("New Parsel", ((TextView) screen.findViewById(R.id.txtNotificationTitle)).getText().toString());
        assertEquals(body, ((TextView) screen.findViewById(R.id.txtNotificationMsg)).getText().toString());
        screen.findViewById(R.id.btnNotificationOk).performClick();
        // Tapping OK must finish the screen.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void cancellationSmsIsShownOnceForADriverAndOtherSendersAreIgnored() throws Exception {
        withSounds();
        Intent cancelled = sms("BZ-PARSEL", "Shipment Cancelled: SID1002 by the shipper.");
        app().sendBroadcast(cancelled);
        idleFor(0);
        // Before login the same SMS plays no sound.
        assertTrue(players.isEmpty());
        LoginTest.logIn("ravi@parsel.in", "ravi123");
        app().sendBroadcast(cancelled);
        idleFor(0);
        // After login the id from "SID1002" is stored and the cancellation screen is started.
        assertEquals(1002, PreferenceManager.getDefaultSharedPreferences(app()).getLong("cancelled", 0));
        Intent shown = nextNotificationScreen();
        assertEquals(18, shown.getIntExtra("requestCode", 0));
        NotificationActivity screen = (NotificationActivity) start(shown);
        assertEquals("Shipment Cancelled", ((TextView) screen.findViewById(R.id.txtNotificationTitle)).getText().toString());

        // A repeat of the same cancellation and the two other senders' messages must start no
        // screen, and no further sound may play.
        app().sendBroadcast(cancelled);
        app().sendBroadcast(sms("AX-OTHERS", "New Parsel assigned: SID1003."));
        app().sendBroadcast(sms("PARSEL", "New Parsel assigned: SID1004."));
        idleFor(0);
        assertNull(nextNotificationScreen());
        assertEquals(1, players.size());
    }

    @Test
    public void amazonSmsNotifiesWithItsSoundAndOpensTheMainScreen() throws Exception {
        LoginTest.logIn("ravi@parsel.in", "ravi123");
        // Drains the activities the login started, so the next one read comes from the SMS.
        while (shadowOf(app()).getNextStartedActivity() != null) { }
        app().sendBroadcast(sms("AX-PARSEL", "Amazon Shipments Dated: 17-12 are assigned to you."));
        idleFor(0);

        Notification posted = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        assertEquals("You got new orders to complete!", shadowOf(posted).getContentText());
        // The notification's sound is the raw resource addressed by its id.
        assertEquals("android.resource://in.parsel.pvr/" + R.raw.sms_notify, String.valueOf(posted.sound));
        assertEquals(LaunchActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        Intent[] opened = shadowOf(posted.contentIntent).getSavedIntents();
        // The tap intent's last saved intent is the activity opened on top, which must be
        // LaunchActivity.
        assertEquals(LaunchActivity.class.getName(), opened[opened.length - 1].getComponent().getClassName());
    }

    @Test
    public void lostConnectionShowsTheNetworkAlert() throws Exception {
        LoginTest.logIn("ravi@parsel.in", "ravi123");
        // Drains the activities the login started, so the next one read comes from the broadcast.
        while (shadowOf(app()).getNextStartedActivity() != null) { }
        // The network is cleared before the broadcast so the receiver finds no connection.
        setNetwork(false);
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idleFor(0);
        assertEquals(INetworkAlertActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
    }
}
