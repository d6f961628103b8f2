/*
 * Plays music through three MIDI players that are loaded together when sound is enabled: track 1
 * loops the background tune, track 2 plays the catastrophe tune once, and track 3 loops the menu
 * tune. playTrack stops whatever was playing before starting the new player. playerUpdate, as
 * listener of all three players, clears the current track when one ends and returns to the
 * background tune after the catastrophe. setEnabled loads or releases the players and keeps the
 * static enabled flag in step.
 */
package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public final class Settings implements PlayerListener {
   public static final Settings instance = new Settings();
   public static boolean enabled = false;
   private byte currentTrack = 0;
   private Player currentPlayer;
   private Player backgroundPlayer;
   private Player catastrophePlayer;
   private Player menuPlayer;

   /**
    * Ignored while sound is off or when the track is already current. Track 0 or any unknown value
    * only stops playback. A loop count of -1 repeats without end.
    */
   public final void playTrack(byte track) {
      if (enabled && track != this.currentTrack) {
         try {
            if (this.currentPlayer != null) {
               this.currentPlayer.stop();
            }

            this.currentPlayer = null;
         } catch (MediaException e) {
         }

         this.currentTrack = track;
         switch(track) {
         case 1:
            this.currentPlayer = this.backgroundPlayer;
            this.currentPlayer.setLoopCount(-1);
            break;
         case 2:
            this.currentPlayer = this.catastrophePlayer;
            this.currentPlayer.setLoopCount(1);
            break;
         case 3:
            this.currentPlayer = this.menuPlayer;
            this.currentPlayer.setLoopCount(-1);
            break;
         default:
            return;
         }

         try {
            this.currentPlayer.start();
         } catch (MediaException e) {
         }
      }

   }

   public final void playerUpdate(Player player, String event, Object evtData) {
      // Clearing currentTrack lets the same track be requested again once it has ended.
      if (event == END_OF_MEDIA || event == STOPPED) {
         this.currentTrack = 0;
         if (player == this.catastrophePlayer) {
            this.playTrack((byte)1);
         }
      }

   }

   /**
    * Clears enabled first so playTrack ignores further requests, then frees and closes each player
    * and drops every reference.
    */
   private final void releasePlayers() {
      if (enabled) {
         enabled = false;
         this.backgroundPlayer.deallocate();
         this.backgroundPlayer.close();
         this.catastrophePlayer.deallocate();
         this.catastrophePlayer.close();
         this.menuPlayer.deallocate();
         this.menuPlayer.close();
         this.menuPlayer = null;
         this.catastrophePlayer = null;
         this.backgroundPlayer = null;
         this.currentPlayer = null;
         System.gc();
      }
   }

   /**
    * enabled changes only after loading succeeds, so a failed load leaves sound off. Disabling
    * stops playback with track 0 before the players are released.
    */
   public static void setEnabled(boolean enable) {
      if (enable != enabled) {
         if (enable) {
            if (!instance.loadPlayers()) {
               return;
            }
            instance.playTrack((byte)3);
         } else {
            instance.playTrack((byte)0);
            instance.releasePlayers();
         }

         enabled = enable;
      }

   }

   /**
    * Each player is realized and prefetched here so that starting it later has little delay; any
    * failure returns false.
    */
   private boolean loadPlayers() {
      try {
         this.backgroundPlayer = Manager.createPlayer(this.getClass().getResourceAsStream("/sounds/background.mid"), "audio/midi");
         this.backgroundPlayer.realize();
         this.backgroundPlayer.prefetch();
         this.backgroundPlayer.addPlayerListener(this);
         this.catastrophePlayer = Manager.createPlayer(this.getClass().getResourceAsStream("/sounds/catastrophe.mid"), "audio/midi");
         this.catastrophePlayer.realize();
         this.catastrophePlayer.prefetch();
         this.catastrophePlayer.addPlayerListener(this);
         this.menuPlayer = Manager.createPlayer(this.getClass().getResourceAsStream("/sounds/menu.mid"), "audio/midi");
         this.menuPlayer.realize();
         this.menuPlayer.prefetch();
         this.menuPlayer.addPlayerListener(this);
         return true;
      } catch (Exception e) {
         e.printStackTrace();
         return false;
      }

   }
}
