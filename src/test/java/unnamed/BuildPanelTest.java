/*
 * Plays the build panel through the shared midlet that HostTest starts. The tests run in name
 * order, so each one continues from the city the previous one left. Test a starts campaign 0 and
 * builds the road at cells[15][15], which b, c and e then reuse. The other tests press keys
 * through game() or call MenuItem.apply directly on cells. They check the chosen command, the
 * board, the money and the query dialogs.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The build panel, building, the shortcuts, the query tool and moving over the map. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BuildPanelTest extends HostTest {

    @Test
    public void a_theBuildPanelPicksARoadThatFiveBuildsForItsCost() throws Exception {
        newGame(0);
        // Closes the goal dialog so that keys reach the game view.
        game('5');
        GameCanvas2 view = Game.instance.view;
        game(SOFT_LEFT);
        assertSame(view.leftPanel, Game.instance.handler);
        // The left panel opens on its first item, the Транспорт submenu.
        assertEquals("Транспорт", selected(view.leftPanel).getLabel());
        // 5 opens the submenu on its first enabled entry, the road. 8 finds no enabled entry below
        // it, so the selection stays put.
        game('5', '8');
        assertEquals("the other roads are locked in campaign 1", "Дорога", selected(view.leftPanel).getLabel());
        // Choosing a tool closes the menu and makes the tool the view's command.
        game('5');
        assertFalse(GameCanvas2.menuOpen);
        assertSame(Menu.roadItem, view.command);
        assertEquals("5$", view.command.getHint());
        game('5');
        // 5 builds at the cursor: type 8 is the road, and 1000 - 5$ leaves 995.
        assertEquals(8, Game.board.cells[15][15].building.type);
        assertEquals(995, Game.money);
    }

    @Test
    public void b_buildingIsRefusedOnTakenCellsLakesAndWithoutMoney() throws Exception {
        // the city stands still: a plant without workers would soon stop giving power
        Game.instance.gameActive = false;
        MapCell[][] cells = Game.board.cells;
        Building road = cells[15][15].building;
        // Building on the road cell keeps the same Building object there.
        Menu.roadItem.apply(cells[15][15]);
        assertSame(road, cells[15][15].building);
        // cells[5][5] is a lake on this campaign's map.
        Menu.roadItem.apply(cells[5][5]);
        assertNull("a lake takes nothing", cells[5][5].building);
        // 4$ is below the road's 5$ cost, so both tools refuse and no money is taken.
        Game.money = 4;
        Menu.roadItem.apply(cells[15][17]);
        Menu.homeZoneItem.apply(cells[16][17]);
        assertNull(cells[15][17].building);
        assertNull(cells[16][17].building);
        assertEquals(4, Game.money);
        Game.money = 1000;
        // demolition: 10$ for a building, nothing for an empty cell
        Menu.demolitionItem.apply(cells[16][17]);
        assertEquals(1000, Game.money);
        // cells[10][10] holds a park from the level data, so demolishing it costs 10$: 1000 - 10 =
        // 990.
        Menu.demolitionItem.apply(cells[10][10]);
        assertNull(cells[10][10].building);
        assertEquals(990, Game.money);
    }

    @Test
    public void c_roadsJoinAndPowerLinesCarryPower() throws Exception {
        MapCell[][] cells = Game.board.cells;
        // A road placed next to the first gives both non-zero links, and the old road gets a
        // neighbour pointer to the new one.
        Menu.roadItem.apply(cells[15][16]);
        Building a = cells[15][15].building, b = cells[15][16].building;
        assertTrue(a.links != 0 && b.links != 0);
        assertTrue(a.upNeighbour == b || a.downNeighbour == b || a.leftNeighbour == b || a.rightNeighbour == b);

        // Type 14 is a power plant. The line at [20][6] carries its power to the zone at [20][7],
        // while [22][7] touches nothing powered.
        new ShopItem("", (byte) 14).apply(cells[20][5]);
        Menu.powerLineItem.apply(cells[20][6]);
        Menu.homeZoneItem.apply(cells[20][7]);
        Menu.homeZoneItem.apply(cells[22][7]);
        assertTrue(cells[20][7].building.powered);
        assertFalse(cells[22][7].building.powered);
        assertTrue(queryLines(cells[20][7]).contains("Электричетво: Да"));
        // Each query opens a dialog, and 5 closes it.
        game('5');
        assertTrue(queryLines(cells[22][7]).contains("Электричетво: Нет"));
        game('5');
    }

    @Test
    public void d_shortcutKeysPickTheirToolsAndTheRightSoftKeyDropsThem() throws Exception {
        GameCanvas2 view = Game.instance.view;
        // Pressing 1 a second time moves from the home zone to the shop zone. 3, 7, 9 and * pick
        // demolition, the factory zone, the power line and the road.
        int[] keys = {'1', '1', '3', '7', '9', '*'};
        MenuItem[] tools = {Menu.homeZoneItem, Menu.shopZoneItem, Menu.demolitionItem, Menu.factoryZoneItem, Menu.powerLineItem, Menu.roadItem};
        for (int i = 0; i < keys.length; i++) {
            game(keys[i]);
            assertSame("key " + (char) keys[i], tools[i], view.command);
        }
        // At level 3, the * key gives the highway instead of the road.
        Game.alert.setLevel(3);
        game('*');
        assertSame("the highway from campaign 4", Menu.highwayItem, view.command);
        Game.alert.setLevel(0);
        // CLEAR picks the query tool.
        game(CLEAR);
        assertSame(Menu.queryItem, view.command);
        // The right soft key first drops the tool, then opens the game panel, then closes it
        // again.
        game(SOFT_RIGHT);
        assertNull(view.command);
        assertFalse(GameCanvas2.menuOpen);
        game(SOFT_RIGHT);
        assertSame(view.rightPanel, Game.instance.handler);
        game(SOFT_RIGHT);
        assertSame(view, Game.instance.handler);
    }

    @Test
    public void e_theQueryToolShowsTheCellAndCloses() throws Exception {
        // Queries the cell under the cursor, which is still the road from test a; the dialog
        // becomes the key handler.
        game(CLEAR, '5');
        assertTrue(Game.instance.handler instanceof ListMenu);
        List<String> lines = lines((ListMenu) Game.instance.handler);
        assertEquals("Стройка: Дорога", lines.get(0));
        assertTrue(lines.contains("Транспорт:Да"));
        assertTrue(lines.contains("Электричетво: Нет"));
        // Closing the query dialog also clears the command.
        game('5');
        assertSame(Game.instance.view, Game.instance.handler);
        assertNull(Game.instance.view.command);
    }

    @Test
    public void f_theCursorCrossesTheMapAndTheViewFollows() throws Exception {
        GameCanvas2 view = Game.instance.view;
        // A 1 ms frame makes game() wait only about 4 * 1 + 60 = 64 ms per key.
        Game.frameDelay = 1;
        for (int i = 0; i < 16; i++) {
            // From 15, sixteen steps right and down would pass 29, so the cursor stops at the edge
            // and the view scrolls after it.
            game('6', '8');
        }
        assertEquals(29, view.cursorCol);
        assertEquals(29, view.cursorRow);
        assertTrue(field(GameCanvas2.class, "viewCol").getInt(view) > 15);
        for (int i = 0; i < 30; i++) {
            // Thirty steps left and up bring the cursor back from 29 to 0.
            game('4', '2');
        }
        assertEquals(0, view.cursorCol);
        assertEquals(0, view.cursorRow);
        assertTrue(field(GameCanvas2.class, "viewCol").getInt(view) < 15);
        // # switches the compact layout on and then off.
        game('#');
        assertTrue(MapCell.compactLayout);
        game('#');
        assertFalse(MapCell.compactLayout);
        // 0 toggles the grid: two presses leave it hidden, and a third shows it.
        game('0', '0');
        assertFalse(GameCanvas2.gridVisible);
        game('0');
        assertTrue(GameCanvas2.gridVisible);
        // Restores the frame delay that slow() uses.
        Game.frameDelay = 70;
    }

    @Test
    public void g_eachCampaignUnlocksWhatItsGoalAnnounces() throws Exception {
        // The labels that each campaign index adds to the build panel; indexes 0 and 6 add none.
        String[][] unlocked = {{}, {"Остановка", "Полиция", "Пожарное депо", "Услуги"},
            {"Тепловая элек.", "Мусоросж. cт.", "Школа"}, {"Озеро", "Автомагистраль"},
            {"Атомная элек.", "Больница"}, {"Железная дор.", "Вокзал"}, {}};
        Menu panel = Game.instance.view.leftPanel;
        MenuItem[] slots = (MenuItem[]) field(Menu.class, "slots").get(panel);
        TreeSet<String> locked = new TreeSet<>();
        // Starts with every label that some campaign unlocks.
        for (String[] labels : unlocked) {
            locked.addAll(Arrays.asList(labels));
        }
        for (int level = 0; level < 7; level++) {
            // At each level, the disabled slots must be exactly the labels still locked. At level
            // 0 these are the 4 + 3 + 2 + 2 + 2 = 13 labels of levels 1 to 5.
            Game.alert.setLevel(level);
            panel.setEnabledMask(Game.alert.getBuildMask());
            locked.removeAll(Arrays.asList(unlocked[level]));
            TreeSet<String> disabled = new TreeSet<>();
            for (MenuItem item : slots) {
                if (!item.isEnabled()) {
                    disabled.add(item.getLabel());
                }
            }
            assertEquals("level " + level, locked, disabled);
        }
    }

    /**
     * Runs the query tool on a cell and returns its dialog's lines after the heading. The dialog
     * stays open for the caller to close.
     */
    static List<String> queryLines(MapCell cell) throws Exception {
        Menu.queryItem.apply(cell);
        return lines((ListMenu) Game.instance.handler);
    }
}
