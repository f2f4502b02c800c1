/*
 * Turns a broadcast's "input" extra into a SocketInputRequest. When it is an SOS message, it
 * queues a POST of the message's inner input on the shared Volley queue. The sender gets nothing
 * back; success or failure only reaches the log under TAG.
 */
package in.parsel.pvr.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import in.parsel.pvr.core.GsonRequest;
import in.parsel.pvr.model.input.SocketInputRequest;
import in.parsel.pvr.model.output.SOSOutput;
import in.parsel.pvr.utils.ModelUtil;
import in.parsel.pvr.volley.VolleySingleton;

import java.util.HashMap;

/**
 * Receives the map home's SEND_SOS broadcast and posts an SOS message's (type 3) input, the
 * SOSInput JSON, to the backend's SOS endpoint.
 */
public class SOSReceiver extends BroadcastReceiver {

    private static final String TAG = "SOSReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        SocketInputRequest request = ModelUtil.deserialize(intent.getStringExtra("input"), SocketInputRequest.class);
        // Ends without sending anything when the extra yields no request or its type is anything
        // but 3; a type 2 message, for example, is dropped here.
        if (request == null || request.getType() != 3)
            return;
        // The body is request.getInput(), the inner input, not the whole SocketInputRequest, and
        // the header map is empty.
        VolleySingleton.getInstance().getRequestQueue().add(new GsonRequest<SOSOutput>("https://live.courier-service.example/pbb/drivr/sos",
                Request.Method.POST, SOSOutput.class, new HashMap<String, String>(), request.getInput(),
                new Response.Listener<SOSOutput>() {
                    @Override
                    public void onResponse(SOSOutput response) {
                        // Only the response code is read from SOSOutput.
                        Log.i(TAG, "SOS " + response.getResponseCode());
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.i(TAG, "SOS failed " + error.getMessage());
                    }
                }));
    }
}
