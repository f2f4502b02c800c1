/*
 * Callback that passes the clicked PaysoNetwork item to the implementing listener.
 */
package in.parsel.pvr.api;

import in.parsel.pvr.model.PaysoNetwork;

public interface OnPaySoNetworkListener {
    void onPaysoItemClick(PaysoNetwork item);
}
