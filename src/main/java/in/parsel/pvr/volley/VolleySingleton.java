/*
 * Creates one started RequestQueue on first use and hands it out. Every request's URL passes
 * through PVRUtil.toServerUrl just before it is sent.
 */
package in.parsel.pvr.volley;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;

import in.parsel.pvr.core.PVRApplication;
import in.parsel.pvr.utils.PVRUtil;

/**
 * The one Volley queue of the app. Its URLs go to the server the pvr.server setting names.
 */
public class VolleySingleton {

    private static VolleySingleton instance;

    private final RequestQueue requestQueue;

    private VolleySingleton() {
        // NoCache keeps no responses, so each request goes to the network.
        requestQueue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack(new HurlStack.UrlRewriter() {
            @Override
            public String rewriteUrl(String originalUrl) {
                // Runs for each request, so a change to the pvr.server setting applies to the next
                // request without a new queue.
                return PVRUtil.toServerUrl(originalUrl);
            }
        })));
        // Started here so callers can add requests as soon as they get the queue.
        requestQueue.start();
    }

    /**
     * synchronized so two threads calling at once cannot build two queues.
     */
    public static synchronized VolleySingleton getInstance() {
        if (instance == null) {
            instance = new VolleySingleton();
        }
        return instance;
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }
}
