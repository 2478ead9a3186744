/*
 * Draws an animated avatar over the screen class it extends, and keys each avatar pose to the
 * sound being played. playSound picks a row of the parallel patterns and timings tables and sets
 * TICK_MS to the last timing of that row. drawHud compares TICK_MS minus soundCooldown with the
 * row's cumulative timings to choose which frames to layer over the base pose. update runs an idle
 * countdown that forces state 3 in its last 500 ms, and drawHud shows code 6 during that time.
 * setSize must run before drawing because it computes baseY and the rows and columns of the tiled
 * frame-3 grid.
 */
import javax.microedition.lcdui.Graphics;

public final class LevelScreen extends SoundMachineScreen{
   /**
    * Frame codes used by drawHud, one row per sequence; the matching row of timings has the same
    * length and gives the cumulative time in ms at which each code ends.
    */
   private static int[][] patterns = new int[][]{{5}, {1, 2, 3, 4, 3, 2, 3, 4, 3, 2, 3, 4, 3, 2, 3, 4, 3, 2, 1}, {5, 6}, {1, 6, 1}, {5}, {1}, {1, 2, 3, 4, 3, 2, 3, 4, 3, 2, 1}, {5}, {6, 1, 6, 1, 6, 1, 6, 1, 6, 1}};
   private static int[][] timings = new int[][]{{500}, {200, 400, 600, 800, 1000, 1200, 1400, 1600, 1800, 2000, 2200, 2400, 2600, 2800, 3000, 3200, 3400, 3600, 3800}, {400, 800}, {200, 600, 1000}, {3500}, {1000}, {200, 400, 600, 800, 1000, 1200, 1400, 1600, 1800, 2000, 2200}, {600}, {200, 400, 800, 1100, 1600, 2400, 2800, 3200, 3600, 4000}};
   /**
    * Current position in patterns[sequenceIndex]; it advances only while a sound plays and is
    * reset by playSound.
    */
   private int patternStep = 0;
   private int sequenceIndex = -1;
   private int rows;
   private int columns;
   /**
    * Idle countdown in ms; values from -500 up to 0 mean the idle pose is due, and the start value
    * of -1000 puts the first one 500 ms in.
    */
   private int idleTimer = -1000;
   private int baseY;

   public final void onReady() {
      super.onReady();
      COLOR_LIGHT = 0x22DAFF;
      COLOR_DARK = 0x157386;
   }

   public final void drawBackground(Graphics g) {
      g.setColor(COLOR_LIGHT);
      g.fillRect(0, 0, this.bounds.width, this.bounds.height / 2);
      g.setColor(COLOR_DARK);
      // Example with height 320: the light colour fills 0–160, the dark colour fills 160–320, and
      // the gradient covers y 80 to 240 across the seam.
      g.fillRect(0, this.bounds.height - this.bounds.height / 2, this.bounds.width, this.bounds.height / 2);
      Painter.fillGradient(g, 0, this.bounds.height / 4, this.bounds.width, this.bounds.height / 2, COLOR_LIGHT, COLOR_DARK, 2, 16);
   }

   public final void drawIntro(Graphics g) {
      this.drawHud(g);
      timerSprite.setFrame(0);
      // The timer frame is centred horizontally, a tenth of its own height below the top edge.
      timerSprite.setPosition(this.bounds.width / 2, timerSprite.getHeight() / 10);
      timerSprite.paint(g);
      this.drawIcon(g, 1, true);
      this.drawIcon(g, 3, false);
   }

   public final void drawHud(Graphics g) {
      avatarSprite.setPosition(this.bounds.width / 2, this.baseY);
      avatarSprite.setFrame(2);
      avatarSprite.paint(g);
      long t = TICK_MS - soundCooldown;
      int index = -1;
      if(soundCooldown > 0L) {
         // Example for sequence 2 (timings 400, 800): t = 500 passes 400, so patternStep becomes 1
         // and code 6 is shown; once t exceeds 800 the step runs past the end and soundCooldown is
         // zeroed, which ends the sequence.
         while(t > timings[this.sequenceIndex][this.patternStep] && ++this.patternStep < patterns[this.sequenceIndex].length) {
            ;
         }

         if(this.patternStep < patterns[this.sequenceIndex].length) {
            index = patterns[this.sequenceIndex][this.patternStep];
         } else {
            soundCooldown = 0L;
         }
      } else if(this.idleTimer >= -500) {
         index = 6;
      }

      // Codes 1 to 4 layer extra frames over frame 10; any other value, including -1, draws frame
      // 1.
      switch(index) {
      case 2:
         avatarSprite.setFrame(10);
         avatarSprite.paint(g);
         avatarSprite.setFrame(8);
         avatarSprite.paint(g);
         break;
      case 1:
         avatarSprite.setFrame(10);
         avatarSprite.paint(g);
         avatarSprite.setFrame(6);
         avatarSprite.paint(g);
         avatarSprite.setFrame(5);
         avatarSprite.paint(g);
         break;
      case 3:
         avatarSprite.setFrame(10);
         avatarSprite.paint(g);
         break;
      case 4:
         avatarSprite.setFrame(10);
         avatarSprite.paint(g);
         avatarSprite.setFrame(9);
         avatarSprite.paint(g);
         break;
      case 5:
         avatarSprite.setFrame(4);
         avatarSprite.paint(g);
         break;
      case 6:
         avatarSprite.setFrame(7);
         avatarSprite.paint(g);
         break;
      default:
         avatarSprite.setFrame(1);
         avatarSprite.paint(g);
      }

      avatarSprite.paint(g);
      // Frame 3 is tiled in rows below the avatar and in columns on both sides of it; each move is
      // undone, so the sprite ends at its base position for the final frame 0.
      avatarSprite.setFrame(3);

      for(index = 0; index < this.rows; ++index) {
         avatarSprite.move(0, index * avatarSprite.getHeight());

         // With columns = 7, k runs from -6 to 6, giving 13 tiles per row.
         for(int k = -this.columns + 1; k < this.columns; ++k) {
            avatarSprite.move(k * avatarSprite.getWidth(), 0);
            avatarSprite.paint(g);
            avatarSprite.move(-k * avatarSprite.getWidth(), 0);
         }

         avatarSprite.move(0, -index * avatarSprite.getHeight());
      }

      avatarSprite.setFrame(0);
      avatarSprite.paint(g);
   }

   public final void playSound(int index) {
      if(index < soundCount) {
         this.sequenceIndex = index % patterns.length;
         this.patternStep = 0;
         // TICK_MS becomes the total length of the chosen sequence; for index 3 that is 1000 ms.
         TICK_MS = timings[index][timings[index].length - 1];
         super.playSound(index);
      }

   }

   public final void update(long dt, long realDT) {
      super.update(dt, realDT);
      // When the countdown passes 0 it is set to the negation of Randomizer.nextInt(10000). State
      // 3 is set at that moment and on every update in the last 500 ms, so the idle pose gets
      // drawn.
      this.idleTimer = (int)(this.idleTimer + dt);
      if(this.idleTimer > 0) {
         this.idleTimer = -Randomizer.nextInt(10000);
         this.setState(3);
      } else if(this.idleTimer > -500) {
         this.setState(3);
      }

   }

   public final void setSize(int width, int height) {
      super.setSize(width, height);
      timerSprite.setFrame(0);
      int limit = timerSprite.getHeight();
      avatarSprite.setFrame(1);
      // baseY starts at mid-height. When that is below the timer's height plus frame 1's y offset,
      // it moves halfway toward that limit: height 320 with a limit of 100 gives (160 + 100) / 2 =
      // 130.
      this.baseY = height / 2;
      limit += avatarSprite.getOffsetY();
      if(this.baseY > limit) {
         this.baseY = (this.baseY + limit) / 2;
      }

      avatarSprite.setFrame(3);
      // Rows cover the distance from the tile start to the bottom edge, plus one. Columns count
      // half-widths across half the screen, so width 240 with a 40-pixel frame gives 120 / 20 + 1
      // = 7.
      this.rows = (height - (this.baseY - avatarSprite.getOffsetY())) / avatarSprite.getHeight() + 1;
      this.columns = width / 2 / (avatarSprite.getWidth() / 2) + 1;
   }
}
