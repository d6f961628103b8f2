package unnamed;

public final class ContentMenuItem extends MenuItem {
    private Submenu content;

    public ContentMenuItem(String text, Submenu m) {
        super(text);
        this.content = m;
    }

    public final Submenu getSubmenu() {
        return this.content;
    }
}
