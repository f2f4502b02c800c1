/*
 * Starts the app by storing the application context in a static field and loading Avenir typefaces
 * from assets. It then installs a default uncaught-exception handler and registers a connectivity
 * receiver. Static helpers give other classes the context, the typefaces, a visibility flag and
 * the version code. The cache's data source depends on that context, so anything using
 * getAppContext before onCreate sees null. Instance fields hold the current activity, fragment and
 * progress flag that screens set through the setters.
 */
package in.parsel.pvr.core;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Typeface;
import android.net.ConnectivityManager;

import androidx.multidex.MultiDex;

import in.parsel.pvr.constants.Font;
import in.parsel.pvr.receivers.NetworkChangeReceiver;
import in.parsel.pvr.ui.BaseActivity;
import in.parsel.pvr.ui.BaseAppCompactActivity;
import in.parsel.pvr.ui.BaseFragment;
import in.parsel.pvr.ui.BaseFragmentActivity;
import in.parsel.pvr.utils.ParselUncaughtExceptionHandler;

public class PVRApplication extends Application {
	public static boolean active = false;

	private BaseFragment fragment;

	private BaseActivity activity;

	private BaseAppCompactActivity appCompactActivity;

	private BaseFragmentActivity fragmentActivity;

	private static Context context;

	private boolean isFragmentActivity;

	private boolean showProgress;

	/**
	 * Set by activityResumed and cleared by activityPaused.
	 */
	private static boolean activityVisible;

	private static Typeface helveticaLight;
	private static Typeface helveticaBold;
	private static Typeface gothamBook;

	private static Typeface avenirBlack;
	private static Typeface avenirBook;
	private static Typeface avenirMedium;

	public static boolean isActivityVisible() {
		return activityVisible;
	}

	public static void activityResumed() {
		activityVisible = true;
	}

	public static void activityPaused() {
		activityVisible = false;
	}

	public static Context getAppContext() {
		return PVRApplication.context;
	}

	/**
	 * Several styles share one face: HELVETICA_LIGHT, GOTHAM_BOOK, AVENIR_BOOK and every unlisted
	 * style such as NEWS give avenirBook. Results are null before initFont runs, and a null style
	 * throws from the switch.
	 */
	public static Typeface getTypeFace(Font fontStyle) {

		switch (fontStyle) {
			case HELVETICA_LIGHT:
				return avenirBook;

			case HELVETICA_BOLD:
				return avenirBlack;

			case GOTHAM_BOOK:
				return avenirBook;

			case AVENIR_BLACK:
				return avenirBlack;

			case AVENIR_BOOK:
				return avenirBook;

			case AVENIR_MEDIUM:
				return avenirMedium;

			default:
				return avenirBook;
		}
	}

	/**
	 * Called when the application is starting, before any other application objects have been created. Overriding this method is totally optional!
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		this.initApp();
	}

	/**
	 * Initializing common practices
	 */
	private void initApp() {
		// Stored first so the handler, the receiver and later callers can use getAppContext.
		PVRApplication.context = getApplicationContext();
		this.initFont();
		Thread.setDefaultUncaughtExceptionHandler(new ParselUncaughtExceptionHandler(this));
		// Connectivity changes reach only receivers registered at run time, for as long as the app runs.
		registerReceiver(new NetworkChangeReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	/**
	 * Typeface.createFromAsset throws if a font file is missing from assets, which stops app
	 * startup.
	 */
	private void initFont() {
		PVRApplication.helveticaLight = Typeface.createFromAsset(getAssets(), "fonts/AvenirLTStd-Book.otf");
		PVRApplication.helveticaBold = Typeface.createFromAsset(getAssets(), "fonts/AvenirLTStd-Medium.otf");
		PVRApplication.gothamBook = Typeface.createFromAsset(getAssets(), "fonts/AvenirLTStd-Book.otf");

		PVRApplication.avenirBook = Typeface.createFromAsset(getAssets(), "fonts/AvenirLTStd-Book.otf");
		PVRApplication.avenirMedium = Typeface.createFromAsset(getAssets(), "fonts/AvenirLTStd-Medium.otf");
		PVRApplication.avenirBlack = Typeface.createFromAsset(getAssets(), "fonts/AvenirLTStd-Black.otf");

	}

	public BaseActivity getCurrentActivity() {
		return activity;
	}

	/**
	 * Only this overload sets isFragmentActivity to true; the other setters clear it but leave the
	 * other activity references in place.
	 */
	public void setCurrentActivity(BaseFragmentActivity activity) {
		this.fragmentActivity = activity;
		isFragmentActivity = true;
	}

	public BaseAppCompactActivity getCurrentAppCompactActivity() {
		return appCompactActivity;
	}

	public void setCurrentAppCompactActivity(BaseAppCompactActivity activity) {
		this.appCompactActivity = activity;
		isFragmentActivity = false;
	}

	public BaseFragmentActivity getCurrentFragmentActivity() {
		return fragmentActivity;
	}

	public void setCurrentActivity(BaseActivity activity) {
		this.activity = activity;
		isFragmentActivity = false;
	}

	public void setCurrentFragment(BaseFragment fragment) {
		this.fragment = fragment;
	}

	public BaseFragment getFragment() {
		return fragment;
	}

	public boolean getShowProgress() {
		return showProgress;
	}

	public void setShowProgress(boolean showProgress) {
		this.showProgress = showProgress;
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Installed before onCreate so classes in secondary dex files can load during startup.
		MultiDex.install(this);
	}
	
	/**
	 * Returns the manifest versionCode, or 0 if the lookup throws, including when the context is
	 * still null.
	 */
	public static int getVersion() {
		PackageInfo pinfo;
		try {
			pinfo = getAppContext().getPackageManager().getPackageInfo(getAppContext().getPackageName(), 0);
			return pinfo.versionCode;
		} catch (Exception e) {
			return 0;
		}
	}
}
