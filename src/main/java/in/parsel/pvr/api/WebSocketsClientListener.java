/*
 * Callback with no arguments, signalled when a web socket connection closes.
 */
package in.parsel.pvr.api;

public interface WebSocketsClientListener {

     void onConnectionClosed();
}
