package unnamed;

public final class ScreenLinkItem extends MenuItem {
    private byte target;

    public ScreenLinkItem(String text, byte t) {
        super(text);
        this.target = t;
    }

    public final void activate() {
        Cell.overlayMode = this.target;
        Game.current.command.show(ViewState.GAME);
    }
}
