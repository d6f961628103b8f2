/*
 * Builds one of three key-driven menus chosen by kind: 0 is the build panel whose slots come from
 * building types, 1 is the in-game panel, and any other value gives the title menu with seven
 * campaign entries. The root menu keeps in shown the menu that handleKey and paint act on, which
 * is either itself or an opened submenu. Opening a submenu links it back through parent, and
 * backing out clears that link. On kinds 0 and 1, a chosen item goes to Game.instance.openItem
 * before activate. Slot 23 copies queryItem when a kind-0 menu is built, so queryItem has to be
 * assigned first.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Menu hry: titulni menu (2), levy stavebni panel (0) a pravy herni panel (1); ContentMenuItem otevira podmenu.
 */
public final class Menu implements EventHandler {
    // nastroj dotazu (nastavi GameCanvas2)
    public static MenuItem queryItem;
    // prikaz herniho pohledu, kdyz neni vybran zadny nastroj
    public static final MenuItem defaultState = null;
    // nastroje pro klavesove zkratky (1, 3, 7, 9, *)
    public static MenuItem homeZoneItem;
    public static MenuItem shopZoneItem;
    public static MenuItem demolitionItem;
    public static MenuItem factoryZoneItem;
    public static MenuItem powerLineItem;
    public static MenuItem highwayItem;
    public static MenuItem roadItem;

    /**
     * Read only on the root menu: handleKey and paint use this.kind, not the kind of the shown
     * submenu.
     */
    private byte kind;
    /**
     * Puts a panel against the left or the right screen edge; the title menu ignores it.
     */
    private boolean leftSide;
    private MenuItem[] items;
    // polozky stavebniho panelu podle bitu masky
    private MenuItem[] slots;
    /**
     * Set only while this menu is open as a submenu, and points to the menu that back returns to.
     */
    private Menu parent;
    /**
     * On the root menu this is the menu now on screen; reset makes every menu point to itself.
     */
    private Menu shown;
    private int selected;
    /**
     * Index of the top visible row; paint moves it so that selected stays in view.
     */
    private int first;

    // podmenu
    private Menu(MenuItem[] items) {
        // kind and leftSide stay at their defaults because paint and handleKey read them from the
        // root menu.
        this.items = items;
    }

    public Menu(byte kind, boolean leftSide) {
        this.kind = kind;
        this.leftSide = leftSide;
        switch (kind) {
        case 0:
            // Index i of this table gives slot i. Zeros mark slots 13, 18 and 19, which become
            // submenus, and slot 16, the item labelled Снос. For example, types[10] is 8, so slot
            // 10 builds type 8, the road.
            byte[] types = {15, 13, 11, 17, 18, 16, 14, 21, 19, 20, 8, 10, 12, 0, 23, 22, 0, 9, 0, 0, 7, 3, 5};
            slots = new MenuItem[24];
            for (int i = 0; i < 23; ++i) {
                // Slots 20 to 22 become BuildItem. Slots below 18, except 13, become ShopItem.
                if (i > 19) {
                    slots[i] = new BuildItem(Building.create(types[i]).getName(), types[i]);
                } else if (i != 13 && i < 18) {
                    slots[i] = new ShopItem(i == 16 ? "Снос" : Building.create(types[i]).getName(), types[i]);
                }
            }
            // The submenus reuse the slot objects, so the setEnabledMask bits reach their entries
            // too.
            slots[13] = new ContentMenuItem("Услуги", new Menu(new MenuItem[]{slots[5], slots[3], slots[4], slots[8], slots[9]}));
            slots[18] = new ContentMenuItem("Транспорт", new Menu(new MenuItem[]{slots[10], slots[17], slots[11], slots[2], slots[12]}));
            slots[19] = new ContentMenuItem("Электричетво", new Menu(new MenuItem[]{slots[7], slots[6], slots[0], slots[1]}));
            slots[23] = queryItem;
            // Top-level order: the three submenus come first, mixed with direct tools, and the
            // query tool comes last.
            items = new MenuItem[]{slots[18], slots[19], slots[13], slots[15], slots[14], slots[20], slots[21], slots[22], slots[16], slots[23]};
            // Publishes the tools that the shortcut keys pick; building another kind-0 menu
            // overwrites them.
            homeZoneItem = slots[20];
            shopZoneItem = slots[21];
            factoryZoneItem = slots[22];
            demolitionItem = slots[16];
            powerLineItem = slots[7];
            roadItem = slots[10];
            highwayItem = slots[17];
            break;
        case 1:
            items = new MenuItem[]{new MainMenuItem("Приостановить", true), new MainMenuItem("Задания", true),
                new CityInfoScreen("Обзор"), new CityInfoScreen("Бюджет"),
                new ContentMenuItem("Карты", new Menu(new MenuItem[]{new ScreenLinkItem("Здания", (byte) 21),
                    new ScreenLinkItem("Преступность", (byte) 22), new ScreenLinkItem("Загрязнение", (byte) 23),
                    new ScreenLinkItem("Риск пожара", (byte) 24)})),
                new MainMenuItem("Сохранить", true),
                new ContentMenuItem("Скорость", new Menu(new MenuItem[]{new MainMenuItem("Нормальная    ", true),
                    new MainMenuItem("Высшая", true), new MainMenuItem("Самая высокая", true)})),
                new MainMenuItem("Звук", true), new MainMenuItem("Справка", true), new MainMenuItem("Главное меню", true)};
            break;
        default:
            // One BuildAction for each campaign index from 0 to 6, listed in the Новая игра
            // submenu.
            MenuItem[] campaigns = new MenuItem[7];
            for (int i = 0; i < 7; ++i) {
                campaigns[i] = new BuildAction(i);
            }
            items = new MenuItem[]{new MainMenuItem("Продолжить", true), new ContentMenuItem("Новая игра", new Menu(campaigns)),
                new MainMenuItem("Загрузить", false), new MainMenuItem("Звук", true), new MainMenuItem("Справка", true),
                new MainMenuItem("Об игре", true), new MainMenuItem("Конец", true)};
        }
        // Starts at the top level on the first enabled item.
        reset();
    }

    // bit i povoli polozku i stavebniho panelu
    public final void setEnabledMask(int mask) {
        // Walks all 24 slots, so every slot, slot 23 included, must hold an item. For example,
        // mask 5 (binary 101) enables slots 0 and 2 and disables the rest.
        for (int i = 0; i < slots.length; ++i) {
            slots[i].enabled = (mask >> i & 1) != 0;
        }
        // Resets so the selection moves off items that the new mask may have disabled.
        reset();
    }

    public final void layout() {
        reset();
    }

    public final void reset() {
        shown = this;
        selected = first = 0;
        // If no item is enabled, the selection stops on the last one, so selected stays inside
        // items.
        while (selected < items.length - 1 && !items[selected].isEnabled()) {
            ++selected;
        }
    }

    public final void handleKey(byte key) {
        // Keys act on the displayed menu, which may be a submenu. The key codes are 1 up, 2 down,
        // 3 or -8 back, and 9 select.
        Menu m = shown;
        int i = m.selected;
        switch (key) {
        case 1:
            // Skips disabled items going up. Example: selected 3, item 2 disabled, item 1 enabled
            // gives 1. If nothing is found, i ends at -1 and the bounds check below keeps the old
            // selection.
            while (--i >= 0 && !m.items[i].isEnabled()) {
            }
            break;
        case 2:
            while (++i < m.items.length && !m.items[i].isEnabled()) {
            }
            break;
        case 3:
        case -8:
            // Back does nothing at the top level. Clearing parent leaves the closed submenu
            // unlinked until it opens again.
            if (m.parent != null) {
                shown = m.parent;
                m.parent = null;
            }
            return;
        case 9:
            MenuItem item = m.items[i];
            if (!item.isEnabled()) {
                return;
            }
            if (item.getSubmenu() != null) {
                // The submenu is reset before its parent is linked, so it opens on its first
                // enabled item with its scroll at the top.
                shown = item.getSubmenu();
                shown.reset();
                shown.parent = m;
                return;
            }
            // Only the build and game panels report the item to Game.instance; title items are
            // activated directly.
            if (kind != 2) {
                Game.instance.openItem(item);
            }
            item.activate();
            return;
        }
        // Keys other than up and down leave i unchanged, so the selection stays where it was.
        if (i >= 0 && i < m.items.length) {
            m.selected = i;
        }
    }

    public final void paint(Graphics g) {
        Menu m = shown;
        g.setFont(GameCanvas2.font);
        // Rows get two pixels of spacing. The box adds three pixels of padding above and below,
        // which is the 6 in rows and in height.
        int lineHeight = GameCanvas2.font.getHeight() + 2;
        int width = 0;
        for (int i = 0; i < m.items.length; ++i) {
            width = Math.max(width, GameCanvas2.font.stringWidth(labelOf(m.items[i])));
        }
        // The 12 pixels cover the 6-pixel text margin on the left and a matching margin on the
        // right.
        width += 12;
        // The title menu sits 29 pixels into a 128-pixel block centred on the board; the panels
        // start 23 pixels from the top.
        int top = kind == 2 ? (GameCanvas2.boardHeight - 128) / 2 + 29 : 23;
        // Counts the rows that fit and caps them at the item count. Example: a 200-pixel board,
        // top 23 and 14-pixel rows give (200 - 23 - 6) / 14 = 12 rows.
        int rows = Math.min(m.items.length, (GameCanvas2.boardHeight - top - 6) / lineHeight);
        // Scrolls to keep the selection visible. Example: with 5 rows, first 0 and selected 7,
        // first becomes 3 and rows 3 to 7 are shown.
        if (m.selected < m.first) {
            m.first = m.selected;
        } else if (m.selected >= m.first + rows) {
            m.first = m.selected - rows + 1;
        }
        // The title menu is centred horizontally; the panels sit flush against the left or right
        // screen edge.
        int left = kind == 2 ? (GameCanvas2.screenWidth - width) / 2 : (leftSide ? 0 : GameCanvas2.screenWidth - width);
        int height = rows * lineHeight + 6;
        g.setColor(0x313131);
        g.fillRect(left, top, width, height);
        g.setColor(0xACACAC);
        g.drawRect(left, top, width - 1, height - 1);
        for (int i = 0; i < rows; ++i) {
            MenuItem item = m.items[m.first + i];
            int y = top + 3 + i * lineHeight;
            // isEnabled() first: it switches the label between Приостановить and Продолжить
            boolean enabled = item.isEnabled();
            g.setColor(enabled ? 0xFFFFFF : 0x6C6C6C);
            if (m.first + i == m.selected) {
                g.setColor(0xF9F18F);
                g.fillRect(left + 2, y, width - 4, lineHeight);
                // On the highlighted row, enabled text turns black and disabled text stays grey.
                g.setColor(enabled ? 0 : 0x6C6C6C);
            }
            g.drawString(labelOf(item), left + 6, y + 1, Graphics.TOP | Graphics.LEFT);
        }
    }

    private static String labelOf(MenuItem item) {
        String label = item.getLabel();
        // The submenu marker is added both when measuring and when drawing, so the box width fits
        // it. A null label is shown as ?.
        return label == null ? "?" : (item.getSubmenu() != null ? label + " >" : label);
    }
}
