/*
 * Watches incoming SMS from senders whose hyphenated address ends in "PARSEL" and reacts to three
 * kinds of message body. A new assignment or a cancellation plays a sound and opens
 * NotificationActivity. A batch of new orders posts a notification and reopens LaunchActivity.
 * Shipment ids already handled are remembered in shared preferences, so a repeated message for the
 * same shipment is ignored.
 */
package in.parsel.pvr.receivers;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.SmsMessage;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import in.parsel.pvr.R;
import in.parsel.pvr.core.PVRApplication;
import in.parsel.pvr.ui.activities.LaunchActivity;
import in.parsel.pvr.ui.activities.NotificationActivity;
import in.parsel.pvr.utils.PVRUtil;

public class SmsIntentReceiver extends BroadcastReceiver {

    private Context context;

    @Override
    public void onReceive(Context cxt, Intent intent) {

        this.context = cxt;
        // Nothing is processed unless a user is stored in preferences.
        if(PVRUtil.getUserFromPrefs()==null){
            return;
        }

        boolean isParsel = false;

        if (!intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")) {
            return;
        }
        try {
            SmsMessage[] receivedSms = getMessagesFromIntent(intent);

            String addMessage = "";

            for (int i = 0; i < receivedSms.length; i++) {
                String address = receivedSms[i].getOriginatingAddress();
                // The first address without a hyphen stops the loop, so later parts are not
                // examined. For example, "AB-PARSEL" splits to "PARSEL" and its body is added.
                if (!address.contains("-")) {
                    break;
                }
                String namePart = address.split("-")[1];

                if (namePart.equalsIgnoreCase("PARSEL")) {
                    addMessage+=receivedSms[i].getDisplayMessageBody();
                    isParsel = true;
                }
            }
            if(!isParsel){
                return;
            }
            if(PVRUtil.isEmptyString(addMessage)){
                return;
            }
            String msgBody = addMessage;
            if (msgBody.contains("New Parsel assigned:")) {
                // The preference under this key holds the id of the last assignment shown. An SMS
                // for that same id returns early, so one assignment opens the screen only once.
                long sid = PVRUtil.getShimentIdPrefs(PVRApplication.getAppContext(), "The shipment has been turned away");
                long pSId = getSidFromSMS(msgBody);
                if(sid==pSId){
                    return;
                }
                setCallDeactivateActivity(cxt, msgBody, 15, pSId);
            }else if(msgBody.contains("Amazon Shipments Dated:")){
                createAndGenerateNotifcation(cxt);
            }else  if(msgBody.contains("Shipment Cancelled:")){
                // Cancellations use their own "cancelled" key for the same repeat check.
                long sid = PVRUtil.getShimentIdPrefs(PVRApplication.getAppContext(), "cancelled");
                long pSId = getSidFromSMS(msgBody);
                if(sid==pSId){
                    return;
                }
                setCallDeactivateActivity(cxt, msgBody , 18, pSId);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void createAndGenerateNotifcation(Context ck){
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(ck)
                        .setSmallIcon(R.drawable.userloc)
                        .setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL)
                        .setContentTitle("PARSEL")
                        .setContentText("You got new orders to complete!");
        mBuilder.setAutoCancel(true);
        try {
            Uri path = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.sms_notify);
            mBuilder.setSound(path);
        }catch (Exception e){
            e.printStackTrace();
        }

        Intent resultIntent = new Intent(ck, LaunchActivity.class);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(ck);
        stackBuilder.addParentStack(LaunchActivity.class);
        stackBuilder.addNextIntent(resultIntent);

        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(
                        0,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );
        mBuilder.setContentIntent(resultPendingIntent);
        NotificationManager mNotificationManager =
                (NotificationManager) ck.getSystemService(Context.NOTIFICATION_SERVICE);
        // Casting the current time in milliseconds to int gives each notification a fresh id, so a
        // new one does not replace earlier ones.
        int notifid = (int) System.currentTimeMillis();
        mNotificationManager.notify(notifid, mBuilder.build());
        Intent dialogIntent = new Intent(context.getApplicationContext(), LaunchActivity.class);
        dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(dialogIntent);
    }

    /**
     * Takes the first space-separated word that starts with "SID" and drops the prefix and dots.
     * For example, "SID4521." becomes 4521. With no such word, parsing the empty string throws
     * NumberFormatException, which onReceive catches.
     */
    private long getSidFromSMS(String sms) {
        String shipId = "";
        String shipparts = sms.toString();
        String[] smsArr = shipparts.split(" ");
        for (String s : smsArr) {
            if (s.startsWith("SID")) {
                shipId = s.substring(3).replace(".", "");
                break;
            }
        }
        return Long.parseLong(shipId);
    }

    /**
     * Code 15 marks a new assignment and 18 a cancellation. The code is passed as "requestCode",
     * sets the boolean extra, and chooses which preference key stores the shipment id.
     */
    private void setCallDeactivateActivity(Context context, String notificationXml, int code, long sid){


        Intent i = new Intent(context,NotificationActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle extras = new Bundle();
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(PVRApplication.getAppContext());
        SharedPreferences.Editor editor = settings.edit();
        MediaPlayer mp;

        if(code==15) {
            mp = MediaPlayer.create(context, R.raw.pebbles);
            extras.putBoolean("The shipment has been turned away", true);
            editor.putLong("The shipment has been turned away", sid);
        }else{
            mp = MediaPlayer.create(context, R.raw.pebbles);
            extras.putBoolean("The shipment has been turned away", false);
            editor.putLong("cancelled", sid);
        }
        // Releases the player once the sound ends, so each SMS gets its own player without holding
        // it after playback.
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                player.release();
            }
        });
        mp.start();
        extras.putBoolean("is_sms", true);
        extras.putString("notification_xml", notificationXml);
        i.putExtra("push", extras);
        i.putExtra("requestCode", code);
        // commit writes the id synchronously, so a repeat SMS arriving next already sees it in the
        // check in onReceive.
        editor.commit();
        context.startActivity(i);
    }

    /**
     * Turns each byte array in the "pdus" extra into an SmsMessage. On any failure it logs and
     * returns null, which then makes onReceive throw and log.
     */
    private SmsMessage[] getMessagesFromIntent(Intent intent) {

        SmsMessage retMsgs[] = null;
        Bundle bdl = intent.getExtras();
        try {
            Object pdus[] = (Object[]) bdl.get("pdus");
            retMsgs = new SmsMessage[pdus.length];
            for (int n = 0; n < pdus.length; n++) {
                byte[] byteData = (byte[]) pdus[n];
                retMsgs[n] = SmsMessage.createFromPdu(byteData);
            }
        } catch (Exception e) {
            Log.e("GetMessages", "fail", e);
        }
        return retMsgs;
    }
}
