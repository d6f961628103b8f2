/*
 * Menu entry that places a zone building on an empty map cell and charges its cost. Its zone byte
 * both picks the building template through Building.create and sets how far up the icon is drawn.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BuildItem extends MenuItem {
    private byte zone;
    public static Image icon;
    private static Building info;

    public BuildItem(String name, byte zone) {
        super(name);
        this.zone = zone;
    }

    /**
     * Only a cell with no building, zone 0 and floor 0 is built on. If money is short, nothing
     * changes. The static info holds the template only for the length of the call.
     */
    public final void apply(MapCell cell) {
        if (cell.building == null && cell.zone == 0 && cell.floor == 0) {
            info = Building.create(this.zone);
            if (Game.money >= info.cost) {
                cell.setBuilding(info);
                cell.zone = this.zone;
                Game.money -= info.cost;
                GameCanvas2.needsRedraw = true;
                info = null;
            }
        }
    }

    public final void activate() {
        GameCanvas2.cursorFrame = 2;
    }

    public final String getHint() {
        return new StringBuffer().append(String.valueOf(Building.create(this.zone).cost)).append('$').toString();
    }

    public final void draw(Graphics g, int px, int py) {
        // The icon is raised 7 pixels per zone level, so zone 3 is drawn 3*7+1 = 22 pixels above
        // py.
        g.drawImage(icon, px, py - this.zone * 7 - 1, Graphics.TOP|Graphics.HCENTER);
    }
}
