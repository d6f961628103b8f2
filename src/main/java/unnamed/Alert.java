/*
 * Runs the level campaign. loadLevel fills the board from the level file, and getBuildMask gives
 * the left panel the mask for the current level. showGoal and evaluate fill one shared ListMenu
 * with the goal or the result, and onAction, as that menu's listener, advances the level and
 * restarts the game after a result. setLevel accepts only 0..6; level 6 has no map, goal or check,
 * and it shares level 5's mask. evaluate reads the static counters kept by Game, and the static
 * pendingWin flag makes the next evaluation count as a win.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class Alert implements ActionListener {
   /**
    * Closes each level's block in the level file; the skip loop in loadLevel counts these markers
    * to reach the wanted level.
    */
   public static byte endMarker = (byte)127;
   /**
    * Ends the floor entries of a level block; building entries then follow up to endMarker.
    */
   public static byte parksMarker = (byte)126;
   /**
    * When set, the next evaluate reports a win whatever the counters are, and evaluate clears it
    * once used.
    */
   public static boolean pendingWin = false;
   public byte level = 0;
   /**
    * Highest level reached; onAction and recordBestLevel only ever raise it, and Game writes it as
    * the first save record.
    */
   public byte bestLevel;
   /**
    * True while a win or loss screen is up; onAction acts only when it is set.
    */
   private boolean showResult = false;
   private boolean won;
   /**
    * One menu shared by the goal and result screens, with this object as listener so a
    * confirmation reaches onAction.
    */
   private ListMenu menu = new ListMenu(this);

   /**
    * Does nothing at level 6 or above. Example: at level 2 it skips two blocks, then reads x, y,
    * floor triples until byte 126 and x, y building pairs until byte 127.
    */
   public final void loadLevel(Board board) {
      if (this.level < 6) {
         DataInputStream in = null;
         byte pass;

         try {
            in = new DataInputStream(this.getClass().getResourceAsStream("/levels.dat"));

            // skip the data of all earlier levels
            for(pass = this.level; pass > 0; --pass) {
               // Reads byte by byte until the marker, so each pass consumes one earlier block
               // including its closing marker.
               while(in.readByte() != endMarker) {
               }
            }

            // floor entries: x, y, floor type
            for(; (pass = in.readByte()) != parksMarker; ) {
               // Java evaluates operands left to right, so with x already in pass the next byte
               // read is the y index and the one after it the floor type.
               board.cells[pass][in.readByte()].setFloor(in.readByte());
            }

            // building entries: x, y
            for(; (pass = in.readByte()) != endMarker; board.cells[pass][in.readByte()].setBuilding(Building.create((byte)22))) {
            }

            // On an IOException the cells filled so far stay as they are and the exception is
            // dropped.
            in.close();
         } catch (IOException e) {
         }

      }
   }

   /**
    * Mask of enabled build items in the left panel, chosen per level; level 5, level 6 and any
    * other value share one mask. Game applies it after newGame and loadGame.
    */
   public final int getBuildMask() {
      switch(this.level) {
      case 0:
         return 1073579200;
      case 1:
         return 1073587420;
      case 2:
         return 1073587965;
      case 3:
         return 1073735421;
      case 4:
         return 1073735679;
      case 5:
      case 6:
         return 1073741823;
      default:
         return 1073741823;
      }
   }

   /**
    * Called by Game at each month tick. Levels 2 and 4 also end in a loss once the year passes
    * 1970 or 2000; the others show a result only on a win, so they cannot be lost. Example: level
    * 2, year 1971, 2800 people gives won false but showResult true, so the loss screen appears.
    */
   public final void evaluate() {
      if (this.level < 6) {
         this.won = false;
         this.showResult = false;
         switch(this.level) {
         case 0:
            this.won = this.showResult = Game.population >= 1500;
            break;
         case 1:
            this.won = this.showResult = Game.population >= 2500 && Game.money >= 1200;
            break;
         case 2:
            this.won = Game.population >= 3000 && Game.money >= 1500;
            if (this.won || Game.year > 1970) {
               this.showResult = true;
            }
            break;
         case 3:
            this.won = this.showResult = Game.population >= 4000 && Game.money >= 1500;
            break;
         case 4:
            this.won = Game.population >= 5000 && Game.money >= 1800;
            if (this.won || Game.year > 2000) {
               this.showResult = true;
            }
            break;
         case 5:
            this.won = this.showResult = Game.population >= 10000 && Game.money >= 2000;
         }

         // pendingWin overrides the level check, even on a level where no result is due.
         if (this.showResult || pendingWin) {
            if (pendingWin) {
               pendingWin = false;
               this.won = true;
               this.showResult = true;
            }

            int i;
            if (this.won) {
               // Capacity counts the heading and the blank line plus each message line, matching
               // the items added below.
               this.menu.setCapacity(PromptTexts.continueMessage.length + 2);
               this.menu.addTextItem("Ты выиграл!", null, 0);
               this.menu.addTextItem(" ", null, 0);

               for(i = 0; i < PromptTexts.continueMessage.length; ++i) {
                  this.menu.addTextItem(PromptTexts.continueMessage[i], null, 0);
               }
            } else {
               this.menu.setCapacity(PromptTexts.retryMessage.length + 2);
               this.menu.addTextItem("Проиграл!", null, 0);
               this.menu.addTextItem(" ", null, 0);

               for(i = 0; i < PromptTexts.retryMessage.length; ++i) {
                  this.menu.addTextItem(PromptTexts.retryMessage[i], null, 0);
               }
            }

            if (this.won) {
               // randomInt(3) gives 0..2, so one of three victory images ending in 1..3 is chosen.
               this.menu.setHeader("/icons/scr_victory_" + (Game.randomInt(3) + 1) + ".png", 16777215, 0);
            } else {
               this.menu.setHeader("/icons/scr_lose.png", 0, 15208978);
            }

            // Game.run skips its simulation step, including this check, until gameActive is set
            // again, so the result isn't evaluated twice.
            Game.instance.gameActive = false;
            this.menu.layout();
         }

      }
   }

   /**
    * On a win it moves to the next level (setLevel ignores values above 6) and raises bestLevel.
    * Either way it clears the result, stops the loop thread, rebuilds the board for the current
    * level and returns to the main menu, so a loss replays the same level.
    */
   public final void onAction(ListMenu menu) {
      if (this.showResult) {
         if (this.won) {
            this.setLevel(this.level + 1);
            if (this.level > this.bestLevel) {
               this.bestLevel = this.level;
            }
         }

         this.won = false;
         this.showResult = false;
         Game.instance.stop();
         Game.instance.newGame();
         Game.instance.backToMenu();
      }
   }

   /**
    * Each case sets the capacity to exactly the number of lines it adds. Game calls this from
    * display when the game is already active.
    */
   public final void showGoal() {
      if (this.level < 6) {
         this.menu.setHeader(null, 3223857, 16777215);
         switch(this.level) {
         case 0:
            this.menu.setCapacity(2);
            this.menu.addTextItem("Построй деревушку c:", null, 0);
            this.menu.addTextItem("1500 жителями", null, 0);
            break;
         case 1:
            this.menu.setCapacity(8);
            this.menu.addTextItem("Построй деревню c:", null, 0);
            this.menu.addTextItem("2500 жителями", null, 0);
            this.menu.addTextItem("и заработай 1200$", null, 0);
            this.menu.addTextItem(" ", null, 0);
            this.menu.addTextItem("Новые здания:", null, 0);
            this.menu.addTextItem("Остановка", null, 0);
            this.menu.addTextItem("Полиция", null, 0);
            this.menu.addTextItem("Пожарное депо", null, 0);
            break;
         case 2:
            this.menu.setCapacity(9);
            this.menu.addTextItem("Построй городок c:", null, 0);
            this.menu.addTextItem("3000 жителями", null, 0);
            this.menu.addTextItem("и заработай 1500$", null, 0);
            this.menu.addTextItem("за 20 годов", null, 0);
            this.menu.addTextItem(" ", null, 0);
            this.menu.addTextItem("Новые здания:", null, 0);
            this.menu.addTextItem("Тепловая элек.", null, 0);
            this.menu.addTextItem("Мусоросж. cт.", null, 0);
            this.menu.addTextItem("Школа", null, 0);
            break;
         case 3:
            this.menu.setCapacity(7);
            this.menu.addTextItem("Построй город c:", null, 0);
            this.menu.addTextItem("4000 жителями", null, 0);
            this.menu.addTextItem("и заработай 1500$", null, 0);
            this.menu.addTextItem(" ", null, 0);
            this.menu.addTextItem("Новые здания:", null, 0);
            this.menu.addTextItem("Озеро", null, 0);
            this.menu.addTextItem("Автомагистраль", null, 0);
            break;
         case 4:
            this.menu.setCapacity(8);
            this.menu.addTextItem("Построй мегаполис c:", null, 0);
            this.menu.addTextItem("5000 жителями", null, 0);
            this.menu.addTextItem("и заработай 1800$", null, 0);
            this.menu.addTextItem("за 50 годов", null, 0);
            this.menu.addTextItem(" ", null, 0);
            this.menu.addTextItem("Новые здания:", null, 0);
            this.menu.addTextItem("Атомная элек.", null, 0);
            this.menu.addTextItem("Больниця", null, 0);
            break;
         case 5:
            this.menu.setCapacity(7);
            this.menu.addTextItem("Построй столицу c:", null, 0);
            this.menu.addTextItem("10000 жителями", null, 0);
            this.menu.addTextItem("и заработай 2000$", null, 0);
            this.menu.addTextItem(" ", null, 0);
            this.menu.addTextItem("Новые здания:", null, 0);
            this.menu.addTextItem("Железная дор.", null, 0);
            this.menu.addTextItem("Вокзал", null, 0);
         }

         this.menu.layout();
         System.gc();
      }
   }

   /**
    * Values outside 0..6 are ignored and the level stays unchanged.
    */
   public final void setLevel(int level) {
      if (level >= 0 && level < 7) {
         this.level = (byte)level;
      }

   }

   /**
    * Only raises bestLevel; a lower or equal value is ignored.
    */
   public final void recordBestLevel(int level) {
      if (level > this.bestLevel) {
         this.bestLevel = (byte)level;
      }

   }
}
