/*
 * Base class for menu entries: holds the label and the enabled flag. It gives empty or null
 * defaults for applying to a cell, activation, submenu, cost hint and icon drawing, which
 * subclasses override as needed.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class MenuItem {
    public String label;
    public boolean enabled = true;

    public MenuItem(String text) {
        this.label = text;
    }

    public void apply(MapCell cell) {
    }

    public void activate() {
    }

    public String getLabel() {
        return this.label;
    }

    public Menu getSubmenu() {
        return null;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public String getHint() {
        return null;
    }

    public void draw(Graphics g, int px, int py) {
    }
}
