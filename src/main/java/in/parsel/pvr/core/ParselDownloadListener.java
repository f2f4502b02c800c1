/*
 * Callback that receives an int download progress value.
 */
package in.parsel.pvr.core;

public interface ParselDownloadListener {
	
	public void updateDownloadProgress(int progress);

}
