/*
 * Wraps a spell's FrameAnimation; bindSprite sets the sprite and makes this effect its owner, and
 * must come first. Without tracking, moveSprite places the sprite. With tracking on, a Timer set
 * to 12 steps moves it toward the point setTarget gives. onHitStep and cancel reach the target
 * only while paused is true.
 */
package unnamed;

public final class SpellEffect implements AnimationListener, Effect {
   private FrameAnimation cell;
   private boolean finished;
   private boolean enabled = true;
   public boolean paused = true;
   public byte state;
   public boolean tracking;
   private Timer timer;
   private EffectTarget target;

   /**
    * -1 selects action 0 and any other value selects action 4, the action draw switches to on
    * contact.
    */
   public final void setState(int st) {
      if(st == -1) {
         this.cell.setAction((byte)0);
      } else {
         this.cell.setAction((byte)4);
      }

   }

   public final void bindSprite(FrameAnimation sprite) {
      this.cell = sprite;
      this.cell.owner = this;
   }

   public final void moveSprite(int x, int y) {
      if(!this.tracking) {
         this.cell.setPosition(x, y);
      }

   }

   /**
    * Must run before setTarget and followTo, which use the Timer only when tracking is on.
    */
   public final void setTracking(boolean tracking) {
      this.tracking = tracking;
      if(tracking) {
         this.timer = new Timer();
      }

   }

   public final void draw(Painter g) {
      // A disabled effect only makes its sprite visible and draws nothing.
      if(!this.enabled) {
         this.cell.setVisible(true);
      } else {
         if(this.tracking) {
            this.cell.setPosition(this.timer.getX(), this.timer.getY());
            this.timer.step();
            // Contact means two 8 by 8 boxes overlap, one around the sprite's center and top and
            // one around the target's point.
            if(Util.rectsOverlap(this.cell.getCenterX() - 4, this.cell.y - 4, 8, 8, this.target.getX() - 4, this.target.getY() - 4, 8, 8)) {
               this.cell.setAction((byte)4);
               this.tracking = false;
            }
         }

         this.cell.draw(g);
      }
   }

   public final void setEnabled(boolean enable) {
      this.enabled = enable;
      this.cell.setEnabled(enable);
   }

   public final boolean isDone() {
      return this.finished;
   }

   public final void setTarget(EffectTarget target) {
      if(this.tracking) {
         this.timer.setTarget(target.getX(), target.getY());
         this.timer.setSteps(12);
         this.setState(-1);
      }

      // A sprite whose nonzero targetKind matches the target's kind stops its animation.
      if(this.cell.targetKind != 0 && target.kind() == this.cell.targetKind) {
         this.cell.stop();
      }

      this.target = target;
   }

   public final void followTo(int x, int y) {
      if(this.tracking) {
         this.cell.setPosition(x, y);
         this.timer.setOrigin(this.cell.getCenterX(), this.cell.y);
      }

   }

   public final void pause() {
      this.cell.stop();
   }

   public final void onHitStep() {
      if(this.paused && this.target != null) {
         this.target.onArrive();
      }

   }

   public final void finish() {
      this.enabled = false;
      this.finished = true;
   }

   public final void cancel() {
      if(this.paused && this.target != null) {
         this.target.cancel();
      }

      // Action 2 is set whether or not the target was told.
      this.cell.setAction((byte)2);
   }
}
