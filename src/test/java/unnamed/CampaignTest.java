/*
 * Follows a campaign through the shared midlet, with the tests run in name order. Test a starts
 * campaign 0, and b wins it with dialog codes, returning to the title with campaign 1 unlocked.
 * Test c then starts campaign 1, and the later tests act on that game. Several tests set statics
 * such as Game.money, Game.frameDelay or Building.policeFactor directly and restore them
 * afterwards, because later tests read the same fields. fast() and slow() bracket the parts that
 * wait for months to pass.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import cz.dj.simtown.SimTownMidlet;

import java.lang.reflect.Method;

import javax.microedition.lcdui.Display;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** A campaign from the title to its end. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CampaignTest extends HostTest {

    @Test
    public void a_newGameStartsTheCampaignWithItsMapMoneyDateAndGoal() throws Exception {
        // Opens the first campaign, which begins by showing its goal dialog.
        newGame(0);
        assertEquals(0, Game.alert.level);
        assertEquals(1000, Game.money);
        assertEquals("1.1950", Game.instance.getDateText());
        // levels.dat, level 0: lakes then parks
        assertEquals(1, Game.board.cells[5][5].floor);
        assertEquals(3, Game.board.cells[20][22].floor);
        assertEquals(22, Game.board.cells[10][10].building.type);
        // the goal dialog holds the keys and the city until it is closed
        assertTrue(Game.instance.handler instanceof ListMenu);
        assertFalse(Game.instance.gameActive);
        // Closing the goal dialog hands the keys to the view and starts the city.
        game('5');
        assertSame(Game.instance.view, Game.instance.handler);
        assertTrue(Game.instance.gameActive);
        // fast() sets one-tick months, so month 2 is passed well within the waitFor timeout.
        fast();
        waitFor("the date to advance", () -> Game.instance.month > 2);
        slow();
    }

    @Test
    public void b_codesInADialogGiveMoneyFillTheMapAndWin() throws Exception {
        Game.alert.showGoal();
        int money = Game.money;
        // A code typed into an open dialog: this one adds 1000$, and 5 then closes the dialog.
        game('*', '6', '4', '8', '4');
        assertEquals(money + 1000, Game.money);
        game('5');

        Game.alert.showGoal();
        // This code fills the map from corner to corner and closes the dialog by itself.
        game('*', '8', '6', '2', '4');
        assertSame("the code closes the dialog", Game.instance.view, Game.instance.handler);
        assertNotNull(Game.board.cells[0][0].building);
        assertNotNull(Game.board.cells[29][29].building);

        Game.alert.showGoal();
        // This code only marks the win as pending. The win dialog appears after the goal dialog is
        // closed and the city runs.
        game('*', '8', '4', '4', '1');
        assertTrue(Alert.pendingWin);
        fast();
        game('5');
        waitFor("the win dialog", () -> Game.instance.handler instanceof ListMenu);
        assertFalse(Alert.pendingWin);
        // closing it unlocks the next campaign and returns to the title
        game('5');
        waitFor("the title", () -> Display.getDisplay(SimTownMidlet.instance).getCurrent() == SimTownMidlet.instance.canvas);
        slow();
        // Winning campaign 0 makes 1 the best level, so BuildAction(1) is enabled while 2 and 6
        // stay locked.
        assertEquals(1, Game.alert.bestLevel);
        assertEquals(1, Game.alert.level);
        assertTrue(new BuildAction(1).isEnabled());
        assertFalse(new BuildAction(2).isEnabled());
        assertFalse(new BuildAction(6).isEnabled());
    }

    @Test
    public void c_thePhonePausesAndResumesTheCity() throws Exception {
        title('2', '8');
        // Starts campaign index 1, the one just unlocked.
        newGame(1);
        assertEquals(1, Game.alert.level);
        game('5');
        // pauseApp stops the city even at fast speed: the month is the same after 300 ms.
        SimTownMidlet.instance.pauseApp();
        assertFalse(Game.instance.gameActive);
        fast();
        byte month = Game.instance.month;
        Thread.sleep(300);
        assertEquals(month, Game.instance.month);
        SimTownMidlet.instance.startApp();
        assertTrue(Game.instance.gameActive);
        waitFor("the date to go on", () -> Game.instance.month != month);
        slow();
    }

    @Test
    public void d_theYearsAccountsChangeTheMoneyByIncomeLessExpenses() throws Exception {
        // Stops the city, then sleeps so any tick already running ends before the cells are set
        // up.
        Game.instance.gameActive = false;
        Thread.sleep(200);
        MapCell[][] cells = Game.board.cells;
        cells[25][1].setBuilding(null);
        // Type 5 with 40 workers brings income, and type 17 is the police station, here with no
        // wear.
        cells[25][1].setBuilding(Building.create((byte) 5));
        cells[25][1].building.workers = 40;
        cells[25][3].setBuilding(null);
        cells[25][3].setBuilding(Building.create((byte) 17));
        cells[25][3].building.wear = 0;
        // At policeFactor 50, the police's daily cost halves to 15.
        Building.policeFactor = 50;
        byte rate = Game.taxRate;
        int money = Game.money;
        // endYear is private, so it is called by reflection.
        Method endYear = Game.class.getDeclaredMethod("endYear");
        endYear.setAccessible(true);
        endYear.invoke(Game.instance);
        assertTrue(Game.income > 0);
        assertEquals("the police costs half its upkeep at 50%", 15, cells[25][3].building.dailyCost);
        assertTrue(Game.expenses > 0);
        // The money moves by exactly income minus expenses. Example: 1000 with income 300 and
        // expenses 200 ends at 1100.
        assertEquals(money + Game.income - Game.expenses, Game.money);
        assertEquals(rate, Game.taxRate);
        // Restores full police funding for the tests that follow.
        Building.policeFactor = 100;
    }

    @Test
    public void e_theGoalCheckWinsLosesAndWaits() throws Exception {
        int[][] cases = {
            // level, population, money, year, shown, won
            {0, 1499, 0, 1950, 0, 0}, {0, 1500, 0, 1950, 1, 1},
            {1, 2500, 1199, 1950, 0, 0}, {1, 2500, 1200, 1950, 1, 1},
            {2, 2999, 5000, 1970, 0, 0}, {2, 2999, 5000, 1971, 1, 0}, {2, 3000, 1500, 1971, 1, 1},
            {3, 4000, 1500, 2100, 1, 1}, {3, 3999, 1500, 2100, 0, 0},
            {4, 5000, 1799, 2000, 0, 0}, {4, 5000, 1799, 2001, 1, 0},
            {5, 10000, 1999, 1950, 0, 0}, {5, 10000, 2000, 1950, 1, 1},
        };
        // Saves the figures that the table overwrites, so they can be restored afterwards.
        int population = Game.population, money = Game.money, year = Game.year;
        // Each row sets level, population, money and year, then checks whether evaluate shows a
        // result and whether it is a win. Example: level 2 with 2999 people waits in 1970, shows a
        // loss in 1971, and 3000 people with 1500$ in 1971 win.
        for (int[] c : cases) {
            Game.alert.setLevel(c[0]);
            Game.population = c[1];
            Game.money = c[2];
            Game.year = c[3];
            // as if the last dialog was closed: ListMenu's item counter is shared by all dialogs
            Game.instance.view.clearOverlay();
            // Gives the view time to drop the overlay before the next check.
            Thread.sleep(100);
            // index is static, so null is passed as the target.
            field(ListMenu.class, "index").setInt(null, 0);
            Game.alert.evaluate();
            String at = java.util.Arrays.toString(c);
            assertEquals(at, c[4] == 1, field(Alert.class, "showResult").getBoolean(Game.alert));
            assertEquals(at, c[5] == 1, field(Alert.class, "won").getBoolean(Game.alert));
        }
        // Back to campaign 1, the one that c started.
        Game.alert.setLevel(1);
        Game.population = population;
        Game.money = money;
        Game.year = year;
    }

    @Test
    public void f_levelsLoadTheirLakesAndParksAndTheBestLevelIsKept() throws Exception {
        // Loads level 3's map into a cleared board.
        Game.alert.setLevel(3);
        Game.board.reset();
        Game.alert.loadLevel(Game.board);
        // Level 3 has floor 4 at [13][13], a park (type 22) at [27][27], and no lake at [5][5].
        assertEquals(4, Game.board.cells[13][13].floor);
        assertEquals(22, Game.board.cells[27][27].building.type);
        assertEquals(0, Game.board.cells[5][5].floor);
        // 7 is past the last campaign index, so the level stays at 3.
        Game.alert.setLevel(7);
        assertEquals("no level past the random one", 3, Game.alert.level);
        // bestLevel only rises: 0 leaves it at 1, and 4 raises it to 4.
        Game.alert.recordBestLevel(0);
        assertEquals("a lower level keeps the best", 1, Game.alert.bestLevel);
        Game.alert.recordBestLevel(4);
        assertEquals(4, Game.alert.bestLevel);
    }

    @Test
    public void g_homesWithPowerAndTransportGrowAndFiresLeaveRuins() throws Exception {
        Game.alert.setLevel(0);
        // Starts a fresh campaign-0 city for the growth run.
        Game.instance.newGame();
        MapCell[][] cells = Game.board.cells;
        // a row of homes along a road, a wind plant and a power line
        for (int y = 0; y < 8; y++) {
            // Two parallel rows of eight cells: type 8 is the road and type 7 the home zone.
            cells[14][y].setBuilding(Building.create((byte) 8));
            cells[15][y].setBuilding(Building.create((byte) 7));
        }
        // Type 14 is the wind plant, and type 21 is the power line that joins it to the rows.
        cells[13][0].setBuilding(Building.create((byte) 14));
        cells[13][1].setBuilding(Building.create((byte) 21));
        // The type 25 building at [3][3] must turn into type 24, the ruins the test waits for.
        cells[3][3].setBuilding(Building.create((byte) 25));
        fast();
        // Starts the city by setting gameActive, and stops it again once both conditions hold.
        Game.instance.gameActive = true;
        waitFor("the homes to grow", () -> Game.population > 0);
        waitFor("the fire to leave ruins", () -> cells[3][3].building != null && cells[3][3].building.type == 24);
        Game.instance.gameActive = false;
        slow();
    }

    @Test
    public void h_anIncineratorAtFullOutputRisesALevelAndKeepsWorking() throws Exception {
        // Type 16 is the incinerator; it goes into an emptied corner cell.
        Building plant = Building.create((byte) 16);
        Game.board.cells[28][28].setBuilding(null);
        Game.board.cells[28][28].setBuilding(plant);
        // 1000 full-output ticks raise it a level, seen as minWorkers 18.
        runAtFullOutput(plant, 1000);
        assertEquals(18, plant.minWorkers);
        // One more full tick after the level rise must still reach maxProduction.
        runAtFullOutput(plant, 1);
        assertEquals(plant.maxProduction, plant.production);
    }
}
