/*
 * Menu entry that sets MapCell.overlayMode to its stored byte when activated, then resets the view
 * command to the default menu state.
 */
package unnamed;

public final class ScreenLinkItem extends MenuItem {
    private byte target;

    public ScreenLinkItem(String text, byte t) {
        super(text);
        this.target = t;
    }

    public final void activate() {
        MapCell.overlayMode = this.target;
        Game.instance.view.setCommand(Menu.defaultState);
    }
}
