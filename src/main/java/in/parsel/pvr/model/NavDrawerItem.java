package in.parsel.pvr.model;

/**
 * One row of the navigation drawer: its title and the drawable resource id of its icon.
 */
public class NavDrawerItem {

    private String title;
    private int image;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getImage() {
        return image;
    }

    public void setImage(int image) {
        this.image = image;
    }
}
