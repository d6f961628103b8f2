/*
 * Menu entry whose only job is to carry a submenu, which getSubmenu returns instead of the base
 * class's null.
 */
package unnamed;

public final class ContentMenuItem extends MenuItem {
    private Menu content;

    public ContentMenuItem(String text, Menu m) {
        super(text);
        this.content = m;
    }

    public final Menu getSubmenu() {
        return this.content;
    }
}
