package in.parsel.pvr;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import in.parsel.pvr.cache.AmazonV2Widget;
import in.parsel.pvr.cache.AmazonWidget;
import in.parsel.pvr.cache.CarrierListCache;
import in.parsel.pvr.cache.DriverLogCache;
import in.parsel.pvr.cache.QuantumWidget;
import in.parsel.pvr.cache.TouchWidget;
import stub.StubServer;

/**
 * Base of the app's tests: a fresh stub backend per test on a free local port, the pvr.server
 * setting pointed at it, a Wi-Fi connection, and helpers to start screens the way the app does and
 * to wait for the server's answers on the main looper.
 */
public abstract class AppHost {

    protected StubServer stub;

    @Before
    public void startBackend() throws Exception {
        freshCaches();
        stub = StubServer.start();
        System.setProperty("pvr.server", stub.url());
        setNetwork(true);
    }

    @After
    public void stopBackend() {
        stub.stop();
    }

    /**
     * The cache singletons keep the database of the test that made them; dropped, they open this
     * test's own, as in a fresh process.
     */
    private static void freshCaches() throws Exception {
        for (Class<?> cache : new Class<?>[]{QuantumWidget.class, AmazonWidget.class, AmazonV2Widget.class,
                TouchWidget.class, DriverLogCache.class, CarrierListCache.class}) {
            for (Field field : cache.getDeclaredFields()) {
                if (field.getType() == cache) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Asks the stub backend directly, as the app would, for what it holds. */
    protected JsonObject ask(String path, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(stub.url() + path).openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        try (Reader reply = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reply).getAsJsonObject();
        }
    }

    /** Wi-Fi connected, or no network at all. */
    protected static void setNetwork(boolean connected) {
        ConnectivityManager manager = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** Runs the main looper until the condition holds, letting background calls finish. */
    protected static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Taps the row of LaunchActivity's drawer that shows the given title. */
    protected static void tapDrawerItem(Activity main, String title) {
        RecyclerView list = main.findViewById(R.id.drawerList);
        for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
            list.scrollToPosition(position);
            shadowOf(Looper.getMainLooper()).idle();
            View row = list.getLayoutManager().findViewByPosition(position);
            if (title.contentEquals(((TextView) row.findViewById(R.id.title)).getText())) {
                float x = row.getX() + row.getWidth() / 2f, y = row.getY() + row.getHeight() / 2f;
                long now = SystemClock.uptimeMillis();
                list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
                list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
                return;
            }
        }
        throw new AssertionError("no drawer item " + title);
    }

    /** The launcher activity of the manifest, started as Android starts the app. */
    protected static Activity startApp() throws Exception {
        Intent launch = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        return start(launch);
    }

    /** Builds, creates and resumes the activity an intent names. */
    @SuppressWarnings("unchecked")
    protected static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
        return controller.setup().get();
    }

    /**
     * Waits for the activity to start the given screen and returns that intent; screens started
     * on the way (such as the progress screen) are passed over.
     */
    protected static Intent nextStarted(Activity activity, Class<?> screen) {
        Intent[] next = new Intent[1];
        waitUntil(() -> {
            Intent intent;
            while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
                if (intent.getComponent() != null && intent.getComponent().getClassName().equals(screen.getName())) {
                    next[0] = intent;
                    return true;
                }
            }
            return false;
        });
        return next[0];
    }

    /** Follows the activity to the given screen it opens, and starts that screen. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T follow(Activity activity, Class<T> screen) throws Exception {
        return (T) start(nextStarted(activity, screen));
    }
}
