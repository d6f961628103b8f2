/*
 * Menu entry that places a building of its type on a floor-0 cell, or, for type 0, demolishes one
 * for a flat 10$. The static currentInfo is shared by draw, apply and getHint. draw sets it for
 * the item drawn last, getHint prices that item, and apply clears it afterwards.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ShopItem extends MenuItem {
    private byte type;
    private static Building currentInfo;

    public ShopItem(String text, byte type) {
        super(text);
        this.type = type;
    }

    /**
     * Demolition skips empty cells and building type 25, and charges only when setBuilding(null)
     * reports success. Building charges the cost of the placed building.
     */
    public final void apply(MapCell cell) {
        if (cell.floor != 0) {
            return;
        }
        if (this.type == 0 && Game.money >= 10) {
            if (cell.building != null && cell.building.type != 25) {
                if (cell.setBuilding(null)) {
                    cell.zone = 0;
                    Game.money -= 10;
                }
            }
        } else {
            currentInfo = Building.create(this.type);
            if (currentInfo.cost <= Game.money && cell.setBuilding(currentInfo)) {
                Game.money -= cell.building.cost;
                GameCanvas2.needsRedraw = true;
            }
            currentInfo = null;
        }
    }

    public final void activate() {
        // Cursor frame 1 for building, 3 for demolition.
        GameCanvas2.cursorFrame = (byte) (this.type > 0 ? 1 : 3);
    }

    public final String getHint() {
        // Null means the demolish item was drawn last or apply has just run, so the flat
        // demolition price is shown.
        if (currentInfo == null) {
            return "10$";
        }
        StringBuffer sb = new StringBuffer();
        sb.append(String.valueOf(currentInfo.cost));
        sb.append('$');
        return sb.toString();
    }

    public final void draw(Graphics g, int px, int py) {
        if (this.type > 0) {
            currentInfo = Building.create(this.type);
            currentInfo.drawSprite(g, px, py);
        } else {
            currentInfo = null;
            g.drawImage(GameCanvas2.cursorImage, px, py - 18, Graphics.VCENTER|Graphics.HCENTER);
        }
    }
}
