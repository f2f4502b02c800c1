/*
 * Callback that receives an int upload progress value.
 */
package in.parsel.pvr.core;

public interface ParselUploadListener {

	public void updateUploadProgress(int progress);

}
