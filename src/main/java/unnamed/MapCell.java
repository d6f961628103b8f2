/*
 * Holds one map square's terrain level, zone, building and spreading statistics, and draws it as
 * an isometric tile or as a minimap dot. The constructor fixes the positions for both layouts from
 * column and row, and static flags choose the layout and the statistic overlay. reset links the
 * four neighbours from the board; updateFromNeighbours then averages their values and ticks the
 * building. save and load stream the fields in one fixed order, and setBuilding handles placing,
 * replacing and removing buildings.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MapCell {

    private static Image tileImage;
    private static Image lakeImage;

    /**
     * The value 21 draws buildings normally; 22, 23 and 24 make drawCell skip buildings and draw
     * crime, pollution or fire-risk bars.
     */
    public static byte overlayMode = 21;
    public static boolean compactLayout = false;

    public byte column;
    public byte row;

    public MapCell southNeighbour;
    public MapCell eastNeighbour;
    public MapCell northNeighbour;
    public MapCell westNeighbour;

    private static MapCell[] neighbourBuffer = new MapCell[4];

    public byte floor = 0;
    public Building building;

    public boolean selected;
    public byte zone = 0;

    public int crime = 0;
    public int pollution = 0;
    public int trash = 0;

    public int hospitalCoverage = 0;
    public int schoolCoverage = 0;
    public int stopCoverage = 0;
    public int stationCoverage = 0;

    private int lakeOffsetX;
    private int lakeOffsetY;
    private int compactX;
    private int compactY;
    /**
     * Static scratch coordinates that every drawCell or drawDot call overwrites.
     */
    private static int drawX;
    private static int drawY;
    private int isoX;
    private int isoY;

    public static final void loadImages() {
        tileImage = Game.loadImage("/icons/tile.png");
        lakeImage = Game.loadImage("/icons/lake.png");
        GameCanvas2.cursorImage = Game.loadImage("/icons/cursors.png");
        BuildItem.icon = tileImage;
    }

    /**
     * Isometric projection: column 2, row 5 gives isoX (5-2)*15 = 45 and isoY 7*7 = 49, and
     * compact values of 9 and 21.
     */
    public MapCell(int col, int row) {
        column = (byte)col;
        this.row = (byte)row;
        isoX = (row - col) * 15;
        compactX = (row - col) * 3;
        isoY = (col + row) * 7;
        compactY = (col + row) * 3;
    }

    /**
     * Raises pollution to maxLevel when it is lower; otherwise a negative maxLevel divides
     * pollution by its magnitude, so -2 halves it.
     */
    public final void capPollution(int maxLevel) {
        if (pollution < maxLevel) {
            pollution = maxLevel;
        } else if (maxLevel < 0) {
            pollution = pollution / -maxLevel;
        }
    }

    /**
     * A negative maxLevel replaces crime outright, and a larger one moves crime halfway toward it,
     * so crime 10 with maxLevel 30 becomes 20; a smaller one changes nothing.
     */
    public final void capCrime(int maxLevel) {
        if (maxLevel < 0) {
            crime = maxLevel;
        } else if (maxLevel > crime) {
            crime = (crime + maxLevel) / 2;
        }
    }

    public final String getBuildingName() {
        return building == null ? "Ничего" : building.getName();
    }

    public final String getBuildingDescription() {
        return building == null ? "Ничего" : building.getEfficiencyText();
    }

    public final int getScreenX() {
        return compactLayout ? compactX : isoX;
    }

    public final int getScreenY() {
        return compactLayout ? compactY : isoY;
    }

    public final int getFireRisk() {
        // Water cells and type 18 buildings score 0; otherwise the risk drops by one for every 10
        // trash, so trash 35 gives 10 - 3 = 7, and 100 or more gives 0.
        return floor > 0 || building != null && building.type == 18 ? 0 : (trash < 100 ? 10 - trash / 10 : 0);
    }

    public final int getCrimeLevel() {
        // Scales crime to 0..10 in fifths, so 23 gives 4 and anything over 50 gives 10; a type 17
        // building always reads 0.
        if (crime > 0) {
            if (building != null && building.type == 17)
                return 0;
            return crime > 50 ? 10 : crime / 5;
        }
        return 0;
    }

    public final int getPollutionLimit() {
        return building != null && building.category == 4 ? ((ProductionBuilding)building).pollutionLimit : 0;
    }

    public final int getPopulation() {
        if (building != null)
            return building.getWorkers();
        else
            return 0;
    }

    /**
     * The field order must match load exactly; a single 0 byte marks a cell with no building.
     */
    public final void save(DataOutputStream dos) throws IOException {
        dos.writeByte(zone);
        dos.writeByte(floor);
        dos.writeInt(pollution);
        dos.writeInt(crime);
        dos.writeInt(trash);
        dos.writeInt(hospitalCoverage);
        dos.writeInt(schoolCoverage);
        dos.writeInt(stopCoverage);
        dos.writeInt(stationCoverage);
        if (building == null)
            dos.writeByte((byte)0);
        else
            building.writeState(dos);
    }

    public final void reset() {
        selected = false;
        zone = 0;
        trash = pollution = crime = 0;
        floor = 0;
        if (building != null)
            building.clearLinks();
        building = null;
        // The board fills slots 0 to 3, which map here to west, east, south and north;
        // updateFromNeighbours reads all four without null checks.
        Game.board.neighbors(this, neighbourBuffer);
        northNeighbour = neighbourBuffer[3];
        eastNeighbour = neighbourBuffer[1];
        southNeighbour = neighbourBuffer[2];
        westNeighbour = neighbourBuffer[0];
    }

    /**
     * Null removes the current building and returns true, or returns false on an empty cell.
     * Otherwise the existing building's interactWith decides: a non-null result replaces the old
     * building after demolishing it, and null leaves the cell unchanged and returns false.
     */
    public final boolean setBuilding(Building b) {
        if (b == null) {
            if (building != null) {
                building.demolish();
                building = null;
                return true;
            }
        } else if (building != null) {
            b = building.interactWith(b);
            if (b != null)
                building.demolish();
        }

        if (b != null) {
            building = b;
            b.attachToCell(this);
            return true;
        } else {
            System.gc();
            return false;
        }
    }

    public final void load(DataInputStream dis) throws IOException {
        zone = dis.readByte();
        floor = dis.readByte();
        pollution = dis.readInt();
        crime = dis.readInt();
        trash = dis.readInt();
        hospitalCoverage = dis.readInt();
        schoolCoverage = dis.readInt();
        stopCoverage = dis.readInt();
        stationCoverage = dis.readInt();
        // A type above 0 rebuilds the building through Building.create before the building reads
        // its own state from the stream.
        byte type = dis.readByte();
        if (type > 0) {
            setBuilding(Building.create(type));
            building.readState(dis);
        }
        // Lake offsets are not saved, so setFloor recomputes them from the loaded floor.
        if (floor > 0)
            setFloor(floor);
    }

    public final void setFloor(byte b) {
        floor = b;
        // Even floors shift the lake sprite 15 left and odd floors 15 right, and each pair of
        // levels raises it 15 more: floor 3 gives +15 and 3/2*15+7 = 22.
        lakeOffsetX = floor % 2 == 0 ? -15 : 15;
        lakeOffsetY = floor / 2 * 15 + 7;
    }

    public final void drawCell(ClipPainter g) {
        drawX = getScreenX();
        drawY = getScreenY();
        // An enabled building draws itself; when the cell is selected, only the lower half of the
        // diamond outline is added.
        if (building != null && building.enabled && overlayMode == 21) {
            building.draw(g, drawX, drawY);
            if (selected) {
                g.graphics.setColor(16380559);
                g.graphics.drawLine(drawX + 15 - 2, drawY, drawX, drawY + 7 - 2);
                g.graphics.drawLine(drawX, drawY + 7 - 2, drawX - 15 + 2, drawY);
            }
            return;
        }
        // Limits drawing to the 30x14 box around the tile, so only that part of the larger image
        // shows.
        g.clipTo(drawX - 15, drawY - 7, 30, 14);
        if (floor == 0)
            g.drawTopCenter(tileImage, drawX, drawY - 7);
        else
            g.drawTopCenter(lakeImage, drawX + lakeOffsetX, drawY - lakeOffsetY);
        // Shifting the tile image up by zone*7 exposes a different 14-pixel band through the same
        // clip.
        if (zone != 0)
            g.drawTopCenter(tileImage, drawX, drawY - zone * 7);

        if (selected) {
            g.graphics.setColor(16380559);
            g.graphics.drawLine(drawX - 15 + 2, drawY, drawX, drawY - 7 + 2);
            g.graphics.drawLine(drawX, drawY - 7 + 2, drawX + 15 - 2, drawY);
            g.graphics.drawLine(drawX + 15 - 2, drawY, drawX, drawY + 7 - 2);
            g.graphics.drawLine(drawX, drawY + 7 - 2, drawX - 15 + 2, drawY);
        }

        if (overlayMode != 21) {
            int barHeight = 1;
            switch (overlayMode) {
                case 22: 
                    g.graphics.setColor(13427468);
                    barHeight += getCrimeLevel();
                    break;
                case 23: 
                    g.graphics.setColor(10461087);
                    barHeight += pollution / 50;
                    break;
                case 24: 
                    g.graphics.setColor(15208978);
                    barHeight += getFireRisk();
                    break;
            }
            // The tile clip is dropped so that a bar can rise above the tile. Bar height is 1 plus
            // the level, so crime level 4 gives 5 pixels and pollution 120 gives 1 + 2 = 3.
            g.restoreClip();
            g.graphics.fillRect(drawX - 1, drawY - barHeight, 4, barHeight);
            g.graphics.setColor(0);
            g.graphics.drawRect(drawX - 2, drawY - barHeight, 5, barHeight);
        }
    }

    public final void drawDot(Graphics g) {
        // A building supplies its own colour; otherwise the colour follows the zone, or the floor
        // when the zone is 0.
        if (building != null)
            g.setColor(building.getColor());
        else
            g.setColor(zone == 0 ? (floor == 0 ? 8742182 : 265870) : (zone == 7 ? 130835 : (zone == 3 ? 4863 : 13427468)));
        drawX = getScreenX();
        drawY = getScreenY();
        g.fillRect(drawX - 1, drawY - 1, 3, 3);
        g.drawLine(drawX - 2, drawY, drawX + 2, drawY);
        g.drawLine(drawX, drawY - 2, drawX, drawY + 2);
    }

    /**
     * Each statistic becomes the integer mean of the four neighbours' values, ignoring the cell's
     * own; neighbour pollution of 10, 20, 30 and 0 gives 15.
     */
    public final void updateFromNeighbours() {
        pollution = (northNeighbour.pollution + eastNeighbour.pollution + southNeighbour.pollution + westNeighbour.pollution) / 4;
        crime = (northNeighbour.crime + eastNeighbour.crime + southNeighbour.crime + westNeighbour.crime) / 4;
        trash = (northNeighbour.trash + eastNeighbour.trash + southNeighbour.trash + westNeighbour.trash) / 4;
        hospitalCoverage = (northNeighbour.hospitalCoverage + eastNeighbour.hospitalCoverage + southNeighbour.hospitalCoverage + westNeighbour.hospitalCoverage) / 4;
        schoolCoverage = (northNeighbour.schoolCoverage + eastNeighbour.schoolCoverage + southNeighbour.schoolCoverage + westNeighbour.schoolCoverage) / 4;
        stopCoverage = (northNeighbour.stopCoverage + eastNeighbour.stopCoverage + southNeighbour.stopCoverage + westNeighbour.stopCoverage) / 4;
        stationCoverage = (northNeighbour.stationCoverage + eastNeighbour.stationCoverage + southNeighbour.stationCoverage + westNeighbour.stationCoverage) / 4;
        if (building != null)
            building.tick();
    }

    public final String toString() {
        return "Cell (" + column + "," + row + ")";
    }
}
