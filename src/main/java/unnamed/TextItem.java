/*
 * A non-selectable menu row. With no value, its label is centred as a heading. Otherwise label and
 * value meet at the shared labelX, right- and left-aligned, and turn a highlight colour once the
 * value reaches maxLength; getWidth reserves asteriskWidth for the value.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TextItem implements ListItem {
	/**
	 * Set by the ListMenu constructor from its font.
	 */
	public static int lineHeight;
	public static int labelX;
	private String label;
	private String value;
	private byte maxLength;
	public static int valueColor = 16777215;

	public TextItem(String label, String value, byte maxLength) {
		this.label = label;
		this.value = value;
		this.maxLength = maxLength;
	}

	public final boolean isSelectable() {
		return false;
	}

	public final int getHeight() {
		return lineHeight;
	}

	public final int getWidth() {
		int width = ListMenu.font.stringWidth(this.label) + 12;
		if (this.value != null) {
			width += ListMenu.asteriskWidth;
		}

		return width;
	}

	public final void paintItem(Graphics g, int y) {
		if (this.value == null) {
			g.setColor(valueColor);
			g.drawString(this.label, GameCanvas2.centerX, y, Graphics.TOP|Graphics.HCENTER);
		} else {
			g.setColor(this.value.length() == this.maxLength ? 15208978 : valueColor);
			g.drawString(this.label, labelX, y, Graphics.TOP|Graphics.RIGHT);
			g.drawString(this.value, labelX, y, Graphics.TOP|Graphics.LEFT);
		}
	}
}
