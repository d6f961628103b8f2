/*
 * Shows paged, word-wrapped help text read from the resource /help_texts.dat. open sizes a line
 * array from the font and board, seeks to the requested page by counting carriage returns, fills
 * every visible line, and takes over key handling from the game until close gives it back. Text is
 * read lazily: scrolling shifts the lines up and reads one more. A word cut at the line width is
 * carried into the next line through carryBuffer. In the text, '|' breaks a line and a carriage
 * return ends the page, which sets eof.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStreamReader;

import javax.microedition.lcdui.Graphics;

public final class HelpScreen implements EventHandler {
    public boolean open = false;
    /**
     * Loop counter kept as a field and reused by readPage, scrollUp and paint.
     */
    private byte lineIndex;
    private byte page;
    /**
     * Visible lines; paint stops drawing at the first null entry.
     */
    private String[] lines;
    private byte lineHeight;
    private byte charsPerLine;
    /**
     * Set by scrollUp and cleared by seekPage, so it means the view has moved past the page start;
     * it controls the up arrow.
     */
    private boolean hasMore;
    /**
     * Set once the page-ending carriage return is read; it stops further reads and scrolling and
     * hides the down arrow.
     */
    private boolean eof = false;
    private InputStreamReader reader;
    private char[] lineBuffer;
    /**
     * Holds the word fragment cut from the end of the previous line. Being null also signals that
     * the layout sizes must be recomputed.
     */
    private char[] carryBuffer;
    private byte carryLength;
    /**
     * Called with onAction(null) when the screen closes.
     */
    private ActionListener owner;

    /**
     * Layout sizes are computed only while carryBuffer is null, that is, on first open and after
     * each close. For example, a 12-pixel font with boardHeight 130 gives (130-10)/12 = 10 lines.
     */
    public final void open(ActionListener listener, int page) {
        this.owner = listener;
        this.page = (byte)page;
        if (this.carryBuffer == null) {
            this.lineHeight = (byte)GameCanvas2.font.getHeight();
            this.lines = new String[(GameCanvas2.boardHeight - 10) / this.lineHeight];
            this.charsPerLine = (byte)(GameCanvas2.screenWidth / GameCanvas2.font.charWidth('o'));
            this.carryBuffer = new char[this.charsPerLine];
        }
        this.seekPage(this.page);
        this.readPage();
        this.open = true;
        // Sends keys here and clears ready until close restores both.
        if (Game.instance != null) {
            Game.instance.handler = this;
            Game.instance.ready = false;
        }
    }

    /**
     * Key 9 closes the screen. Keys 1 and 7 rewind to the page start. Keys 2 and 6 scroll a full
     * screen of lines, one line at a time; each step does nothing once eof is set.
     */
    public final void handleKey(byte key) {
        byte i;
        switch (key) {
            case 9: {
                this.close();
                return;
            }
            case 1: 
            case 7: {
                // eof must be cleared first, or readLine would return without reading anything.
                this.eof = false;
                this.seekPage(this.page);
                this.readPage();
                return;
            }
            case 2: 
            case 6: {
                if (this.eof) return;
                i = 0;
                while (i < this.lines.length) {
                    this.scrollUp();
                    ++i;
                }
            }
        }
    }

    /**
     * Moves every line up one slot, then reads a new last line from the reader's current position
     * and the pending carry.
     */
    private final void scrollUp() {
        if (this.eof) {
            return;
        }
        this.lineIndex = 1;
        while (this.lineIndex < this.lines.length) {
            this.lines[this.lineIndex - 1] = this.lines[this.lineIndex];
            ++this.lineIndex;
        }
        this.readLine(this.lines.length - 1);
        this.hasMore = true;
        if (Game.instance != null) {
            Game.instance.view.repaint();
        }
    }

    /**
     * Drops the reader and carryBuffer so the next open reopens the stream and recomputes the
     * layout. It then hands keys back to the game view and notifies the owner.
     */
    private final void close() {
        try {
            this.reader.close();
        }
        catch (IOException e) {
        }
        this.reader = null;
        this.eof = false;
        this.open = false;
        this.carryBuffer = null;
        if (Game.instance != null) {
            Game.instance.handler = Game.instance.view;
            Game.instance.ready = true;
            GameCanvas2.needsRedraw = true;
        }
        if (this.owner != null) {
            this.owner.onAction(null);
        }
        this.owner = null;
        System.gc();
    }

    /**
     * If the reader supports mark, reset returns to the mark set by the last reopen, which is why
     * the rewind in handleKey passes the same page. Otherwise the resource is reopened and
     * targetPage carriage returns are skipped.
     */
    private void seekPage(byte targetPage) {
        this.hasMore = false;
        try {
            if (this.reader == null || !this.reader.markSupported()) {
                int remaining = targetPage;
                if (this.reader != null) {
                    this.reader.close();
                }
                this.reader = new InputStreamReader(this.getClass().getResourceAsStream("/help_texts.dat"));
                System.gc();
                while (remaining > 0) {
                    if (this.reader.read() != 13) continue;
                    --remaining;
                    // Also skips the one character that follows each counted carriage return.
                    this.reader.skip(1L);
                }
                if (this.reader.markSupported()) {
                    // Marks the page start so later rewinds can reset instead of rescanning the
                    // file.
                    this.reader.mark(Integer.MAX_VALUE);
                }
                return;
            }
            this.reader.reset();
            return;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws a two-tone frame and a filled panel, then each line centred, starting at y=8, until
     * the first null line. A down arrow shows while the page isn't finished and an up arrow once
     * it has been scrolled.
     */
    public final void paint(Graphics g) {
        try {
            int py = 8;
            g.setColor(0xACACAC);
            g.drawRect(3, 3, GameCanvas2.screenWidth - 6, GameCanvas2.boardHeight - 6);
            g.setColor(0x6C6C6C);
            g.drawRect(4, 4, GameCanvas2.screenWidth - 8, GameCanvas2.boardHeight - 8);
            g.setColor(0x313131);
            g.fillRect(4, 4, GameCanvas2.screenWidth - 8, GameCanvas2.boardHeight - 8);
            g.setFont(GameCanvas2.font);
            g.setColor(0xFFFFFF);
            this.lineIndex = 0;
            while (this.lineIndex < this.lines.length) {
                if (this.lines[this.lineIndex] == null) break;
                g.drawString(this.lines[this.lineIndex], GameCanvas2.screenWidth / 2, py, Graphics.TOP|Graphics.HCENTER);
                py += this.lineHeight;
                ++this.lineIndex;
            }
            if (!this.eof) {
                HelpScreen.drawArrow(g, GameCanvas2.screenWidth - 5, GameCanvas2.boardHeight - 5, false, 0xFFFFFF);
            }
            if (!this.hasMore) return;
            HelpScreen.drawArrow(g, GameCanvas2.screenWidth - 5, 5, true, 0xFFFFFF);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws a short vertical stroke 5 pixels left of cx, with a crossbar near its top for up or
     * near its bottom for down.
     */
    private static void drawArrow(Graphics g, int cx, int cy, boolean up, int color) {
        g.setColor(color);
        if (up) {
            g.drawLine(cx - 5, cy + 4, cx - 5, cy + 8);
            g.drawLine(cx - 6, cy + 5, cx - 4, cy + 5);
        } else {
            g.drawLine(cx - 5, cy - 3, cx - 5, cy - 7);
            g.drawLine(cx - 6, cy - 4, cx - 4, cy - 4);
        }
    }

    /**
     * Builds one display line of at most charsPerLine characters into lines[targetIndex], starting
     * with the carried fragment. Reading stops at the width, at '|' or at a carriage return. A
     * backslash followed by 'u' takes the next four characters as a hex character code.
     */
    private final void readLine(int targetIndex) {
        try {
            int wordEnd;
            if (this.eof) {
                return;
            }
            char[] hexBuf = new char[4];
            int totalChars = this.carryLength;
            int breakPos = this.charsPerLine;
            // lineBuffer aliases carryBuffer, so the carried characters are already in place. A
            // fresh carryBuffer is allocated further down, before the leftover is copied out.
            this.lineBuffer = this.carryBuffer;
            while (totalChars < this.charsPerLine) {
                int ch;
                if ((ch = this.reader.read()) == 124 || ch == 13) {
                    this.eof = ch == 13;
                    breakPos = totalChars;
                    break;
                }
                // A backslash not followed by 'u' is dropped, and the character read after it is
                // stored instead.
                if (ch == 92 && (ch = this.reader.read()) == 117) {
                    this.reader.read(hexBuf);
                    String decoded = HelpScreen.parseHexChar(new String(hexBuf));
                    StringBuffer sb = new StringBuffer();
                    // Rebuilds the buffer with the one decoded character appended. It fits because
                    // the loop only runs while totalChars is below charsPerLine.
                    sb.append(this.lineBuffer, 0, totalChars).append(decoded);
                    sb.getChars(0, sb.length(), this.lineBuffer, 0);
                    totalChars = sb.length();
                    continue;
                }
                this.lineBuffer[totalChars++] = (char)ch;
            }
            // Example with charsPerLine 10 and the buffer "abc defghi": wordEnd backs up to 4,
            // carryLength becomes 6 and breakPos 3. The line is "abc" and "defghi" is carried. If
            // there is no space, wordEnd becomes 10 and nothing is carried.
            if (breakPos == this.charsPerLine) {
                wordEnd = breakPos;
                while (wordEnd > 0 && this.lineBuffer[wordEnd - 1] != ' ') {
                    --wordEnd;
                }
                if (wordEnd <= 0) {
                    wordEnd = this.charsPerLine;
                }
                this.carryLength = (byte)(this.charsPerLine - wordEnd);
                breakPos = this.lineBuffer[wordEnd - 1] == ' ' ? wordEnd - 1 : wordEnd;
            } else {
                this.carryLength = 0;
            }
            char[] line = new char[breakPos];
            System.arraycopy(this.lineBuffer, 0, line, 0, breakPos);
            this.carryBuffer = new char[this.charsPerLine];
            if (this.carryLength > 0) {
                // Starting at breakPos + 1 skips the space the line was broken at.
                System.arraycopy(this.lineBuffer, breakPos + 1, this.carryBuffer, 0, this.carryLength);
            }
            this.lines[targetIndex] = new String(line);
            System.gc();
        }
        catch (IOException e) {
            System.out.println("chybyzna");
            e.printStackTrace();
            return;
        }
    }

    /**
     * Clears the carry and fills every slot in order from the reader's current position.
     */
    private void readPage() {
        this.carryLength = 0;
        this.lineIndex = 0;
        while (this.lineIndex < this.lines.length) {
            this.readLine(this.lineIndex);
            ++this.lineIndex;
        }
    }

    /**
     * Turns four hex digits into one character, so "0041" gives 'A'.
     */
    private static String parseHexChar(String hex) {
        return String.valueOf((char)Short.parseShort(hex.trim(), 16));
    }
}
