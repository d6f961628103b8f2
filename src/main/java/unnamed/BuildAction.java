/*
 * Builds a menu entry that starts a game at campaign level 0–5, or a random map (6). Activating it
 * opens the help screen for that campaign with this object as listener. When the screen reports
 * back, onAction replaces any running Game with a new one at that level, starts it and refreshes
 * the menu, unless the entry is silent.
 */
package unnamed;

import cz.dj.simtown.SimTownMidlet;

public final class BuildAction extends MenuItem implements ActionListener
{
	private byte campaign;
	private boolean silent = false;
	
	public BuildAction(int campaign)
	{
		super(null);
		this.campaign = (byte)campaign;
		switch (campaign) 
		{
			case 0: label = "Построй деревушку"; break;
			case 1: label = "Построй деревню"; break;
			case 2: label = "Построй городок"; break;
			case 3: label = "Построй город"; break;
			case 4: label = "Построй мегаполис"; break;
			case 5: label = "Построй столицу"; break;
			case 6: label = "Случайная"; break;
		}
	}
	
	public BuildAction(int campaign, boolean silent)
	{
		this(campaign);
		this.silent = silent;
	}
	
	// Start an item selection request. An ActionListener is notified if it does occur.
	public final void activate()
	{
		Game.helpScreen.open(this, campaign);
		if (Game.instance!=null) {
			Game.instance.view.setCommand(Menu.defaultState);
		}
	}
	
	public final void onAction(ListMenu menu) 
	{
		// A silent entry only opens the help screen and never starts a game.
		if (silent)
			return;
		SimTownMidlet.instance.canvas.repaintNow();
		if (Game.instance!=null) {
			Game.instance.stop();
		}
		new Game(SimTownMidlet.instance);
		Game.alert.setLevel(campaign);
		Game.instance.newGame();
		// Ukoly jen pro pevne urovne, ne pro nahodnou
		MainMenuItem.tasksItem.enabled = campaign<6;
		Game.instance.start();
		SimTownMidlet.instance.showMenu();
		Settings.instance.playTrack((byte)1);
	}
	
	public final boolean isEnabled() 
	{
		if (campaign==0)
			return true;
		// Levels unlock up to the recorded best. For example, with bestLevel 2, campaign 3 gives 1
		// and is disabled, while campaign 2 gives 0 and is enabled.
		return (campaign - Game.alert.bestLevel) < 1;
	}
}
