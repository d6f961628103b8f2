/*
 * Connects the MIDlet lifecycle to the game. startApp builds and shows the canvas when no Game
 * exists, and otherwise reactivates the running one; pauseApp deactivates it. destroyApp stops the
 * game and writes a two-byte settings record to "saveStorage" before switching sound off and
 * signalling destruction. The static instance gives other classes a way to reach the canvas.
 */
package cz.dj.simtown;

import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;

import unnamed.Game;
import unnamed.GameCanvas;
import unnamed.Settings;

public class SimTownMidlet extends MIDlet 
{
	
	public GameCanvas canvas;
	
	public static SimTownMidlet instance;
	
	public SimTownMidlet()
	{
		instance = this;
	}

	public final void startApp() throws MIDletStateChangeException 
	{
		if (Game.instance==null) {
			showCanvas();
		}
		else {
			Game.instance.gameActive = true;
		}
	}
	
	public final void pauseApp() {
		if (Game.instance!=null)
			Game.instance.gameActive = false;
		notifyPaused();
	}
	
	public final void showMenu() {
		canvas.refreshMenu();
	}
	
	public final void showCanvas() {
		if (canvas==null)
			canvas = new GameCanvas(this);
		canvas.showAndStart();
	}
	
	public final void destroyApp(boolean unconditional) throws MIDletStateChangeException 
	{
		saveAndQuit();
	}
	
	public final void saveAndQuit() 
	{
		// Kdyby se to hodilo, ulozit hru
		if (Game.instance!=null)
			Game.instance.stop();
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore("saveStorage", true);
			byte soundOn = Settings.enabled?(byte)1:(byte)0;
			// Record 1 holds [bestLevel, soundOn], which GameCanvas.run reads back as bytes 0 and
			// 1. A fresh store gets id 1 for its first added record, so later quits overwrite that
			// same record.
			if (rs.getNumRecords() > 0) {
				rs.setRecord(1, new byte[] {Game.alert.bestLevel, soundOn}, 0, 2);
			} else {
				rs.addRecord(new byte[] {Game.alert.bestLevel, soundOn}, 0, 2);
			}
		}
		catch (Exception e) {e.printStackTrace();}
		finally {
			try {
				rs.closeRecordStore();
			} catch (Exception e) {}
		}
		Settings.setEnabled(false);
		notifyDestroyed();
	}
}
