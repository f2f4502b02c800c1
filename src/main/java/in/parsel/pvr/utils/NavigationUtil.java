/*
 * Starts activities from the current Activity, passing the Bundle as the "navigation_info" extra
 * and the flag string as the intent action. The shorter overloads delegate to fuller ones with a
 * fixed choice: openActivity finishes the caller and clears the task, while openActivityForResult
 * keeps the caller.
 */
package in.parsel.pvr.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Navigation util class for screen transition
 */
public class NavigationUtil {


    /**
     * open new Activity
     *
     * @param currentActivity
     * @param activityTobeOpen
     * @param bundle
     * @param flag
     */
    public static void openActivity(Activity currentActivity, Class<?> activityTobeOpen, Bundle bundle, String flag) {
        // Passes true, so the caller is finished and the target starts in a cleared task.
        NavigationUtil.openActivity(currentActivity, activityTobeOpen, bundle, flag, true);
    }


    public static void openActivityForResult(Activity currentActivity, Intent intent, int result){
        NavigationUtil.openActivityForResult(currentActivity, intent, result, false);
    }

    public static void openActivityForResult(Activity currentActivity, Intent intent, int result, boolean cleanBackStack) {
        if (cleanBackStack) {
            // When cleanBackStack is true, the caller is finished before the launch and so leaves
            // the back stack.
            currentActivity.finish();
        }
        currentActivity.startActivityForResult(intent, result);
    }

    /**
     * open new Activity
     *
     * @param currentActivity
     * @param activityTobeOpen
     * @param shouldFinish     clean activity back stack
     * @param bundle
     */
    public static void openActivity(Activity currentActivity, Class<?> activityTobeOpen, Bundle bundle, String flag, boolean shouldFinish) {
        Intent i = new Intent(currentActivity, activityTobeOpen);
        i.putExtra("navigation_info", bundle);
        i.setAction(flag);
        if (shouldFinish) {
            // setFlags replaces any earlier flags; NEW_TASK with CLEAR_TASK clears the task's
            // existing activities so the target becomes its root, and finish() also removes the
            // caller.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            currentActivity.finish();
        }
        currentActivity.startActivity(i);
    }

    /**
     * @param currentActivity
     * @param activityTobeOpen
     * @param bundle
     */
    public static void openAsyncActivity(Activity currentActivity, Class<?> activityTobeOpen, Bundle bundle, String flag, boolean shouldFinish) {
        Intent i = new Intent(currentActivity, activityTobeOpen);
        i.putExtra("navigation_info", bundle);
        // When shouldFinish is true, this NEW_TASK flag is overwritten below by
        // NEW_TASK|CLEAR_TASK, because setFlags replaces flags rather than adding to them.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.setAction(flag);
        if (shouldFinish) {
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            currentActivity.finish();
        }
        currentActivity.startActivity(i);
    }







}
