/*
 * Draws the city grid below a 23-pixel status bar and turns key presses into cursor moves and
 * command choices. Key events only store an action code, which takeAction hands out once.
 * handleKey then moves the cursor or the view, picks a command, or applies the command to the cell
 * under the cursor. paint recomputes the drawing origin only when needsLayout is set, then draws
 * the visible cells, the cursor and any open menu, overlay or help screen on top. Map mode shows a
 * pre-rendered overview image instead of the grid, and screen metrics and several mode flags are
 * static, shared by every instance.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas2 extends Canvas implements EventHandler {
    /**
     * boardHeight is the full canvas height and viewHeight the map area below the status bar;
     * centerX and centerY mark the middle of that map area.
     */
    public static int screenWidth;
    public static int boardHeight;
    public static int viewHeight;
    public static int centerX;
    public static int centerY;
    public static final Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /**
     * Holds only the latest action: each key event overwrites it and takeAction clears it.
     */
    private byte lastAction = 0;
    private Board board;
    public Menu leftPanel;
    public Menu rightPanel;
    /**
     * Picks which 16-pixel-tall frame of cursorImage paint shows.
     */
    public static byte cursorFrame = 0;
    private ClipPainter renderer;
    /**
     * 180 by 180 image holding the map-mode overview, redrawn each time map mode is switched on.
     */
    private Image bufferImage;
    public static Image cursorImage;
    /**
     * Whole tiles of 30 by 14 pixels that fit the map area; the halves round up and bound how far
     * the cursor may stray from the view cell before the view scrolls.
     */
    private int tilesAcross;
    private int tilesDown;
    private int halfAcross;
    private int halfDown;
    /**
     * Translation that puts the view cell at the middle of the map area.
     */
    private int ox;
    private int oy;
    private static boolean altMode;
    private static boolean mapMode;
    public static boolean menuOpen;
    public static boolean gridVisible;
    public static boolean needsRedraw;
    private boolean needsLayout;
    private boolean leftActive;
    private int loopCol;
    private int loopRow;
    /**
     * Scratch values for the range checks, also used as loop counters in toggleMapMode.
     */
    private int tmpRow;
    private int tmpCol;
    private int visibleRows;
    private int colBound;
    /**
     * The view cell stays at the screen centre, while the cursor cell is the one commands act on;
     * the two differ while the cursor moves inside the visible range.
     */
    private int viewRow;
    private int viewCol;
    /**
     * viewSpan bounds how many rows on each side of the view row are drawn; firstRow and lastRow
     * are that range clamped to the grid, with lastRow exclusive.
     */
    private int viewSpan;
    private int firstRow;
    private int lastRow;
    public int cursorRow;
    public int cursorCol;
    /**
     * Reused as the centre cell during layout and as the cursor cell while drawing.
     */
    private MapCell focusCell;
    public MenuItem command;
    private ListMenu overlay;

    public GameCanvas2(Board board) {
        this.setFullScreenMode(true);
        // The screen metrics are shared and only computed once.
        if (Menu.queryItem == null) {
            screenWidth = this.getWidth();
            boardHeight = this.getHeight();
            viewHeight = boardHeight - 23;
            centerX = screenWidth / 2;
            centerY = viewHeight / 2;
            Menu.queryItem = new CityInfoScreen((String) null);
        }

        this.renderer = new ClipPainter();
        this.renderer.setClipSize(screenWidth, viewHeight);
        this.bufferImage = Image.createImage(180, 180);
        // A 240 by 320 screen gives viewHeight 297, 8 tiles across and 21 down, halves of 4 and
        // 11, and a viewSpan of 15.
        this.tilesAcross = screenWidth / 30;
        this.tilesDown = viewHeight / 14;
        this.halfAcross = (this.tilesAcross + 1) / 2;
        this.halfDown = (this.tilesDown + 1) / 2;
        // The cursor and the view start together at the middle of the grid.
        this.cursorCol = 15;
        this.cursorRow = 15;
        this.viewCol = 15;
        this.viewRow = 15;
        this.viewSpan = (this.tilesDown + this.tilesAcross) / 2 + 1;
        needsRedraw = true;
        gridVisible = true;
        this.needsLayout = true;
        mapMode = false;
        menuOpen = false;
        this.leftPanel = new Menu((byte) 0, true);
        this.rightPanel = new Menu((byte) 1, false);
        this.board = board;
    }

    // Whether the cursor stays horizontally within the visible part of the view.
    private final boolean withinRangeX(boolean direction) {
        if (direction) {
            // Horizontal distance is the change in column minus row. direction only flips the sign
            // before the absolute value, so both branches agree. With halfAcross 4 the check holds
            // while the distance is at most 6.
            this.tmpCol = this.cursorCol - this.cursorRow - (this.viewCol - this.viewRow);
        } else {
            this.tmpCol = this.viewCol - this.viewRow - (this.cursorCol - this.cursorRow);
        }

        if (this.tmpCol < 0) {
            this.tmpCol *= -1;
        }

        return ++this.tmpCol < 2 * this.halfAcross;
    }

    // Whether the cursor stays vertically within the visible part of the view.
    private final boolean withinRangeY(boolean direction) {
        if (direction) {
            // Vertical distance follows column plus row. true measures how far the view's sum
            // exceeds the cursor's, and false the reverse, each with 2 added. With halfDown 11 the
            // difference may be up to 19.
            this.tmpRow = this.viewRow + this.viewCol - (this.cursorRow + this.cursorCol) + 2;
        } else {
            this.tmpRow = this.cursorRow + this.cursorCol - (this.viewRow + this.viewCol) + 2;
        }

        return this.tmpRow < 2 * this.halfDown;
    }

    // Maps a key code to an action code; the direction keys select menus while the cursor is shown outside map and menu mode.
    public static final byte keyToAction(int keyCode, Canvas canvas) {
        altMode = gridVisible && !mapMode && !menuOpen;

        // The raw codes -8, -7 and -6 are checked before any digit or game action and map to -8,
        // 11 and 10.
        switch (keyCode) {
            case -8:
                return -8;
            case -7:
                return 11;
            case -6:
                return 10;
        }

        switch (keyCode) {
            case KEY_POUND:
                return 13;
            case KEY_STAR:
                return 12;
            case KEY_NUM0:
                return 14;
            case KEY_NUM1:
                // Outside altMode the keys 2, 8, 4 and 6 give actions 1–4, and the corner keys
                // give the single-axis steps 5–8. In altMode the straight keys take over 5–8 and
                // the corner keys choose commands 15–18.
                return (byte) (altMode ? 15 : 5);
            case KEY_NUM2:
                return (byte) (altMode ? 7 : 1);
            case KEY_NUM3:
                return (byte) (altMode ? 16 : 7);
            case KEY_NUM4:
                return (byte) (altMode ? 5 : 3);
            case KEY_NUM5:
                return 9;
            case KEY_NUM6:
                return (byte) (altMode ? 8 : 4);
            case KEY_NUM7:
                return (byte) (altMode ? 17 : 6);
            case KEY_NUM8:
                return (byte) (altMode ? 6 : 2);
            case KEY_NUM9:
                return (byte) (altMode ? 18 : 8);
        }

        // Keys without a digit meaning fall back to the device's game actions, mapped like 2, 4,
        // 6, 8 and 5; anything else gives 0, meaning no action.
        switch (canvas.getGameAction(keyCode)) {
            case UP:
                return (byte) (altMode ? 7 : 1);
            case LEFT:
                return (byte) (altMode ? 5 : 3);
            case RIGHT:
                return (byte) (altMode ? 8 : 4);
            case DOWN:
                return (byte) (altMode ? 6 : 2);
            case FIRE:
                return 9;
            default:
                return 0;
        }
    }

    public final byte takeAction() {
        byte key = this.lastAction;
        this.lastAction = 0;
        return key;
    }

    public final void clearOverlay() {
        this.overlay = null;
    }

    public final void handleKey(byte action) {
        switch (action) {
            // Actions 1 and 2 step column and row together, changing only their sum; 3 and 4 step
            // them oppositely, changing only their difference; 5–8 step a single axis.
            case 1:
                this.moveCursorCol(false);
                this.moveCursorRow(false);
                break;
            case 2:
                this.moveCursorCol(true);
                this.moveCursorRow(true);
                break;
            case 3:
                this.moveCursorCol(false);
                this.moveCursorRow(true);
                break;
            case 4:
                this.moveCursorCol(true);
                this.moveCursorRow(false);
                break;
            case 5:
                this.moveCursorCol(false);
                break;
            case 6:
                this.moveCursorRow(true);
                break;
            case 7:
                this.moveCursorRow(false);
                break;
            case 8:
                this.moveCursorCol(true);
                break;
            case 9:
                // In map mode the select key only leaves map mode.
                if (mapMode) {
                    this.toggleMapMode();
                    return;
                }

                if (this.command != null) {
                    this.lastAction = 0;
                    // The command acts on the cursor cell, not the view cell.
                    this.command.apply(this.board.cells[this.cursorRow][this.cursorCol]);
                }
                return;
            case 15:
                // Repeated presses alternate between the home and shop zone commands.
                this.setCommand(this.command == Menu.homeZoneItem ? Menu.shopZoneItem : Menu.homeZoneItem);
                this.command.activate();
                break;
            case 16:
                this.setCommand(Menu.demolitionItem);
                this.command.activate();
                break;
            case 17:
                this.setCommand(Menu.factoryZoneItem);
                this.command.activate();
                break;
            case 18:
                this.setCommand(Menu.powerLineItem);
                this.command.activate();
                break;
            case 12:
                // An alert level above 2 swaps the road command for the highway one.
                this.setCommand(Game.alert.level > 2 ? Menu.highwayItem : Menu.roadItem);
                this.command.activate();
                break;
            case -8:
                // setCommand activates the query item itself, so no activate call follows here.
                this.setCommand(Menu.queryItem);
        }

    }

    public final void keyPressed(int keyCode) {
        this.lastAction = keyToAction(keyCode, this);
    }

    public final void keyRepeated(int keyCode) {
        this.lastAction = keyToAction(keyCode, this);
    }

    public final void paint(Graphics g) {
        // Layout runs only after the view moved or the mode changed. It centres the view cell,
        // adding 23 to clear the status bar, and skips rows more than viewSpan away.
        if (this.needsLayout) {
            this.focusCell = this.board.cells[this.viewRow][this.viewCol];
            this.ox = centerX - this.focusCell.getScreenX();
            this.oy = centerY - this.focusCell.getScreenY() + 23;
            this.firstRow = this.viewRow - this.viewSpan;
            if (this.firstRow < 0) {
                this.firstRow = 0;
            }

            this.lastRow = this.viewRow + this.viewSpan + 1;
            // lastRow is an exclusive bound, so 30 makes 29 the last drawn row.
            if (this.lastRow >= 30) {
                this.lastRow = 30;
            }

            this.needsLayout = false;
        }

        // Only the area below the status bar is cleared here; the bar itself is drawn only while
        // needsRedraw is set.
        g.setColor(0);
        g.fillRect(0, 23, screenWidth, viewHeight);

        if (needsRedraw) {
            this.drawHud(g);
            needsRedraw = false;
        }

        g.translate(this.ox, this.oy);
        this.renderer.graphics = g;
        // The clip origin undoes the translation so clipping stays on the map area.
        this.renderer.setClipOrigin(-this.ox, -this.oy + 23);

        // Map mode returns here, before the cursor, menus, overlay and help screen are drawn.
        if (mapMode) {
            this.drawOverview(this.renderer);
            return;
        }

        this.focusCell = this.board.cells[this.cursorRow][this.cursorCol];
        // The cursor cell is flagged only while cells are drawn, so drawCell can mark it and no
        // cell keeps the mark in a later frame.
        this.focusCell.selected = true;

        for (this.loopRow = this.firstRow; this.loopRow < this.lastRow; ++this.loopRow) {
            // Rows farther above the view row draw fewer columns, capped at viewSpan. With viewCol
            // 15 and visibleRows 5, a row draws columns 9–14, then 15, then 16–20.
            this.visibleRows = this.tilesDown - (this.viewRow - this.loopRow);
            if (this.visibleRows > this.viewSpan) {
                this.visibleRows = this.viewSpan;
            }

            this.colBound = this.viewCol - this.visibleRows - 1;
            if (this.colBound < 0) {
                this.colBound = 0;
            }

            for (this.loopCol = this.colBound; this.loopCol < this.viewCol; ++this.loopCol) {
                this.board.cells[this.loopRow][this.loopCol].drawCell(this.renderer);
            }

            this.board.cells[this.loopRow][this.viewCol].drawCell(this.renderer);

            this.colBound = this.viewCol + this.visibleRows;
            if (this.colBound >= 30) {
                this.colBound = 29;
            }

            for (this.loopCol = this.viewCol; this.loopCol < this.colBound; ++this.loopCol) {
                this.board.cells[this.loopRow][this.loopCol + 1].drawCell(this.renderer);
            }
        }

        this.focusCell.selected = false;

        if (gridVisible) {
            // loopCol and loopRow are reused for the cursor's pixel position.
            this.loopCol = this.focusCell.getScreenX();
            this.loopRow = this.focusCell.getScreenY();
            // cursorImage is a vertical strip of 16 by 16 frames; clipping to one cell and
            // shifting the image up by cursorFrame times 16 shows only the chosen frame.
            this.renderer.clipTo(this.loopCol, this.loopRow, 16, 16);
            if (cursorFrame != 0) {
                this.loopRow -= cursorFrame * 16;
            }
            this.renderer.drawTopLeft(cursorImage, this.loopCol, this.loopRow);
        }

        this.renderer.restoreClip();

        if (menuOpen) {
            // Panels, overlay and help are drawn in screen coordinates, so the translation is
            // cancelled first.
            g.translate(-g.getTranslateX(), -g.getTranslateY());
            Menu panel = this.leftActive ? this.leftPanel : this.rightPanel;
            panel.paint(g);
        }

        if (this.overlay != null) {
            g.translate(-g.getTranslateX(), -g.getTranslateY());
            this.overlay.paint(g);
        }

        if (Game.helpScreen.open) {
            g.translate(-g.getTranslateX(), -g.getTranslateY());
            // The help screen gets the full canvas height, then the map-area clip is restored for
            // the next frame.
            this.renderer.setClipSize(screenWidth, boardHeight);
            this.renderer.setClipOrigin(0, 0);
            Game.helpScreen.paint(g);
            this.renderer.setClipSize(screenWidth, viewHeight);
        }

    }

    private final void drawOverview(ClipPainter r) {
        // Draws the prebuilt overview image plus a rectangle a quarter of the map area's size,
        // offset from the cursor cell's screen position by a quarter of the centre point.
        this.focusCell = this.board.cells[this.cursorRow][this.cursorCol];
        this.focusCell.selected = true;
        r.drawCenter(this.bufferImage, 0, centerY + (100 - boardHeight / 2));
        r.graphics.setColor(16380559);
        r.graphics.drawRect(this.focusCell.getScreenX() - centerX / 4, this.focusCell.getScreenY() - centerY / 4, screenWidth / 4, viewHeight / 4);
        this.focusCell.selected = false;
    }

    private final void drawHud(Graphics g) {
        g.setFont(font);

        // Dark gray background.
        g.setColor(0x313131);
        g.fillRect(0, 0, screenWidth, 23);
        // Light gray outline.
        g.setColor(0xACACAC);
        g.drawRect(0, 0, screenWidth - 1, 22);
        // Gray outline.
        g.setColor(0x6C6C6C);
        g.drawRect(1, 1, screenWidth - 3, 20);

        // Frame for the current command's icon:
        g.drawRect(5, 3, 26, 16);
        // The icon is clipped into its frame, then the clip is widened back to the whole bar for
        // the text.
        if (this.command != null) {
            g.setClip(6, 4, 25, 15);
            this.command.draw(g, 18, 12);
            g.setClip(0, 0, screenWidth, 23);
            String hint = this.command.getHint();
            if (hint != null) {
                g.setColor(0xffffff);
                g.drawString(hint, 18, 18, Graphics.BOTTOM|Graphics.HCENTER);
            }
        }

        // Draw the title:
        g.setColor(Game.instance.gameActive ? 0xffffff : 0xe81212);
        String text = Game.instance.getDateText();
        g.drawString(text, centerX, 18, Graphics.HCENTER|Graphics.BOTTOM);

        // Draw the funds:
        g.setColor(Game.money > 0 ? 0xffffff : 0xe81212);
        g.drawString("" + Game.money + "$", screenWidth - 5, 18, Graphics.RIGHT|Graphics.BOTTOM);
    }

    public final void reset() {
        this.lastAction = 0;
    }

    /**
     * With the grid shown, moves the cursor one row, stopping at rows 0 and 29, and returns if
     * both range checks still hold. Otherwise, or with the grid hidden, the view scrolls one row
     * the same way. At the grid edge the view shifts one column the opposite way instead, but only
     * while the cursor is out of horizontal range.
     */
    private void moveCursorRow(boolean direction) {
        if (gridVisible) {
            if (direction) {
                if (this.cursorRow >= 29) {
                    return;
                }

                ++this.cursorRow;
                if (this.withinRangeX(true) && this.withinRangeY(false)) {
                    return;
                }
            } else {
                if (this.cursorRow <= 0) {
                    return;
                }

                --this.cursorRow;
                if (this.withinRangeX(false) && this.withinRangeY(true)) {
                    return;
                }
            }
        }

        if (direction) {
            if (this.viewRow < 29) {
                ++this.viewRow;
            } else if (!this.withinRangeX(direction) && this.viewCol > 0) {
                --this.viewCol;
            } else {
                return;
            }
        } else if (this.viewRow > 0) {
            --this.viewRow;
        } else if (!this.withinRangeX(direction) && this.viewCol < 29) {
            ++this.viewCol;
        } else {
            return;
        }

        // Only a real view change makes paint redo the layout.
        this.needsLayout = true;
    }

    /**
     * Works like moveCursorRow with row and column swapped: the cursor steps a column, and when
     * the view must follow it scrolls a column, or at the edge a row the opposite way.
     */
    private void moveCursorCol(boolean direction) {
        if (gridVisible) {
            if (direction) {
                if (this.cursorCol >= 29) {
                    return;
                }

                ++this.cursorCol;
                if (this.withinRangeX(false) && this.withinRangeY(false)) {
                    return;
                }
            } else {
                if (this.cursorCol <= 0) {
                    return;
                }

                --this.cursorCol;
                if (this.withinRangeX(true) && this.withinRangeY(true)) {
                    return;
                }
            }
        }

        if (direction) {
            if (this.viewCol < 29) {
                ++this.viewCol;
            } else if (!this.withinRangeX(direction) && this.viewRow > 0) {
                --this.viewRow;
            } else {
                return;
            }
        } else if (this.viewCol > 0) {
            --this.viewCol;
        } else if (!this.withinRangeX(direction) && this.viewRow < 29) {
            ++this.viewRow;
        } else {
            return;
        }

        this.needsLayout = true;
    }

    public final void setCommand(MenuItem cmd) {
        // Only the query item is activated here, since handleKey activates the other commands
        // after choosing them. Every change marks the status bar, which shows the command's icon
        // and hint, for redraw.
        if (cmd == Menu.queryItem) {
            cmd.activate();
        }

        this.command = cmd;
        needsRedraw = true;
    }

    public final void setOverlay(ListMenu menu) {
        // paint returns before drawing an overlay while in map mode, so map mode is left first.
        if (mapMode) {
            this.toggleMapMode();
        }

        this.overlay = menu;
    }

    public final void showNotify() {
        super.showNotify();
        // The status bar is redrawn whenever the canvas is shown again.
        needsRedraw = true;
    }

    public final void toggleMapMode() {
        this.lastAction = 0;
        // An open menu is closed before switching, in either direction.
        if (menuOpen) {
            this.toggleMenu(true);
        }

        mapMode = !mapMode;
        MapCell.compactLayout = mapMode;
        if (mapMode) {
            // Map mode needs the grid shown, so a hidden grid is turned back on first.
            if (!gridVisible) {
                this.toggleGrid();
            }

            // Every cell's dot is drawn once into the buffer, with the origin at the buffer's
            // horizontal middle and 3 pixels down. paint only copies this image, so it shows the
            // map as it was when map mode opened.
            Graphics g = this.bufferImage.getGraphics();
            g.setColor(0);
            g.fillRect(0, 0, this.bufferImage.getWidth(), this.bufferImage.getHeight());
            g.translate(this.bufferImage.getWidth() / 2, 3);

            for (this.tmpRow = 0; this.tmpRow < 30; ++this.tmpRow) {
                for (this.tmpCol = 0; this.tmpCol < 30; ++this.tmpCol) {
                    this.board.cells[this.tmpRow][this.tmpCol].drawDot(g);
                }
            }
        } else {
            // Leaving map mode centres the view on the cursor, which handleKey may have moved
            // while the overview was shown.
            this.viewRow = this.cursorRow;
            this.viewCol = this.cursorCol;
        }

        this.needsLayout = true;
    }

    /**
     * Returns the handler for further input: the canvas in map mode or when a menu closes, and the
     * chosen panel when one opens. Closing resets the panel that was open and ignores left.
     */
    public final EventHandler toggleMenu(boolean left) {
        if (mapMode) {
            return this;
        }

        this.lastAction = 0;
        menuOpen = !menuOpen;
        if (!menuOpen) {
            Menu panel = this.leftActive ? this.leftPanel : this.rightPanel;
            panel.reset();
            return this;
        }

        this.leftActive = left;
        return left ? this.leftPanel : this.rightPanel;
    }

    public final void toggleGrid() {
        this.lastAction = 0;
        // With the grid shown, a first call only switches to the query command; a call while query
        // is already current hides the grid. Showing the grid centres the view on the cursor, and
        // every path ends on the query command.
        if (gridVisible && this.command != Menu.queryItem) {
            this.setCommand(Menu.queryItem);
        } else {
            gridVisible = !gridVisible;
            if (gridVisible) {
                this.viewRow = this.cursorRow;
                this.viewCol = this.cursorCol;
                this.needsLayout = true;
            }

            this.setCommand(Menu.queryItem);
        }
    }

    public final void refresh() {
        // serviceRepaints waits for the pending paint to finish, so the frame is drawn before
        // refresh returns.
        this.repaint();
        this.serviceRepaints();
    }
}
