/*
 * Describes a list row that paints itself at a vertical offset and reports its size and whether it
 * can be selected.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public interface ListItem {
	void paintItem(Graphics g, int y);

	int getHeight();

	int getWidth();

	boolean isSelectable();
}
