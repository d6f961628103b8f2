package unnamed;

import javax.microedition.lcdui.Graphics;

public interface MenuItem {
	void paintItem(Graphics g, int y);

	int getHeight();

	int getWidth();

	boolean isSelectable();
}
