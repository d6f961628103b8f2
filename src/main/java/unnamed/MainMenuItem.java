/*
 * Main and pause menu entry whose action is chosen by its label: quit, pause or resume, back to
 * the main menu, goals, load, save, sound toggle, help pages and three speed presets. Labels are
 * compared with ==, so a branch matches only when the item was built from the identical literal.
 * The load and tasks items are kept in statics so other actions can enable them. isEnabled
 * switches the pause entry's label between the pause and resume texts to match the game state.
 */
package unnamed;

import cz.dj.simtown.SimTownMidlet;

public final class MainMenuItem extends MenuItem {
    public static MainMenuItem loadItem;
    public static MainMenuItem tasksItem;

    public MainMenuItem(String text, boolean enabled) {
        super(text);
        this.enabled = enabled;
        if (text == "Загрузить") {
            loadItem = this;
        }
        if (text == "Задания") {
            tasksItem = this;
        }
    }

    /**
     * Save, goals and the speed presets end by resetting the view command to Menu.defaultState.
     * Pause and resume set it themselves, and the quit, main menu, load, sound and help branches
     * return without it.
     */
    public final void activate() {
        if (this.label == "Конец") {
            SimTownMidlet.instance.saveAndQuit();
            return;
        }
        if (this.label == "Приостановить") {
            Game.instance.gameActive = false;
            Game.instance.view.setCommand(Menu.defaultState);
            GameCanvas2.needsRedraw = true;
            return;
        }
        if (this.label == "Продолжить") {
            if (Game.instance == null) return;
            GameCanvas2.menuOpen = false;
            // Resuming while the game canvas isn't showing repaints and displays the game, then
            // calls showMenu. Resuming on the canvas only sets gameActive.
            if (!Game.instance.isCanvasShown()) {
                Game.instance.view.repaint();
                Game.instance.display();
                SimTownMidlet.instance.showMenu();
            } else {
                Game.instance.gameActive = true;
            }
            Game.instance.view.setCommand(Menu.defaultState);
            Settings.instance.playTrack((byte)1);
            GameCanvas2.needsRedraw = true;
            return;
        }
        if (this.label == "Главное меню") {
            Game.instance.backToMenu();
            return;
        }
        if (this.label == "Задания") {
            Game.alert.showGoal();
        } else {
            if (this.label == "Загрузить") {
                if (Game.instance != null) {
                    // Any running game is stopped before a new one is built and loaded. The tasks
                    // item is enabled only while Game.alert.level is below 6.
                    Game.instance.stop();
                }
                new Game(SimTownMidlet.instance);
                Game.instance.loadGame();
                Game.instance.start();
                tasksItem.enabled = Game.alert.level < 6;
                Game.instance.view.refresh();
                SimTownMidlet.instance.showMenu();
                Settings.instance.playTrack((byte)1);
                return;
            }
            if (this.label == "Сохранить") {
                Game.instance.saveGame();
                // A successful save makes the load entry available.
                loadItem.enabled = true;
            } else {
                if (this.label == "Звук") {
                    Settings.setEnabled(!Settings.enabled);
                    SimTownMidlet.instance.canvas.repaint();
                    if (!Settings.enabled) return;
                    Settings.instance.playTrack((byte)3);
                    return;
                }
                if (this.label == "Справка") {
                    // The help and about entries open help pages 7 and 8, with no owner to notify.
                    Game.helpScreen.open(null, 7);
                    return;
                }
                if (this.label == "Об игре") {
                    Game.helpScreen.open(null, 8);
                    return;
                }
                // Each speed preset sets frame delay and month length together. getLabel
                // recognises the active preset by frameDelay alone, so a delay of 40 marks the
                // second one.
                if (this.label == "Нормальная    ") {
                    Game.frameDelay = 70;
                    Game.monthLength = 120;
                } else if (this.label == "Высшая") {
                    Game.frameDelay = 40;
                    Game.monthLength = 70;
                } else {
                    if (this.label != "Самая высокая") return;
                    Game.frameDelay = 30;
                    Game.monthLength = 40;
                }
            }
        }
        Game.instance.view.setCommand(Menu.defaultState);
    }

    public final String getLabel() {
        // Appends two spaces and an 'x' when sound is on, or when the label's speed preset matches
        // Game.frameDelay (70, 40 or 30).
        if (this.label == "Звук" && Settings.enabled || this.label == "Нормальная    " && Game.frameDelay == 70 || this.label == "Высшая" && Game.frameDelay == 40 || this.label == "Самая высокая" && Game.frameDelay == 30) {
            return new StringBuffer(this.label).append("  ").append('x').toString();
        }
        return this.label;
    }

    /**
     * Besides answering, it switches the pause/resume label. Resume on a showing canvas with the
     * game running becomes pause, and pause with the game stopped becomes resume; both are then
     * enabled. Away from the canvas, resume is enabled only while the game loops but is inactive.
     */
    public final boolean isEnabled() {
        if (this.label == "Продолжить") {
            if (Game.instance == null) return false;
            if (Game.instance.isCanvasShown()) {
                if (Game.instance.gameActive) {
                    this.label = "Приостановить";
                    return true;
                }
                return this.enabled;
            }
            if (!(Game.instance != null && Game.instance.looping && !Game.instance.gameActive)) return false;
            return true;
        }
        if (this.label != "Приостановить") return this.enabled;
        if (Game.instance == null) return this.enabled;
        if (Game.instance.gameActive) return this.enabled;
        this.label = "Продолжить";
        return true;
    }
}
