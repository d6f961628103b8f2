/*
 * Two-line message constants, each stored as an array of display lines.
 */
package unnamed;

public interface PromptTexts {
    public static final String[] continueMessage = new String[]{"Можешь продолжить" , "следующей кампанией."};
    public static final String[] retryMessage = new String[]{"Попробуй эту кампанию", "сыграть снова."};
}
