/*
 * Draws the splash screen, then a loading bar, then the main menu, and sends keys to the help
 * screen while it is open and to the menu otherwise. showAndStart makes the canvas current and, on
 * first show, runs run on a low-priority thread. run composes the menu background, keeps the
 * splash up for two seconds, then loads map and building images while advancing the bar. It then
 * restores the best level and sound setting from "saveStorage". paint chooses what to draw from
 * the showSplash and loading flags that run sets.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * Zpracovava vstup uzivatele, zobrazuje hlavni menu a odstrartovava hru
 */
public final class GameCanvas extends Canvas implements Runnable
{
	private Menu menu;
	private MIDlet midlet;
	private int centerX;
	
	private Image splashImage;
	private Image menuImage;
	private boolean showSplash;
	private boolean loading;
	
	private int loadProgress = 0;
	    
	public GameCanvas(MIDlet midlet)
	{
		setFullScreenMode(true);
		this.midlet = midlet;
		Settings.enabled = true;
		menu = new Menu((byte)2, true);
		Settings.enabled = false;
		centerX = getWidth()/2;
		showSplash = true;
		loading = false;
		// Mala forma herniho platna
		GameCanvas2.screenWidth = getWidth();
		GameCanvas2.boardHeight = getHeight();
		// The map view is the screen height minus 23 px.
		GameCanvas2.viewHeight = GameCanvas2.boardHeight - 23;
		splashImage = Game.loadImage("/icons/impossible.png");
	}
	
	public final void keyPressed(int keyCode)
	{
		if (Game.helpScreen.open)
			Game.helpScreen.handleKey(GameCanvas2.keyToAction(keyCode, this));
		else
			menu.handleKey(GameCanvas2.keyToAction(keyCode, this));
		System.gc();
		serviceRepaints();
		repaint();
	}

	// Zobrazim aktualni menu
	public final void paint(Graphics graphics)
	{
		if (showSplash) 
		{
			graphics.setColor(0xFFFFFF);
			graphics.fillRect(0, 0, getWidth(), getHeight());
			graphics.drawImage(splashImage, getWidth()/2, getHeight()/2, Graphics.VCENTER|Graphics.HCENTER);
			graphics.setColor(0xFA761C);
			graphics.drawString("games.studio.example", getWidth()/2, getHeight(), Graphics.BOTTOM|Graphics.HCENTER);
		} 
		else 
		{
			graphics.setColor(0x000000);
			graphics.fillRect(0, 0, getWidth(), getHeight());		
			graphics.drawImage(menuImage, centerX, 0, Graphics.TOP|Graphics.HCENTER);
			if (loading) 
			{
				graphics.setColor(0xFBEE83);
				// loadProgress is the fill width in pixels inside the 100-px outline.
				graphics.fillRect(centerX-50, getHeight()-30, loadProgress, 10);
				graphics.setColor(0x6C6C6C);
				graphics.drawRect(centerX-50, getHeight()-30, 100, 10);
			} else {
				menu.paint(graphics);
				if (Game.helpScreen.open)
					Game.helpScreen.paint(graphics);
			}
		}
	}
	
	public final void repaintNow() { repaint(); serviceRepaints(); }
	
	// Obnoveni aktualniho menu
	public final void refreshMenu()
	{
		menu.layout();
	} 
	
	public final void run() 
	{
		try 
		{
			// Nacti pozadi
			Image menuBg = Game.loadImage("/icons/menu_bg.png");
			int boxOffsetY;
			menuImage = Image.createImage(getWidth(), getHeight());
			Graphics menuCanvas = menuImage.getGraphics();
			menuCanvas.setColor(0xE3EBF7);
			menuCanvas.fillRect(0, 0, getWidth(), getHeight());
			// Centres a 128-px box vertically. For example, a 208-px screen gives 40. Placing the
			// image 99 px above the 25-px clip shows image rows 99 to 123 in that strip.
			boxOffsetY = (getHeight()-128)/2;
			menuCanvas.setClip(0, boxOffsetY, getWidth(), 25);
			menuCanvas.drawImage(menuBg, centerX+3, -99 + boxOffsetY, Graphics.TOP|Graphics.HCENTER);
			// Okraje
			menuCanvas.setClip(getWidth()-59, 25, 59, getHeight()-25);
			menuCanvas.drawImage(menuBg, getWidth(), getHeight()+25, Graphics.RIGHT|Graphics.BOTTOM);
			// LeftBottom
			menuCanvas.setClip(0, 25, 117, getHeight()-25);
			menuCanvas.drawImage(menuBg, 0, getHeight()+25, Graphics.LEFT|Graphics.BOTTOM);
			System.gc();
			// Splash necham chvili zobrazenou
			Thread.sleep(2000);
		} 
		catch (Exception e) {}
		// Opustit Splash, ktera je stejne jen obrazek
		showSplash = false;
		loading = true;
		splashImage = null;
		repaintNow();
		// Nacist cela data
		MapCell.loadImages();
		// The bar is half filled after the map images and full after the building images.
		loadProgress = 50;
		repaintNow();
		Building.loadImages();
		loadProgress = 100;
		repaintNow();	
		try {
			RecordStore rs = RecordStore.openRecordStore("saveStorage", false);
			try {
				if (rs.getNumRecords() > 0) {
					// Byte 0 is the best level and byte 1 the sound flag. A store with no records
					// leaves sound on.
					Game.alert.recordBestLevel(rs.getRecord(1)[0]);
					if (rs.getRecord(1)[1]>0)
						Settings.setEnabled(true);
				} else {
					Settings.setEnabled(true);
				}
			} catch (Exception e) {} // EmptyRecordStorage
			// Loading is offered only when the store holds exactly two records.
			MainMenuItem.loadItem.enabled = rs.getNumRecords()==2;
			rs.closeRecordStore();
		} catch (Exception e) {
			// Tak v pohode, zahajim naprosto novou hru
			Settings.setEnabled(true);
			MainMenuItem.loadItem.enabled = false;
		}
		loading = false;
		repaintNow();
		// Nacteni
		Settings.instance.playTrack((byte)3);
	}
	
	// Prvni zobrazeni logem
	public final void showAndStart() 
	{
		Display.getDisplay(midlet).setCurrent(this);
		// run clears showSplash, so later calls only make the canvas current again and start no
		// new thread.
		if (showSplash) 
		{
			Thread runner = new Thread(this);
			runner.setPriority(Thread.MIN_PRIORITY);
			runner.start();
		}
	}
}
