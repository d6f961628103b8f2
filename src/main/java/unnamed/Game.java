/*
 * Holds the city's simulation state and drives it from one background thread. Most counters are
 * static, so other classes such as Alert read them directly; the constructor stores the single
 * instance. start marks the game ready and active and launches run, which each frame takes a key
 * from the canvas and dispatches it. While gameActive, run also counts down fire events and
 * months, advances the board, redraws and sleeps to hold frameDelay milliseconds. saveGame and
 * loadGame write and read the same field sequence as record 2 of the record store, with record 1
 * holding the best level, and newGame resets everything for Alert's current level.
 */
package unnamed;

import cz.dj.simtown.SimTownMidlet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class Game implements Runnable {
   public static Game instance;
   /**
    * Target length of one frame in milliseconds; run sleeps off whatever time the frame did not
    * use.
    */
   public static byte frameDelay = 70;
   /**
    * Frames per month; monthTimer restarts from this value at each month tick.
    */
   public static byte monthLength = 120;
   /**
    * Growth rate: baseRate from the tax band minus rateAdjust. It is saved and restored with the
    * game.
    */
   public static byte currentRate;
   /**
    * Current tax setting; endYear briefly swaps it for the yearly average.
    */
   public static byte taxRate;
   public static int money;
   public static int income;
   public static int expenses;
   public static int year;
   public static int population;
   public static int workforce;
   /**
    * The fixed seed gives the same random sequence on every launch.
    */
   private static Random random = new Random(16L);
   /**
    * Frames left until the next fire check.
    */
   private int eventTimer;
   /**
    * Sum of taxRate values added at each month tick; endYear divides it by 12.
    */
   private int yearTotal;
   private int monthTimer;
   private byte baseRate;
   public byte month;
   private StringBuffer textBuffer = new StringBuffer(7);
   public EventHandler handler;
   public boolean looping;
   public boolean gameActive;
   /**
    * While false, dispatchKey passes every key to the current handler and skips the special codes.
    */
   public boolean ready;
   public static Board board;
   public GameCanvas2 view;
   private SimTownMidlet midlet;
   /**
    * Shared campaign object; its level decides the map, the goals and the build mask.
    */
   public static Alert alert = new Alert();
   public static final HelpScreen helpScreen = new HelpScreen();
   /**
    * 1 while unemployment exceeds 50, else 0; it is subtracted from baseRate.
    */
   private byte rateAdjust;

   public Game(SimTownMidlet midlet) {
      instance = this;
      this.midlet = midlet;
      // Board is static, so a later Game object reuses the existing board and its cells.
      if (board == null) {
         board = new Board();
         board.createCells();
      }

      this.view = new GameCanvas2(board);
      this.handler = this.view;
   }

   /**
    * While applyUpkeep runs on every building, taxRate is replaced by the average of the year's
    * monthly values. The rate is then restored through setTaxRate, which recomputes baseRate and
    * currentRate. Example: twelve months at 10 give yearTotal 120 and an average of 10.
    */
   private final void endYear() {
      income = 0;
      expenses = 0;
      byte rate = taxRate;
      taxRate = (byte)(this.yearTotal / 12);

      for(int x = 29; x >= 0; --x) {
         for(int y = 29; y >= 0; --y) {
            Building b = board.cells[x][y].building;
            if (b != null) {
               b.applyUpkeep();
            }
         }
      }

      this.setTaxRate(rate);
      GameCanvas2.needsRedraw = true;
   }

   /**
    * Recomputes board statistics and lowers the rate by one when unemployment is above 50.
    * Example: baseRate 2 with unemployment 60 gives currentRate 1.
    */
   private final void updateGrowthRate() {
      board.computeStats(false);
      this.rateAdjust = (byte)(board.unemployment > 50 ? 1 : 0);
      currentRate = (byte)(this.baseRate - this.rateAdjust);
   }

   /**
    * Builds month.year, e.g. 3.1952, reusing one buffer rather than allocating on each call.
    */
   public final String getDateText() {
      this.textBuffer = this.textBuffer.delete(0, this.textBuffer.length());
      return this.textBuffer.append(this.month).append(".").append(year).toString();
   }

   /**
    * Codes 10, 11, 13 and 14 are handled here only once the game is ready; any other code, or any
    * code before then, goes to the current handler. Code 11 calls toggleMenu(false) when the view
    * holds Menu.defaultState, and otherwise resets the view back to that state.
    */
   private final void dispatchKey(byte key) {
      if (this.ready) {
         switch(key) {
         case 10:
            this.handler = this.view.toggleMenu(true);
            return;
         case 11:
            if (this.view.command == Menu.defaultState) {
               this.handler = this.view.toggleMenu(false);
            } else {
               this.view.reset();
               this.view.setCommand(Menu.defaultState);
            }

            return;
         case 13:
            this.view.toggleMapMode();
            return;
         case 14:
            this.view.toggleGrid();
            return;
         default:
            this.handler.handleKey(key);
            return;
         }
      } else {
         this.handler.handleKey(key);
      }
   }

   public final boolean isCanvasShown() {
      return Display.getDisplay(this.midlet).getCurrent() == this.view;
   }

   /**
    * Loads only when the store holds exactly two records, taking the second; a missing store
    * throws, and the exception is only printed. Fields must be read in the order saveGame writes
    * them. The tax rate goes through setTaxRate so baseRate follows it, and the board is reset
    * before loading.
    */
   public final void loadGame() {
      byte[] data = null;

      try {
         RecordStore rs = RecordStore.openRecordStore("saveStorage", false);
         if (rs.getNumRecords() == 2) {
            data = rs.getRecord(2);
         }

         rs.closeRecordStore();
      } catch (Exception e) {
         e.printStackTrace();
      }

      if (data != null) {
         DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));

         try {
            this.monthTimer = dis.readInt();
            this.month = dis.readByte();
            year = dis.readInt();
            this.eventTimer = dis.readInt();
            money = dis.readInt();
            expenses = dis.readInt();
            income = dis.readInt();
            currentRate = dis.readByte();
            population = dis.readInt();
            workforce = dis.readInt();
            this.setTaxRate(dis.readByte());
            alert.setLevel(dis.readByte());
            board.reset();
            board.load(dis);
            // Uses the level just read, so the panel matches the loaded game.
            this.view.leftPanel.setEnabledMask(alert.getBuildMask());
         } catch (IOException e) {
            e.printStackTrace();
         }
      }

   }

   /**
    * Null items and ContentMenuItem entries are ignored; any other item opens the menu and becomes
    * the view's command.
    */
   public final void openItem(MenuItem item) {
      if (item != null && !(item instanceof ContentMenuItem)) {
         this.handler = this.view.toggleMenu(true);
         this.view.setCommand(item);
      }
   }

   /**
    * Returns null instead of throwing when the image cannot be read.
    */
   public static final Image loadImage(String name) {
      try {
         return Image.createImage(name);
      } catch (IOException e) {
         return null;
      }
   }

   /**
    * Reduces the next random int by its absolute value and the remainder modulo bound; a zero
    * bound throws ArithmeticException.
    */
   public static final int randomInt(int bound) {
      return Math.abs(random.nextInt()) % bound;
   }

   public final void run() {
      while(this.looping) {
         long startTime = System.currentTimeMillis();
         byte key = this.view.takeAction();
         if (key != 0) {
            this.dispatchKey(key);
         }

         if (this.gameActive) {
            // Every 500 to 999 frames one random cell is tested. An enabled building of type below
            // 22 with fire risk above 6 is replaced by a type 25 building, and the catastrophe
            // track is played.
            if (--this.eventTimer == 0) {
               this.eventTimer = 500 + randomInt(500);
               MapCell cell = board.cells[randomInt(30)][randomInt(30)];
               if (cell.building != null && cell.building.type < 22 && cell.getFireRisk() > 6 && cell.building.enabled) {
                  cell.setBuilding(null);
                  cell.setBuilding(Building.create((byte)25));
                  Settings.instance.playTrack((byte)2);
               }
            }

            // When the month reaches 13 the year rolls over and yearly upkeep runs; other months
            // only refresh the growth rate. yearTotal is cleared before this month's rate is
            // added, so it holds twelve values when endYear next divides it.
            if (--this.monthTimer == 0) {
               this.monthTimer = monthLength;
               ++this.month;
               if (this.month == 13) {
                  ++year;
                  this.month = 1;
                  this.endYear();
                  this.yearTotal = 0;
               } else {
                  this.updateGrowthRate();
               }

               this.yearTotal += taxRate;
               GameCanvas2.needsRedraw = true;
               // The result check runs after every month tick, so goals and deadlines are tested
               // monthly.
               alert.evaluate();
            }

            board.advance();
         }

         this.view.refresh();
         // Example: with frameDelay 70 and 25 ms of work the thread sleeps 45 ms; a frame that
         // took longer does not sleep.
         long delta = System.currentTimeMillis() - startTime;
         if (delta < frameDelay) {
            try {
               Thread.sleep(frameDelay - delta);
            } catch (InterruptedException e) {
            }
         }
      }

   }

   /**
    * Writes fields in the same order loadGame reads them.
    */
   public final void saveGame() {
      RecordStore rs = null;
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      DataOutputStream dos = new DataOutputStream(baos);

      try {
         dos.writeInt(this.monthTimer);
         dos.writeByte(this.month);
         dos.writeInt(year);
         dos.writeInt(this.eventTimer);
         dos.writeInt(money);
         dos.writeInt(expenses);
         dos.writeInt(income);
         dos.writeByte(currentRate);
         dos.writeInt(population);
         dos.writeInt(workforce);
         dos.writeByte(taxRate);
         dos.writeByte(alert.level);
         board.save(dos);
      } catch (IOException e) {
         e.printStackTrace();
      }

      byte[] data = baos.toByteArray();

      try {
         rs = RecordStore.openRecordStore("saveStorage", true);
         // Record ids start at 1. With an empty store the best-level record becomes 1 and the game
         // 2; with one record the game is added as record 2.
         if (rs.getNumRecords() == 2) {
            rs.setRecord(2, data, 0, data.length);
         } else {
            // record 1 keeps the best level, record 2 the saved game
            if (rs.getNumRecords() == 0) {
               rs.addRecord(new byte[]{alert.bestLevel}, 0, 1);
            }

            rs.addRecord(data, 0, data.length);
         }
      } catch (Exception e) {
         // Any store failure is reported on screen rather than thrown.
         showMessage("Сохранить игру невозможно.");
      } finally {
         try {
            // Errors while closing are dropped.
            rs.closeRecordStore();
         } catch (Exception e) {
         }

      }

   }

   /**
    * Maps the tax rate to a base growth rate: below 6 gives 4, 6–7 gives 3, 8–11 gives 2, 12–14
    * gives 1, 15 gives 0 and above 15 gives -1. Example: rate 13 with rateAdjust 1 yields
    * currentRate 0.
    */
   public final void setTaxRate(byte rate) {
      taxRate = rate;
      this.baseRate = 2;
      if (taxRate > 11) {
         this.baseRate = (byte)(taxRate > 15 ? -1 : (taxRate == 15 ? 0 : 1));
      } else if (taxRate < 8) {
         this.baseRate = (byte)(taxRate < 6 ? 4 : 3);
      }

      currentRate = (byte)(this.baseRate - this.rateAdjust);
   }

   /**
    * Shows the canvas in the default command state. If the game is already active, the level goal
    * is shown; start gets this because it sets gameActive first. Otherwise the game is only
    * reactivated.
    */
   public final void display() {
      Display.getDisplay(this.midlet).setCurrent(this.view);
      this.view.setCommand(Menu.defaultState);
      if (this.gameActive) {
         alert.showGoal();
      } else {
         this.gameActive = true;
      }

   }

   private static void showMessage(String message) {
      ListMenu messageList = new ListMenu(null);
      messageList.setCapacity(1);
      messageList.addTextItem(message, null, 0);
      messageList.layout();
   }

   /**
    * Pauses the simulation steps while the loop keeps running, shows the midlet's menu and
    * switches to the menu track.
    */
   public final void backToMenu() {
      GameCanvas2.menuOpen = true;
      this.gameActive = false;
      SimTownMidlet.instance.showCanvas();
      Settings.instance.playTrack((byte)3);
   }

   /**
    * The flags are set before the thread starts, because run exits at once while looping is false.
    */
   public final void start() {
      this.ready = true;
      this.gameActive = true;
      this.looping = true;
      this.display();
      new Thread(this).start();
   }

   /**
    * Resets the counters to a starting city, then loads Alert's current level onto the board and
    * enables its build items. monthTimer takes monthLength before monthLength is restored to 120.
    */
   public final void newGame() {
      board.reset();
      this.handler = this.view;
      currentRate = this.baseRate = 2;
      income = expenses = workforce = population = 0;
      taxRate = 10;
      money = 1000;
      this.eventTimer = 100;
      year = 1950;
      this.month = 1;
      this.monthTimer = monthLength;
      this.rateAdjust = 0;
      frameDelay = 70;
      monthLength = 120;
      alert.loadLevel(board);
      this.view.leftPanel.setEnabledMask(alert.getBuildMask());
   }

   /**
    * The loop ends after its current frame, not at once.
    */
   public final void stop() {
      this.looping = false;
      this.view.serviceRepaints();
   }
}
