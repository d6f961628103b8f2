/*
 * Drives the in-game panel and the title's items through the shared midlet, with the tests run in
 * name order. Test a starts campaign 0, and each later test uses the city, the save or the title
 * the previous test left. panel() is the common path: it drops any chosen tool, opens the right
 * panel, walks down to item n and chooses it, then sends more keys to whatever opened. The checks
 * read statics such as Game.taxRate, Game.frameDelay and Settings.enabled, and private fields
 * through reflection. Tests k and l save a game, return to the title and load it; m quits and
 * reads the record store.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import cz.dj.simtown.SimTownMidlet;

import java.util.List;

import javax.microedition.lcdui.Display;
import javax.microedition.rms.RecordStore;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The game panel and the title's items. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GamePanelTest extends HostTest {

    /** The right soft key, then item n of the game panel. */
    static void panel(int n, int... thenKeys) throws Exception {
        // defaultState is null, so this checks whether a tool is chosen.
        if (Game.instance.view.command != Menu.defaultState) {
            // the right soft key drops a chosen item first
            game(SOFT_RIGHT);
        }
        game(SOFT_RIGHT);
        Menu panel = Game.instance.view.rightPanel;
        assertSame(panel, Game.instance.handler);
        // Moves down until the wanted item is selected. Ten presses cover all ten items, and 8
        // skips the disabled ones.
        for (int i = 0; i < 10 && selected(panel) != items(panel)[n]; i++) {
            game('8');
        }
        game('5');
        game(thenKeys);
    }

    static boolean titleShown() {
        // The title canvas is current once the game has handed the display back.
        return Display.getDisplay(SimTownMidlet.instance).getCurrent() == SimTownMidlet.instance.canvas;
    }

    @Test
    public void a_pauseStopsTheDateAndContinueStartsIt() throws Exception {
        newGame(0);
        game('5');
        fast();
        // Item 0 pauses the city. With fast() on, a running city would change the month within 300
        // ms.
        panel(0);
        assertFalse(Game.instance.gameActive);
        byte month = Game.instance.month;
        Thread.sleep(300);
        assertEquals(month, Game.instance.month);
        // Once paused, the first item reads Продолжить and stays enabled, so it can resume the
        // city.
        MenuItem first = items(Game.instance.view.rightPanel)[0];
        assertTrue(first.isEnabled());
        assertEquals("Продолжить", first.getLabel());
        panel(0);
        assertTrue(Game.instance.gameActive);
        waitFor("the date to go on", () -> Game.instance.month != month);
        slow();
    }

    @Test
    public void b_tasksShowTheGoalAgain() throws Exception {
        // Item 1 reopens the goal dialog; its first line after the heading is the goal text.
        panel(1);
        assertEquals("Построй деревушку c:", lines((ListMenu) Game.instance.handler).get(0));
        game('5');
        assertSame(Game.instance.view, Game.instance.handler);
    }

    @Test
    public void c_theOverviewShowsTheCitysFigures() throws Exception {
        // Lines of the overview: 0 is money with $, 3 the residents and 6 electricity.
        panel(2);
        List<String> lines = lines((ListMenu) Game.instance.handler);
        assertEquals(Game.money + "$", lines.get(0));
        assertTrue(lines.get(3).startsWith("Житель: "));
        assertTrue(lines.get(6).startsWith("Электричетво: "));
        game('5');
    }

    @Test
    public void d_theBudgetSetsTheTaxAndTheFundings() throws Exception {
        // the tax rate is the first counter: six steps up to 16%, then the transport one step down
        panel(3, '6', '6', '6', '6', '6', '6', '8', '4', '5');
        assertSame(Game.instance.view, Game.instance.handler);
        // At 16% the growth rate is negative, matching the last row of the table in e.
        assertEquals(16, Game.taxRate);
        assertEquals(99, Building.transportFactor);
        // Police funding was not touched and stays at 100.
        assertEquals(100, Building.policeFactor);
        assertTrue("homes shrink at a high tax", Game.currentRate < 0);
    }

    @Test
    public void e_budgetCountersStayWithinBoundsAndTheTaxSetsTheGrowthRate() throws Exception {
        // Counters clamp: up from 100 stays 100, and down from 0 stays 0.
        CounterItem counter = new CounterItem("", (byte) 100, "%");
        counter.change(true);
        assertEquals(100, counter.counter);
        counter = new CounterItem("", (byte) 0, "%");
        counter.change(false);
        assertEquals(0, counter.counter);
        // Checked at the band edges: 5% gives 4, 6 and 7 give 3, 8 and 11 give 2, 12 and 14 give
        // 1, 15 gives 0 and 16 gives -1.
        int[][] rates = {{5, 4}, {6, 3}, {7, 3}, {8, 2}, {11, 2}, {12, 1}, {14, 1}, {15, 0}, {16, -1}};
        for (int[] r : rates) {
            Game.instance.setTaxRate((byte) r[0]);
            assertEquals("tax " + r[0], r[1], field(Game.class, "baseRate").getByte(Game.instance));
        }
        // Puts the tax back at 10%.
        Game.instance.setTaxRate((byte) 10);
    }

    @Test
    public void f_theMapsShowCrimeAndBackTheBuildings() throws Exception {
        // Item 4 opens the Карты submenu. Its entries set overlayMode to 21 through 24 in order,
        // so the second gives 22.
        panel(4, '8', '5');
        assertEquals(22, MapCell.overlayMode);
        panel(4, '8', '8', '8', '5');
        assertEquals(24, MapCell.overlayMode);
        // The first entry, 21, brings back the buildings view.
        panel(4, '5');
        assertEquals(21, MapCell.overlayMode);
    }

    @Test
    public void g_theSpeedsChangeHowFastMonthsPass() throws Exception {
        // The second speed sets a 40 ms frame and a monthLength of 70.
        panel(6, '8', '5');
        assertEquals(40, Game.frameDelay);
        assertEquals(70, Game.monthLength);
        // The label of the current speed carries a two-space x suffix.
        assertEquals("Высшая  x", new MainMenuItem("Высшая", true).getLabel());
        panel(6, '8', '8', '5');
        assertEquals(30, Game.frameDelay);
        assertEquals(40, Game.monthLength);
        // The first speed restores 70 and 120, the same values slow() sets.
        panel(6, '5');
        assertEquals(70, Game.frameDelay);
        assertEquals(120, Game.monthLength);
    }

    @Test
    public void h_soundTurnsOffAndOnFromTheGame() throws Exception {
        // Item 7 toggles the sound, and its label does not change.
        panel(7);
        assertFalse(Settings.enabled);
        assertEquals("Звук", items(Game.instance.view.rightPanel)[7].getLabel());
        panel(7);
        assertTrue(Settings.enabled);
    }

    @Test
    public void i_helpOpensOverTheGameScrollsAndCloses() throws Exception {
        // Help opens over the game, and 8 scrolls it so the heading line is no longer first.
        panel(8);
        assertTrue(Game.helpScreen.open);
        String[] lines = (String[]) field(HelpScreen.class, "lines").get(Game.helpScreen);
        game('8');
        assertFalse("Справка".equals(lines[0]));
        game('5');
        assertFalse(Game.helpScreen.open);
        assertSame(Game.instance.view, Game.instance.handler);
    }

    @Test
    public void j_mainMenuPausesTheCityAndContinueReturnsToIt() throws Exception {
        // The main menu returns to the title and pauses the city; Продолжить resumes it.
        panel(9);
        waitFor("the title", GamePanelTest::titleShown);
        assertFalse(Game.instance.gameActive);
        titleTo("Продолжить");
        title('5');
        waitFor("the game", () -> Game.instance.isCanvasShown());
        assertTrue(Game.instance.gameActive);
    }

    @Test
    public void k_aSavedCityLoadsWithItsMoneyDateCampaignAndGrowth() throws Exception {
        // Pausing keeps the city still while the figures are set and saved.
        panel(0);
        Game.money = 777;
        // A 7% tax gives base rate 3, which is checked again after loading.
        Game.instance.setTaxRate((byte) 7);
        // a school at full output long enough rises to its second level
        Building school = Building.create((byte) 20);
        // Type 20 is the school; 1000 full ticks bring its minWorkers to 20.
        Game.board.cells[28][2].setBuilding(school);
        runAtFullOutput(school, 1000);
        assertEquals(20, school.minWorkers);
        Game old = Game.instance;
        byte month = old.month;
        // Item 5 saves the game, which enables the title's load item.
        panel(5);
        assertTrue(MainMenuItem.loadItem.isEnabled());
        int year = Game.year;
        // Money changed after saving must not survive the load.
        Game.money = 5;
        panel(9);
        waitFor("the title", GamePanelTest::titleShown);
        titleTo("Загрузить");
        title('5');
        // Loading creates a new Game, so waiting on a different instance tells the load apart from
        // the old game.
        waitFor("the loaded game", () -> Game.instance != old && Game.instance.isCanvasShown());
        // the goal dialog holds the city still
        assertEquals(777, Game.money);
        assertEquals(month, Game.instance.month);
        assertEquals(year, Game.year);
        // Campaign 0 comes back along with the school's level fields.
        assertEquals(0, Game.alert.level);
        assertEquals(3, field(Game.class, "baseRate").getByte(Game.instance));
        Building loaded = Game.board.cells[28][2].building;
        assertArrayEquals("the school keeps its level",
            new int[]{school.minWorkers, school.maxWorkers, school.maxProduction, school.offsetX},
            new int[]{loaded.minWorkers, loaded.maxWorkers, loaded.maxProduction, loaded.offsetX});
        // 5 closes the goal dialog, and then 6 must move the cursor one column.
        game('5');
        int col = Game.instance.view.cursorCol;
        game('6');
        assertEquals("the keys reach the loaded city", col + 1, Game.instance.view.cursorCol);
    }

    @Test
    public void l_aRandomCityLoadsWithoutAGoalAndTakesTheKeys() throws Exception {
        panel(9);
        waitFor("the title", GamePanelTest::titleShown);
        // Best level 6 unlocks the random city entry under Новая игра.
        Game.alert.bestLevel = 6;
        titleTo("Новая игра");
        title('5');
        titleTo("Случайная");
        // The first 5 picks the random city, and the second closes its intro.
        title('5', '5');
        waitFor("the random city", () -> Game.alert.level == 6 && Game.instance.isCanvasShown());
        // The random city has no goal, so Задания is disabled.
        assertFalse(MainMenuItem.tasksItem.isEnabled());
        panel(5);
        Game old = Game.instance;
        panel(9);
        waitFor("the title", GamePanelTest::titleShown);
        titleTo("Загрузить");
        title('5');
        waitFor("the loaded game", () -> Game.instance != old && Game.instance.isCanvasShown());
        // A loaded random city shows no goal dialog: the view takes keys at once, and 8 moves the
        // cursor one row.
        assertSame(Game.instance.view, Game.instance.handler);
        int row = Game.instance.view.cursorRow;
        game('8');
        assertEquals(row + 1, Game.instance.view.cursorRow);
    }

    @Test
    public void m_quitKeepsTheBestCampaignAndTheSound() throws Exception {
        panel(9);
        waitFor("the title", GamePanelTest::titleShown);
        titleTo("Конец");
        title('5');
        // Конец stops the game loop.
        assertFalse(Game.instance.looping);
        RecordStore rs = RecordStore.openRecordStore("saveStorage", false);
        // Record 1 holds two bytes: 6, the best level set in l, and 1 for the sound that h left
        // on.
        assertArrayEquals(new byte[]{6, 1}, rs.getRecord(1));
        rs.closeRecordStore();
    }
}
