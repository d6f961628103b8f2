/*
 * Drives the title menu through HostTest's title key helper, where 8 moves down, 2 up, 5 fires and
 * 4 goes back, and checks the selected label or the help screen's state after each step.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The start reaches the title menu; help and about open, scroll and close. */
public class TitleMenuTest extends HostTest {

    @Test
    public void startReachesTheTitleMenuWithNothingToContinueOrLoad() throws Exception {
        assertNull(Game.instance);
        assertTrue("sound is on at the first start", Settings.enabled);
        assertFalse(MainMenuItem.loadItem.isEnabled());
        // the selection starts on the campaigns' submenu; down skips Загрузить
        assertEquals("Новая игра", selected().getLabel());
        title('8');
        assertEquals("Звук  x", selected().getLabel());
        // Six presses down in all reach Конец from Новая игра, while seven presses up are needed
        // to return to it.
        title('8', '8', '8', '8', '8');
        assertEquals("Конец", selected().getLabel());
        title('2', '2', '2', '2', '2', '2', '2');
        assertEquals("Новая игра", selected().getLabel());
        // fire opens the submenu: only the first campaign is enabled; left goes back
        title('5');
        assertEquals("Построй деревушку", selected().getLabel());
        // Down stays on the first campaign because the other campaigns are disabled.
        title('8');
        assertEquals("Построй деревушку", selected().getLabel());
        title('4');
        assertEquals("Новая игра", selected().getLabel());
    }

    @Test
    public void helpAndAboutPagesScrollAndClose() throws Exception {
        title('8', '8');
        assertEquals("Справка", selected().getLabel());
        title('5');
        assertTrue(Game.helpScreen.open);
        // The private lines array is read by reflection once and checked again after key presses,
        // so these asserts see scrolling only through changes made to this same array; lines[0] is
        // the top visible line.
        String[] lines = (String[]) field(HelpScreen.class, "lines").get(Game.helpScreen);
        assertEquals("Справка", lines[0]);
        title('8');
        assertFalse("8 scrolls on", "Справка".equals(lines[0]));
        title('2');
        assertEquals("2 goes back to the top", "Справка", lines[0]);
        title('5');
        assertFalse(Game.helpScreen.open);

        // One step down from Справка selects Об игре, which opens in the same help screen, so
        // lines is read again.
        title('8');
        title('5');
        lines = (String[]) field(HelpScreen.class, "lines").get(Game.helpScreen);
        assertEquals("Об игре", lines[0]);
        // Fire closes the about page just as it closes help.
        title('5');
        assertFalse(Game.helpScreen.open);
        title('2', '2', '2');
    }
}
