/*
 * Callback that receives a task string when a navigate button is clicked.
 */
package in.parsel.pvr.api;

public interface NavigateButtonListener {
	public void OnNavigateButtonClicked(String task);
}
