/*
 * Runs a modal, centred list menu of ListItem rows drawn over the game view. The caller calls
 * setCapacity, adds exactly that many items, optionally calls setHeader, then calls layout. layout
 * measures and positions the box, selects the first selectable visible row, installs itself as key
 * handler and overlay, and pauses a running game. handleKey moves the selection, scrolls and
 * adjusts counters until close returns control to the view and notifies the host. The static index
 * is both the insertion slot and the loop counter of layout and paint, so all items must be added
 * before those run.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ListMenu implements EventHandler {
	private int width;
	private int height;
	private int left;
	private int top;
	private int itemCount;
	private int visibleCount;
	private int scrollOffset = 0;
	private int selectedIndex;
	private int keyState;
	private int bgColor;
	private static int index = 0;
	private static int textY;
	public static Font font;
	public static int asteriskWidth;
	private ListItem[] items;
	private boolean keyMode;
	private boolean pausedGame;
	private boolean scrollable = false;
	private ActionListener host;
	private byte keyCount;
	private Image image;

	public ListMenu(ActionListener host) {
		this.scrollOffset = 0;
		index = 0;
		this.host = host;
		this.bgColor = 3223857;
		if (font == null) {
			font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
			TextItem.lineHeight = font.getHeight() + 2;
		}

	}

	/**
	 * Resets width, so setHeader must follow this for the header image width to count.
	 */
	public final void setCapacity(int capacity) {
		this.itemCount = this.visibleCount = capacity;
		this.items = new ListItem[capacity];
		this.width = 0;
	}

	public final void addTextItem(String label, String value, int maxLength) {
		this.addItem(new TextItem(label, value, (byte)maxLength));
	}

	private final void addItem(ListItem item) {
		this.items[index++] = item;
		int width = item.getWidth();
		if (width > this.width) {
			this.width = width;
		}

	}

	/**
	 * selectedIndex only points at a row whose isSelectable returned true, which among the shown
	 * row types is only CounterItem, so the cast holds; -1 means no selection.
	 */
	private final void adjustSelected(boolean increase) {
		if (this.selectedIndex >= 0) {
			((CounterItem)this.items[this.selectedIndex]).change(increase);
		}

	}

	public final int getCounterValue(int position) {
		return ((CounterItem)this.items[position]).counter;
	}

	public final void addCounterItem(String title, int value, String valueLabel) {
		this.addItem(new CounterItem(title, (byte)value, valueLabel));
	}

	/**
	 * The host is notified before the rows are nulled, so it can still read getCounterValue. The
	 * static CounterItem selection is cleared so the next menu does not unmark a stale row.
	 */
	private void close() {
		TextItem.valueColor = 16777215;
		Game game = Game.instance;
		game.view.clearOverlay();
		game.ready = true;
		game.view.reset();
		game.handler = game.view;
		CounterItem.selectedItem = null;
		if (this.host != null) {
			this.host.onAction(this);
		}

		for(index = 0; index < this.itemCount; ++index) {
			this.items[index] = null;
		}

		index = 0;
		System.gc();
		if (this.pausedGame) {
			GameCanvas2.needsRedraw = true;
			game.gameActive = true;
		}

	}

	public final void handleKey(byte key) {
		Game.instance.view.reset();
		switch(key) {
		case 5:
			this.adjustSelected(false);
			break;
		case 6:
			// When no further selectable row is visible below, this scrolls one row instead; the
			// next press can then reach the newly shown row.
			if (!this.moveSelection(false) && this.scrollable && this.scrollOffset + this.visibleCount < this.itemCount) {
				++this.scrollOffset;
			}
			break;
		case 7:
			if (!this.moveSelection(true) && this.scrollable && this.scrollOffset > 0) {
				--this.scrollOffset;
			}
			break;
		case 8:
			this.adjustSelected(true);
			break;
		case 9:
			this.close();
			break;
		case 12:
			this.keyMode = true;
			return;
		}

		// after key 12 the next four keys form a code
		if (this.keyMode) {
			if (this.keyCount > 0) {
				// Each key has already passed through the switch above. keyCount counts down from
				// 4, so keys a, b, c, d sum to a<<4 + b<<3 + c<<2 + d<<1, and the sum is tested
				// after every key. A fifth key, with keyCount 0, leaves key mode and rearms the
				// count.
				this.keyState += key << this.keyCount--;
				if (this.keyState == 202) {
					Game.money += 1000;
					GameCanvas2.needsRedraw = true;
					return;
				}

				if (this.keyState == 186) {
					Alert.pendingWin = true;
					return;
				}

				if (this.keyState == 198) {
					this.close();
					Game.board.fillEmpty();
					return;
				}
			} else {
				this.keyMode = false;
				this.keyState = 0;
				this.keyCount = 4;
			}

		}
	}

	public final void paint(Graphics g) {
		g.setColor(this.bgColor);
		g.fillRect(this.left, this.top, this.width, this.height);
		if (this.image != null) {
			g.drawImage(this.image, this.left + this.width / 2, this.top + this.height / 2, Graphics.VCENTER|Graphics.HCENTER);
		}

		g.setColor(11316396);
		g.drawRect(this.left, this.top, this.width, this.height);
		g.setColor(7105644);
		g.drawRect(this.left + 1, this.top + 1, this.width - 1, this.height - 1);
		g.setFont(font);
		// Draws visibleCount rows starting at scrollOffset, stacking each by its own height from 5
		// px below the top.
		for(index = 0, textY = this.top + 5; index < this.visibleCount; ++index) {
			this.items[index + this.scrollOffset].paintItem(g, textY);
			textY += this.items[index + this.scrollOffset].getHeight();
		}

		// Small marks at the right edge show that rows are hidden above or below.
		if (this.scrollable) {
			g.setColor(11316396);
			if (this.scrollOffset > 0) {
				index = this.left + this.width;
				g.drawLine(index - 5, this.top + 4, index - 5, this.top + 8);
				g.drawLine(index - 6, this.top + 5, index - 4, this.top + 5);
			}

			if (this.itemCount - this.scrollOffset > this.visibleCount) {
				index = this.left + this.width;
				g.drawLine(index - 5, this.top + this.height - 3, index - 5, this.top + this.height - 7);
				g.drawLine(index - 6, this.top + this.height - 4, index - 4, this.top + this.height - 4);
			}
		}

	}

	/**
	 * Moving down, it tests the first visible row itself when nothing is selected, otherwise rows
	 * after the selection, up to the last visible row. Moving up, it tests rows above the
	 * selection down to scrollOffset. It returns false when none is found, so handleKey can scroll
	 * instead. Calling isSelectable on a CounterItem also marks it selected.
	 */
	private final boolean moveSelection(boolean up) {
		int position;
		if (!up) {
			position = 0;
			boolean checking = false;
			if (this.selectedIndex < 0) {
				position = this.scrollOffset;
				checking = true;
			} else {
				position = this.selectedIndex;
			}

			while(true) {
				if (checking) {
					if ((index = position) - this.scrollOffset >= this.visibleCount) {
						return false;
					}

					if (this.items[index].isSelectable()) {
						this.selectedIndex = index;
						return true;
					}

					position = index;
					checking = false;
				} else {
					position += 1;
					checking = true;
				}
			}
		} else {
			if (this.selectedIndex > 0) {
				position = this.selectedIndex;

				do {
					if ((index = position - 1) < this.scrollOffset) {
						break;
					}

					if (this.items[index].isSelectable()) {
						this.selectedIndex = index;
						return true;
					}

					position = index;
				} while(true);
			}

			return false;
		}
	}

	public final void setHeader(String imageName, int color, int textColor) {
		if (imageName != null) {
			this.image = Game.loadImage(imageName);
			if (this.image != null && this.image.getWidth() > this.width) {
				this.width = this.image.getWidth();
			}
		} else {
			this.image = null;
		}

		this.bgColor = color;
		TextItem.valueColor = textColor;
	}

	public final void layout() {
		this.keyMode = false;
		this.keyCount = 4;
		this.height = 0;
		this.keyState = 0;

		for(index = 0; index < this.itemCount; ++index) {
			this.height += this.items[index].getHeight();
		}

		this.height += 5;
		if (this.image != null && this.image.getHeight() > this.height) {
			this.height = this.image.getHeight();
		}

		// A box taller than the view is clamped and shows only as many lines as fit; for example a
		// 100 px view with 14 px lines shows 7.
		this.scrollable = this.height > GameCanvas2.viewHeight;
		if (this.scrollable) {
			this.height = GameCanvas2.viewHeight;
			this.visibleCount = this.height / TextItem.lineHeight;
		}

		this.left = (GameCanvas2.screenWidth - this.width) / 2;
		this.top = (GameCanvas2.viewHeight - this.height) / 2 + 23;
		this.selectedIndex = -1;
		this.scrollOffset = 0;
		index = 0;
		// Both column anchors are measured from the box's right edge, centerX + width/2. The
		// counter box sits 45 px in from it, and text values leave room for five asterisks.
		CounterItem.valueX = GameCanvas2.centerX + this.width / 2 - 45;
		if (asteriskWidth == 0) {
			asteriskWidth = font.stringWidth("*****");
		}

		TextItem.labelX = GameCanvas2.centerX + this.width / 2 - asteriskWidth;
		this.moveSelection(false);
		Game game = Game.instance;
		GameCanvas2.needsRedraw = true;
		this.pausedGame = false;
		game.ready = false;
		game.handler = this;
		// Remembers whether the game was running, so close resumes it only in that case.
		if (game.gameActive) {
			game.gameActive = false;
			this.pausedGame = true;
		}

		game.view.setOverlay(this);
	}
}
