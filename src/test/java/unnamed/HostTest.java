package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cz.dj.simtown.SimTownMidlet;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.microemu.app.Headless;

/** Starts SimTownMidlet in MicroEmulator's headless host (one per test class) and presses its keys. */
public abstract class HostTest {
    /**
     * Emulator key codes. Menu.handleKey also takes -8 (CLEAR) as back.
     */
    static final int SOFT_LEFT = -6, SOFT_RIGHT = -7, CLEAR = -8;

    @BeforeClass
    public static void startMidlet() throws Exception {
        // The system class loader lets the tests read the same static fields the MIDlet uses, such
        // as Game.instance.
        Headless.main(new String[]{"--usesystemclassloader", "cz.dj.simtown.SimTownMidlet"});
        // the title menu is ready once the loading thread has switched the sound on
        waitFor("title menu", () -> Settings.enabled);
        // A short pause after the sound comes on before any key is sent.
        Thread.sleep(200);
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    static void waitFor(String what, Condition c) throws Exception {
        // Gives up after 20 s, polling every 20 ms.
        long end = System.currentTimeMillis() + 20000;
        while (!c.holds()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** Keys on the title screen, handled at once. */
    static void title(int... keys) {
        for (int k : keys) {
            SimTownMidlet.instance.canvas.keyPressed(k);
        }
    }

    /** Keys on the game view, taken by the game's own thread. */
    static void game(int... keys) throws Exception {
        for (int k : keys) {
            Game.instance.view.keyPressed(k);
            // a busy game thread takes the key late: wait for it, then for its frame
            waitFor("the key taken", () -> field(GameCanvas2.class, "lastAction").getByte(Game.instance.view) == 0);
            // About four frames: 340 ms at the normal delay of 70 and 64 ms at 1.
            Thread.sleep(4L * Game.frameDelay + 60);
        }
    }

    /** Title → Новая игра → campaign n → closes its intro: the city starts with its goal dialog. */
    static void newGame(int campaign) throws Exception {
        titleTo("Новая игра");
        title('5');
        for (int i = 0; i < campaign; i++) {
            title('8');
        }
        // The chosen campaign first opens its intro help screen; the next '5' closes it.
        title('5');
        assertTrue(Game.helpScreen.open);
        title('5');
        waitFor("the game view", () -> Game.instance != null && Game.instance.isCanvasShown());
    }

    /** Months pass as fast as the game loop allows. */
    static void fast() {
        Game.frameDelay = 1;
        Game.monthLength = 1;
    }

    static void slow() {
        // Normal speed, as set by the speed item Нормальная.
        Game.frameDelay = 70;
        Game.monthLength = 120;
    }

    /** A powered building with all the workers it takes, for that many ticks. */
    static void runAtFullOutput(Building b, int ticks) {
        for (int i = 0; i < ticks; i++) {
            // Everything is set again before each tick, so the result depends only on the tick
            // count.
            b.powered = true;
            b.timer = 0;
            b.workers = b.maxWorkers;
            b.tick();
        }
    }

    /** Up to the top of the title menu, then down to the item with this label. */
    static void titleTo(String label) throws Exception {
        // Seven presses reach the top of the title menu from any item; at the top, up changes
        // nothing.
        title('2', '2', '2', '2', '2', '2', '2');
        for (int i = 0; i < 7 && !label.equals(selected().getLabel()); i++) {
            title('8');
        }
        assertEquals(label, selected().getLabel());
    }

    /** The selected item of the title menu. */
    static MenuItem selected() throws Exception {
        return selected((Menu) field(GameCanvas.class, "menu").get(SimTownMidlet.instance.canvas));
    }

    static MenuItem selected(Menu menu) throws Exception {
        // Follows an open submenu.
        Menu shown = (Menu) field(Menu.class, "shown").get(menu);
        return items(shown)[field(Menu.class, "selected").getInt(shown)];
    }

    static MenuItem[] items(Menu menu) throws Exception {
        return (MenuItem[]) field(Menu.class, "items").get(menu);
    }

    static Field field(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** The lines of a dialog after its heading. */
    static List<String> lines(ListMenu menu) throws Exception {
        List<String> lines = new ArrayList<>();
        for (ListItem item : (ListItem[]) field(ListMenu.class, "items").get(menu)) {
            if (item instanceof TextItem) {
                lines.add((String) field(TextItem.class, "label").get(item));
            }
        }
        // Takes the lines after the first " " line. Without one, indexOf gives -1 and every line
        // is returned.
        return lines.subList(lines.indexOf(" ") + 1, lines.size());
    }
}
