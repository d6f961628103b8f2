/*
 * Receives key input as byte codes; HelpScreen implements it so it can take over the game's
 * handler.
 */
package unnamed;

public interface EventHandler {
    public void handleKey(byte key);
}
