/*
 * Turns the REJECT, ATTEMPT and DROP buttons of an ongoing shipment notification into status
 * changes in the QuantumWidget job cache, then redraws the notification for the next pending job.
 * Each button sends a DROP, TURN or END broadcast carrying "pack_count". onReceive maps that
 * action to a type (3, 2 or 1) and calls updateQuantumCache on the head of the pending-job list.
 * updateQuantumCache serialises the changed job through getUpdatedSJ and writes it back. When the
 * write takes effect, notifyTheShipment rebuilds the notification with the same three actions, or
 * cancels it once no jobs are pending.
 */
package in.parsel.pvr.receivers;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationCompat;

import in.parsel.pvr.R;
import in.parsel.pvr.cache.QuantumWidget;
import in.parsel.pvr.core.PVRApplication;
import in.parsel.pvr.model.ShipmentStatus;
import in.parsel.pvr.model.ShipmentTag;
import in.parsel.pvr.model.ShipperJob;
import in.parsel.pvr.model.input.UpdateShipmentStateInput;
import in.parsel.pvr.ui.activities.LaunchActivity;
import in.parsel.pvr.utils.DateUtil;
import in.parsel.pvr.utils.ModelUtil;
import in.parsel.pvr.utils.PVRUtil;

import java.util.HashMap;
import java.util.Map;

public class QuantumReceiver extends BroadcastReceiver {

    /**
     * Set on every onReceive so that notifyTheShipment can start LaunchActivity once the last
     * pending job is handled.
     */
    private Context context;
    /**
     * Action code of the last broadcast (1 END, 2 TURN, 3 DROP) and the "pack_count" extra it
     * carried, which defaults to 0 when missing.
     */
    private int type, packCount;

    @Override
    public void onReceive(Context context, Intent intent) {

        this.context = context;
        try {
            String action = intent.getAction();
            if ("DROP".equals(action)) {
                // Reject the current shipment
                type = 3;
                // If no jobs are pending, get(0) throws IndexOutOfBoundsException, which the outer
                // catch logs, so nothing changes. Only END checks the list size first.
                packCount = intent.getExtras().getInt("pack_count", 0);

                long pjId = QuantumWidget.getInstance().getPendingJobIds().get(0);

                updateQuantumCache(type, null, pjId, packCount);

            } else if ("END".equals(action)) {
                // Complete the current shipment as prepaid
                type = 1;
                packCount = intent.getExtras().getInt("pack_count", 0);
                if (QuantumWidget.getInstance().getPendingJobIds().size() >= 1) {
                    long pjId = QuantumWidget.getInstance().getPendingJobIds().get(0);
                    // END alone passes a payment type, and getUpdatedSJ stores it as the shipment
                    // tag's payment type.
                    updateQuantumCache(type, "Prepaid", pjId, packCount);
                }
            } else if ("TURN".equals(action)) {

                // Mark the current shipment as turned away
                type = 2;
                packCount = intent.getExtras().getInt("pack_count", 0);
                long pjId = QuantumWidget.getInstance().getPendingJobIds().get(0);
                updateQuantumCache(type, null, pjId, packCount);
            }
        }catch (Exception e){
            // Any failure, such as missing extras or an empty pending list, is only logged and the
            // broadcast is dropped.
            e.printStackTrace();
        }
    }

    private void updateQuantumCache(int type, String paymentType, long pendingJobId, int packCount) {
        try {
            ShipperJob prevJob = null;
            // The first completed entry supplies the trip start for the current job. A job whose
            // status flow is still "ST" has not finished, so it is discarded and no start time or
            // location is chained.
            if (QuantumWidget.getInstance().getPreviousCompletedJobs().size() > 0) {
                Map.Entry<String, String> prev = QuantumWidget.getInstance().getPreviousCompletedJobs().entrySet().iterator().next();
                prevJob = ModelUtil.deserialize(prev.getValue(), ShipperJob.class);
                if (prevJob.getStatus() != null && prevJob.getStatus().getFlow().equalsIgnoreCase("ST")) {
                    prevJob = null;
                }
            }
            QuantumWidget.getInstance().getPreviousJob(pendingJobId);
            QuantumWidget.getInstance().getNextJob(pendingJobId);
            ShipperJob cSJ = null;
            if (QuantumWidget.getInstance().getPendingJobIds().size() > 0) {
                // Only the first entry of the pending-job map is read. If the list is empty, cSJ
                // stays null and getUpdatedSJ throws, which the catch below logs.
                for (Map.Entry<Long, String> pd : QuantumWidget.getInstance().getPendingJob(pendingJobId).entrySet()) {
                    cSJ = ModelUtil.deserialize(pd.getValue(), ShipperJob.class);
                    break;
                }
            }
            String jsonData = getUpdatedSJ(type, paymentType, cSJ, prevJob);
            // Only a positive update count refreshes the notification, so a write that changes
            // nothing leaves the current notification in place.
            long updateCount = QuantumWidget.getInstance().updateJob(pendingJobId, jsonData, type);
            if (updateCount > 0) {
                if (QuantumWidget.getInstance().getPendingJobIds().size() >= 1) {
                    long pjId = QuantumWidget.getInstance().getPendingJobIds().get(0);
                    // The pending list is read again after the update, so its head is now the next
                    // job. For example, pack_count 3 with two jobs still pending notifies the new
                    // head.
                    notifyTheShipment(pjId, packCount - 1);
                } else {
                    notifyTheShipment(0, packCount);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private String getDropPackageInputJSON(int type, long sid) {
        UpdateShipmentStateInput input = new UpdateShipmentStateInput();
        input.setShipmentId(sid);
        input.setPackets(1);
        input.setCtState("ST");
        if (type == 1) {
            input.setNextState("DP");
        } else if(type == 4){
            input.setNextState("ET");
        }
        else if(type == 2){
            input.setNextState("TA");
        }
        ShipperJob psj = null;
        HashMap<String, String> mp = new HashMap<>();
        mp.put("AMOUNT_COLLECTED", String.valueOf(0));
        for (Map.Entry<Long, String> pd : QuantumWidget.getInstance().getPendingJob(sid).entrySet()) {
            psj = ModelUtil.deserialize(pd.getValue(), ShipperJob.class);
            if (psj != null) {
                if (!PVRUtil.isEmptyString(psj.getShipment().getGrpId())) {
                    input.setGrpId(psj.getShipment().getGrpId());
                    input.setShipmentId(psj.getShipment().getShipmentId());
                } else {
                    if (psj.getShipment().getShipmentId() > 0) {
                        input.setShipmentId(psj.getShipment().getShipmentId());
                    }
                }
            }
        }
        int miniutes = PVRUtil.getMinuteDifference(psj.getShipment().getCreatedDate());
        mp.put("TRAVEL_TIME", miniutes + "");
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(PVRApplication.getAppContext());
        double lat = Double.longBitsToDouble(settings.getLong("lat", 0));
        double lng = Double.longBitsToDouble(settings.getLong("lng", 0));
        mp.put("COMPLETED_LOCATION", lat + "," + lng);
        input.setValues(mp);
        return ModelUtil.serialize(input);
    }


    /**
     * Edits the job in place and returns its JSON. Its workflow values get travel minutes since
     * creation, the same current timestamp for completion and trip end, and the stored location.
     * Its status gets a flow and completed code chosen by type.
     */
    private String getUpdatedSJ(int type, String paymentMode, ShipperJob csj, ShipperJob prevSj) {
        Map<String, String> mp = csj.getShipment().getWfDetails().getWfValues();
        int miniutes = PVRUtil.getMinuteDifference(csj.getShipment().getCreatedDate());
        mp.put("TRAVEL_TIME", miniutes + "");
        mp.put("COMPLETED_TIME", DateUtil.getCurrentDateWithTime());
        mp.put("END_TRIP_TIME", DateUtil.getCurrentDateWithTime());

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(PVRApplication.getAppContext());
        // The coordinates are stored as the raw long bits of a double, so they are converted back.
        // A missing key gives 0 bits, which is 0.0, so the location becomes "0.0,0.0".
        double lat = Double.longBitsToDouble(settings.getLong("lat", 0));
        double lng = Double.longBitsToDouble(settings.getLong("lng", 0));

        mp.put("COMPLETED_LOCATION", lat + "," + lng);
        // Chains trips: this job's start time and place are the previous job's END_TRIP_TIME and
        // COMPLETED_LOCATION.
        if (prevSj != null) {
            mp.put("START_TRIP_TIME", prevSj.getShipment().getWfDetails().getWfValues().get("END_TRIP_TIME"));
            mp.put("START_LOCATION", prevSj.getShipment().getWfDetails().getWfValues().get("COMPLETED_LOCATION"));
        }
        String statusFlow = null;
        int status = 0;
        // A type outside 1 to 3 leaves the completed code at 0 and the flow null. For example,
        // type 2 gives completed -1 with flow "ST-TA".
        switch (type) {
            case 1:
                status = 1;
                statusFlow = "ST-ET";
                if (csj.getShipment().getTag() != null) {
                    csj.getShipment().getTag().setPaymentType(paymentMode);
                } else {
                    ShipmentTag tg = new ShipmentTag();
                    tg.setPaymentType(paymentMode);
                    csj.getShipment().setTag(tg);
                }
                break;
            case 2:
                status = -1;
                statusFlow = "ST-TA";
                break;
            case 3:
                status = -2;
                statusFlow = "ST-RJ";
                break;
        }
        // Expired and cancelled are reset to 0 in both branches, so the job leaves in exactly one
        // final state.
        if (csj.getStatus() != null) {
            csj.getStatus().setFlow(statusFlow);
            csj.getStatus().setCompleted(status);
            csj.getStatus().setExpired(0);
            csj.getStatus().setCancelled(0);
        } else {
            ShipmentStatus sst = new ShipmentStatus();
            sst.setFlow(statusFlow);
            sst.setCompleted(status);
            sst.setExpired(0);
            sst.setCancelled(0);
            csj.setStatus(sst);
        }
        return ModelUtil.serialize(csj);
    }

    /**
     * Rebuilds the ongoing notification from the size of the pending list alone. With no pending
     * jobs, it cancels the notification and reopens LaunchActivity as a fresh task. Otherwise it
     * reposts the notification with three actions for the shown shipment id. In either case it
     * broadcasts WIDGET with the pending count.
     */
    private void notifyTheShipment(long sid, int packCount) {
        NotificationManager mgr = (NotificationManager) PVRApplication.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
        Intent result = new Intent(PVRApplication.getAppContext(), LaunchActivity.class);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(PVRApplication.getAppContext());
        stackBuilder.addParentStack(LaunchActivity.class);
        stackBuilder.addNextIntent(result);
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        int packs = 0;
        if (QuantumWidget.getInstance().getPendingJobIds() != null && QuantumWidget.getInstance().getPendingJobIds().size() > 0) {
            packs = QuantumWidget.getInstance().getPendingJobIds().size();
        }
        NotificationCompat.Builder b = new NotificationCompat.Builder(PVRApplication.getAppContext())
                .setSmallIcon(R.drawable.userloc)
                .setContentTitle("Quantum")
                .setContentText("Shipment Id :" + sid + " Packet :" + packs)
                .setDefaults(Notification.DEFAULT_ALL)
                .setOngoing(true)
                .setPriority(Notification.PRIORITY_HIGH);
        b.setContentIntent(resultPendingIntent);
        int quantumNotifID = 299910;
        // No pending jobs remain, so the ongoing notification is removed and the app is restarted
        // on a cleared task.
        if (QuantumWidget.getInstance().getPendingJobIds().size() < 1) {
            mgr.cancel(quantumNotifID);
            Intent dialogIntent = new Intent(context.getApplicationContext(), LaunchActivity.class);
            dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(dialogIntent);
        } else {
            if (packs >= 1) {
                // Each of the three action intents carries the current pending count as
                // "pack_count", which onReceive reads back when a button is pressed.
                Bundle bn = new Bundle();
                bn.putInt("pack_count", packs);

                Intent intent = new Intent();
                intent.putExtras(bn);
                intent.setAction("DROP");
                // Setting the package keeps these broadcasts inside this app, where onReceive
                // tells the buttons apart by action.
                intent.setPackage(PVRApplication.getAppContext().getPackageName());
                PendingIntent dropPI = PendingIntent.getBroadcast(PVRApplication.getAppContext(), 12345, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                b.addAction(R.drawable.clock, "REJECT", dropPI);

                Intent intent1 = new Intent();
                intent1.putExtras(bn);
                intent1.setAction("TURN");
                intent1.setPackage(PVRApplication.getAppContext().getPackageName());
                PendingIntent turnDrop = PendingIntent.getBroadcast(PVRApplication.getAppContext(), 13345, intent1, PendingIntent.FLAG_UPDATE_CURRENT);
                NotificationCompat.Action action2 = new NotificationCompat.Action.Builder(R.drawable.clock, "ATTEMPT", turnDrop).build();
                b.addAction(action2);
                Intent intent2 = new Intent();
                intent2.putExtras(bn);
                intent2.setAction("END");
                intent2.setPackage(PVRApplication.getAppContext().getPackageName());
                PendingIntent end = PendingIntent.getBroadcast(PVRApplication.getAppContext(), 12334, intent2, PendingIntent.FLAG_UPDATE_CURRENT);
                b.addAction(R.drawable.info, "DROP", end);
                // Reusing one notification id replaces the previous notification rather than
                // stacking a new one.
                mgr.notify(quantumNotifID, b.build());
            } else {
                mgr.cancel(quantumNotifID);
            }
        }
        // Sent on every call, including when the list is empty, so the receiver of WIDGET always
        // gets the latest count, possibly 0.
        Intent ii = new Intent("WIDGET");
        ii.putExtra("pack_count", packs);
        PVRApplication.getAppContext().sendBroadcast(ii);
    }
}
