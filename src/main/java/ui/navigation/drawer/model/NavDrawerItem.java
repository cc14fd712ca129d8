package ui.navigation.drawer.model;

/**
 * One row of the navigation drawer: its label and icon.
 */
public class NavDrawerItem {

    private String title;
    /**
     * A drawable resource id, passed to setImageResource by the drawer adapter.
     */
    private int icon;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }
}
