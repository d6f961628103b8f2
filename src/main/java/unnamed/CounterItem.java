/*
 * A selectable menu row holding a counter from 0 to 100 that ListMenu raises or lowers by key. It
 * is painted as a title, a filled value box and a trailing label. valueX is shared by every row
 * and set by ListMenu.layout, so the boxes line up.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class CounterItem implements ListItem {
	private String title;
	private String valueLabel;
	private String counterText;
	public byte counter;
	private boolean selected = false;
	public static CounterItem selectedItem;
	public static int valueX;

	public CounterItem(String title, byte counter, String valueLabel) {
		this.title = title;
		this.valueLabel = valueLabel;
		this.counter = counter;
		this.counterText = String.valueOf(counter);
	}

	/**
	 * Clamps to 0..100 and refreshes the cached text, so paintItem never rebuilds the string per
	 * frame.
	 */
	public final void change(boolean increase) {
		if (increase) {
			if (this.counter < 100) {
				++this.counter;
			}
		} else if (this.counter > 0) {
			--this.counter;
		}

		this.counterText = String.valueOf(this.counter);
	}

	public final int getHeight() {
		return TextItem.lineHeight + 4;
	}

	public final int getWidth() {
		return ListMenu.font.stringWidth(this.title) + 47 + ListMenu.font.stringWidth(this.valueLabel);
	}

	// selecting this item deselects the previously selected one
	public final boolean isSelectable() {
		if (selectedItem != null) {
			selectedItem.selected = false;
		}

		selectedItem = this;
		this.selected = true;
		return this.selected;
	}

	public final void paintItem(Graphics g, int y) {
		g.setColor(16777215);
		// The title ends 2 px left of the 30 px box, the number is right-aligned at the box's
		// right edge and the label starts 5 px beyond it.
		g.drawString(this.title, valueX - 2, y + 2, Graphics.TOP|Graphics.RIGHT);
		g.drawString(this.valueLabel, valueX + 35, y + 2, Graphics.TOP|Graphics.LEFT);
		if (this.selected) {
			g.setColor(16380559);
		}

		g.fillRect(valueX, y, 30, TextItem.lineHeight);
		g.setColor(0);
		g.drawString(this.counterText, valueX + 30, y + 2, Graphics.TOP|Graphics.RIGHT);
	}
}
