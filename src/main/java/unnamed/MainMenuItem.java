package unnamed;

import cz.dj.simtown.SimTownMidlet;

import javax.microedition.lcdui.Canvas;

public final class MainMenuItem extends MenuItem {
    public static MainMenuItem loadItem;
    public static MainMenuItem tasksItem;

    public MainMenuItem(String text, boolean b) {
        super(text);
        this.enabled = b;
        if (text == "Загрузить") {
            loadItem = this;
        }
        if (text == "Задания") {
            tasksItem = this;
        }
    }

    public final void activate() {
        if (this.label == "Конец") {
            SimTownMidlet.instance.saveAndQuit();
            return;
        }
        if (this.label == "Приостановить") {
            Game.current.overlay = false;
            Game.current.command.show(ViewState.GAME);
            GameCanvas2.needsRedraw = true;
            return;
        }
        if (this.label == "Продолжить") {
            if (Game.current == null) return;
            GameCanvas2.menuOpen = false;
            if (!Game.current.clearOverlay()) {
                ((Canvas)Game.current.command).repaint();
                Game.current.toggleMapMode();
                SimTownMidlet.instance.showMenu();
            } else {
                Game.current.overlay = true;
            }
            Game.current.command.show(ViewState.GAME);
            Settings.music.play((byte)1);
            GameCanvas2.needsRedraw = true;
            return;
        }
        if (this.label == "Главное меню") {
            Game.current.toggleGrid();
            return;
        }
        if (this.label == "Задания") {
            Game.missions.show();
        } else {
            if (this.label == "Загрузить") {
                if (Game.current != null) {
                    Game.current.dispose();
                }
                new Game(SimTownMidlet.instance);
                Game.current.init();
                Game.current.start();
                tasksItem.enabled = Game.missions.count < 6;
                Game.current.refresh();
                SimTownMidlet.instance.showMenu();
                Settings.music.play((byte)1);
                return;
            }
            if (this.label == "Сохранить") {
                Game.current.clearAction();
                loadItem.enabled = true;
            } else {
                if (this.label == "Звук") {
                    Settings.setSound(!Settings.soundOn);
                    ((Canvas)SimTownMidlet.instance.canvas).repaint();
                    if (!Settings.soundOn) return;
                    Settings.music.play((byte)3);
                    return;
                }
                if (this.label == "Справка") {
                    Game.helpScreen.open(null, 7);
                    return;
                }
                if (this.label == "Об игре") {
                    Game.helpScreen.open(null, 8);
                    return;
                }
                if (this.label == "Нормальная    ") {
                    Game.difficulty = 70;
                    Game.speed = 120;
                } else if (this.label == "Высшая") {
                    Game.difficulty = 40;
                    Game.speed = 70;
                } else {
                    if (this.label != "Самая высокая") return;
                    Game.difficulty = 30;
                    Game.speed = 40;
                }
            }
        }
        Game.current.command.show(ViewState.GAME);
    }

    public final String getLabel() {
        if (this.label == "Звук" && Settings.soundOn || this.label == "Нормальная    " && Game.difficulty == 70 || this.label == "Высшая" && Game.difficulty == 40 || this.label == "Самая высокая" && Game.difficulty == 30) {
            return new StringBuffer(this.label).append("  ").append('x').toString();
        }
        return this.label;
    }

    public final boolean isEnabled() {
        if (this.label == "Продолжить") {
            if (Game.current == null) return false;
            if (Game.current.clearOverlay()) {
                if (Game.current.overlay) {
                    this.label = "Приостановить";
                    return true;
                }
                return this.enabled;
            }
            if (!(Game.current != null && Game.current.rightPanel && !Game.current.overlay)) return false;
            return true;
        }
        if (this.label != "Приостановить") return this.enabled;
        if (Game.current == null) return this.enabled;
        if (Game.current.overlay) return this.enabled;
        this.label = "Продолжить";
        return true;
    }
}
