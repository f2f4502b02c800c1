/*
 * Extends GroceryStore with two int counters, visited and favourite, stored as given with no range
 * checks.
 */
package in.parsel.pvr.model;

public class PickUpGroceryStore extends GroceryStore{

	private int visited;

	private int favourite;

	
	public int getVisited() {
		return visited;
	}

	public int getFavourite() {
		return favourite;
	}

	public void setVisited(int visited) {
		this.visited = visited;
	}

	public void setFavourite(int favourite) {
		this.favourite = favourite;
	}
	
	
}
