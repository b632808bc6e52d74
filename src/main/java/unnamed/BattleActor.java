/*
 * Models one actor on a field. readFrom builds it (or an EventList) from a stream and keeps its
 * starting position, visibility, priority, sprite and layer as defaults, which reset restores.
 * Drawing goes through a FrameAnimation cell that syncPosition or loadCell must create first.
 * step, stepBack, getSpeed and placeAtTile use the cell without a null check, as do draw and
 * updateOnScreen on most paths. Kinds 0 and 2 also own a Character from the actor pool, whose
 * state save and load carry. walkTo only records a target, and draw advances the walk one step per
 * call.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public class BattleActor implements Drawable {
   /**
    * Starting values filled by readFrom and copied back by reset; x, y, priority, visible,
    * spriteId and layer are the live copies.
    */
   private int defaultX;
   private int defaultY;
   private boolean defaultVisible;
   private short defaultPriority = 0;
   private short defaultSpriteId;
   /**
    * readFrom turns a stored layer byte of -1 into 9. Layer 9 is the only layer where unforced
    * action changes apply, and the only one where loadCell sets a step delay.
    */
   private byte defaultLayer = 9;
   /**
    * Set through setMoveSpeed. It becomes the Character's facing, and syncPosition uses it as the
    * id when it creates a missing Character.
    */
   public short moveSpeed;
   /**
    * String id for getName, also copied into the Character's monsterId.
    */
   private short nameId;
   private int x;
   private int y;
   public short priority = 0;
   public boolean finished;
   public byte action;
   private byte side = 1;
   private byte playMode = 0;
   /**
    * Kind byte from readFrom: 0 and 2 own a Character, 1 and 3 load their cell straight from
    * spriteId. save and load depend on it without storing it.
    */
   private byte kind = 0;
   private byte layer;
   public FrameAnimation cell;
   public Character player;
   public boolean visible = true;
   public boolean onScreen;
   /**
    * -1 means no badge, and draw then skips it.
    */
   private byte effectIndex = -1;
   /**
    * Static and shared by all actors: while true, updateOnScreen marks an actor on-screen whenever
    * it is visible. reset clears it.
    */
   public static boolean inputLocked;
   /**
    * Static flag set by reset; while it is true, releaseCell does nothing.
    */
   public static boolean resetting;
   public short spriteId;
   /**
    * Frame of the shared actionIcon strip drawn above the actor; -1 draws none.
    */
   public byte iconIndex = -1;
   public short id;
   public boolean inUse;
   private static final Image actionIcon;
   /**
    * Walk state set by walkTo, then read and cleared by draw.
    */
   private boolean walking;
   private boolean followCamera;
   private byte walkDir;
   private short walkTarget;
   private Callback callback;
   /**
    * One sprite shared by every actor, so setEffectIndex changes the badge frame for all of them.
    */
   private static final FrameAnimation badgeSprite;

   public BattleActor(byte side) {
      this.layer = this.defaultLayer;
      this.onScreen = true;
      this.side = side;
   }

   public BattleActor() {
      this.layer = this.defaultLayer;
      this.onScreen = true;
   }

   /**
    * Restores the readFrom defaults and clears per-scene state. action and playMode are zeroed
    * first, so refreshAction finds nothing to change and the cell may already be null here. The
    * cell is dropped at the end, so syncPosition must run again before the actor can be drawn.
    */
   public void reset() {
      resetting = true;
      this.x = this.defaultX;
      this.y = this.defaultY;
      this.priority = this.defaultPriority;
      inputLocked = false;
      this.finished = false;
      this.visible = this.defaultVisible;
      this.iconIndex = -1;
      this.effectIndex = -1;
      this.spriteId = this.defaultSpriteId;
      this.layer = this.defaultLayer;
      this.playMode = 0;
      this.action = 0;
      this.player = null;
      // Creates a fresh Character for kinds 0 and 2, replacing the null set just above; kinds 1
      // and 3 keep none.
      this.setSpriteById(this.spriteId, this.kind);
      this.refreshAction();
      this.cell = null;
   }

   /**
    * The actor pool applies the skin to the current Character. syncPosition then rebuilds the cell
    * so the change shows, replaying the stored action and play mode.
    */
   public final void setSkin(int cid) {
      this.spriteId = (short)cid;
      GameData.actorPool.setSkin(this.player, cid);
      this.syncPosition();
   }

   /**
    * Only kinds 0 and 2 get a Player, which receives moveSpeed as its facing and nameId as its
    * monsterId. Kinds 1 and 3 only keep the id.
    */
   public final void setSpriteById(int id, byte kind) {
      this.spriteId = (short)id;
      this.kind = kind;
      if(kind == 0 || kind == 2) {
         this.player = GameData.actorPool.create(id);
         this.player.facing = this.moveSpeed;
         this.player.monsterId = this.nameId;
      }

   }

   public final void refreshAction() {
      this.setAction(this.action);
   }

   public final void setAction(byte id) {
      this.applyAction(id, (byte)0, false);
   }

   public final void setAction(byte id, boolean force) {
      this.applyAction(id, (byte)0, force);
   }

   /**
    * Nothing changes when the action and play mode already match, unless forced. Outside layer
    * 9, only forced changes apply. setAction always passes play mode 0, and step passes 1.
    */
   private final void applyAction(byte id, byte playMode, boolean force) {
      if(force || this.action != id || this.playMode != playMode) {
         if(this.layer != 9 && !force) {
            return;
         }

         this.action = id;
         this.playMode = playMode;
         this.cell.playAction(id, this.playMode);
      }

   }

   public final void setMoveSpeed(int speed) {
      this.moveSpeed = (short)speed;
   }

   /**
    * Re-applies the current action, then drops the cell unless GameData.player is null or equals
    * this actor.
    */
   public final void releaseCell() {
      if(!resetting) {
         this.refreshAction();
         if(GameData.player != null && !GameData.player.equals(this)) {
            this.cell = null;
         }

      }
   }

   public final String getName() {
      return GameConfig.getString(this.nameId);
   }

   /**
    * For index -1, draw hides the badge and the shared sprite is parked on frame 0.
    */
   public final void setEffectIndex(byte index) {
      this.effectIndex = index;
      if(index == -1) {
         badgeSprite.setFrame(0);
      } else {
         badgeSprite.setFrame(index);
      }

   }

   /**
    * Moves the cell one speed along the direction and copies its position back into x and y. The
    * move happens even when a layer other than 9 blocks the action change. Always returns false.
    */
   public final boolean step(byte direction) {
      this.applyAction(direction, (byte)1, false);
      moveSprite(this.cell, direction, this.getSpeed());
      this.x = this.cell.x;
      this.y = this.cell.y;
      return false;
   }

   /**
    * Moves one speed opposite to the current action, so it only moves when action holds a
    * direction from 0 to 3.
    */
   public final boolean stepBack() {
      moveSprite(this.cell, this.action, -this.getSpeed());
      this.x = this.cell.x;
      this.y = this.cell.y;
      return false;
   }

   public final int getSpeed() {
      return this.cell.speed;
   }

   public final void setLayer(int state) {
      this.layer = (byte)state;
      if(this.cell != null) {
         this.cell.setAction(this.layer);
      }

   }

   /**
    * Tiles are 16 pixels. The cell goes to the tile's pixel corner so its anchor can be read
    * there, then the actor shifts back by the anchor's offset. Tile (2, 3) is pixel (32, 48), and
    * an anchor X of 40 puts x at 32 - (40 - 32) = 24.
    */
   public final void placeAtTile(int x, int y) {
      int pixelx = x * 16;
      int pixely = y * 16;
      this.cell.setPosition(pixelx, pixely);
      this.setPosition(pixelx - (this.cell.getAnchorX(0) - pixelx), pixely - (this.cell.getAnchorY(0) - pixely));
   }

   /**
    * Direction 2 or 3 walks along x and any other along y. target is a pixel coordinate on that
    * axis. The listener runs once on arrival and is then cleared.
    */
   public final void walkTo(byte dir, int target, boolean track, Callback listener) {
      this.walking = true;
      this.walkDir = dir;
      this.walkTarget = (short)target;
      this.followCamera = track;
      this.callback = listener;
   }

   public final void draw(Painter g) {
      if(this.walking) {
         int speed = this.getSpeed();
         if(this.walkDir != 2 && this.walkDir != 3) {
            if(this.getY() > this.walkTarget) {
               // Within one speed of the target the actor snaps onto it instead of stepping past:
               // y 100, target 94 and speed 4 step to 96, then snap to 94. step always moves along
               // walkDir, so walkDir must point toward the target for the walk to end.
               if(this.getY() - this.walkTarget <= speed) {
                  this.setPosition(this.getX(), this.walkTarget);
               } else {
                  this.step(this.walkDir);
               }
            } else if(this.getY() < this.walkTarget) {
               if(this.walkTarget - this.getY() <= speed) {
                  this.setPosition(this.getX(), this.walkTarget);
               } else {
                  this.step(this.walkDir);
               }
            }

            // Also true on the first frame if the actor already stands on the target, which ends
            // the walk and fires the callback at once.
            if(this.getY() == this.walkTarget) {
               this.refreshAction();
               this.walking = false;
               if(this.callback != null) {
                  this.callback.call();
                  this.callback = null;
               }
            }
         } else {
            if(this.getX() > this.walkTarget) {
               if(this.getX() - this.walkTarget <= speed) {
                  this.setPosition(this.walkTarget, this.getY());
               } else {
                  this.step(this.walkDir);
               }
            } else if(this.getX() < this.walkTarget) {
               if(this.walkTarget - this.getX() <= speed) {
                  this.setPosition(this.walkTarget, this.getY());
               } else {
                  this.step(this.walkDir);
               }
            }

            if(this.getX() == this.walkTarget) {
               this.refreshAction();
               this.walking = false;
               if(this.callback != null) {
                  this.callback.call();
                  this.callback = null;
               }
            }
         }

         // Runs after this frame's move, so the viewport follows the new position.
         if(this.followCamera) {
            GameData.viewport.follow(this);
         }
      }

      // Icons are drawn only for a visible, on-screen actor, and only while the camera does not hide
      // them.
      if(this.visible && this.onScreen) {
         this.cell.draw(g);
         if(!GameCanvas.scene.sceneState.loaded) {
            if(this.iconIndex > -1) {
               // The icon sits at the cell's x and at the world y of frame 0's top, the same point
               // getScreenX and getScreenY report.
               g.drawFrame(actionIcon, this.cell.x, this.cell.toWorldY(this.cell.getFrameTop(0)), 18, 18, 0, this.iconIndex, 33);
            }

            if(this.effectIndex > -1) {
               int top = this.cell.toWorldY(this.cell.getFrameTop(0));
               // The shared badge moves to this actor's point just before drawing, because other
               // actors move it too.
               badgeSprite.setPosition(this.cell.x, top);
               badgeSprite.draw(g);
            }
         }
      }

   }

   /**
    * A missing Player is created with moveSpeed as its id. Kinds 1 and 3 load their cell by
    * spriteId; all others load by the player's spriteId.
    */
   public final void syncPosition() {
      if((this.kind == 0 || this.kind == 2) && this.player == null) {
         this.player = GameData.actorPool.create(this.moveSpeed);
         this.player.facing = this.moveSpeed;
         this.player.monsterId = this.nameId;
      }

      this.loadCell(this.kind != 1 && this.kind != 3?this.player.spriteId:this.spriteId);
      // Calls the cell directly, so the stored action and play mode are replayed whatever the
      // layer.
      this.cell.playAction(this.action, this.playMode);
   }

   public final void loadCell(int spriteId) {
      this.cell = GameData.spritePool.createCell(spriteId);
      // The layer value is handed to the new cell as its action.
      this.cell.setAction(this.layer);
      // On layer 9 the step delay becomes 320 divided by the cell's speed: a speed of 4 gives 80.
      if(this.layer == 9) {
         this.cell.setStepDelay((short)(320 / this.cell.speed));
      }

      // The new cell starts at the stored x and y, which setPosition and step keep current.
      this.cell.setPosition(this.x, this.y);
   }

   /**
    * Writes through to the cell when one exists and always updates x and y, so a later loadCell
    * places a new cell here.
    */
   public final void setPosition(int x, int y) {
      if(this.cell != null) {
         this.cell.setPosition(x, y);
      }

      this.x = x;
      this.y = y;
   }

   public final int getSide() {
      return this.side;
   }

   /**
    * The cell's position wins when a cell exists, because step and walks move the cell.
    */
   public final int getX() {
      return this.cell != null?this.cell.x:this.x;
   }

   public final int getY() {
      return this.cell != null?this.cell.y:this.y;
   }

   public final boolean isVisible() {
      return this.visible;
   }

   /**
    * Reorders the scene only when the value changes; writing the public field directly skips the
    * reorder.
    */
   public final void setPriority(int pri) {
      if(this.priority != pri) {
         this.priority = (short)pri;
         GameCanvas.scene.reorder(this);
      }

   }

   public final void updateOnScreen(Viewport viewport) {
      // While input is locked, onScreen just follows visibility, with no hit test.
      if(inputLocked) {
         if(this.visible) {
            this.onScreen = true;
         } else {
            this.onScreen = false;
         }
      } else if(!this.visible) {
         this.onScreen = false;
      } else {
         // The bounds are offsets from the actor's position, and the actor is on-screen when that
         // box overlaps the viewport.
         int lx = this.getX() + this.cell.getBoundsX();
         int ly = this.getY() + this.cell.getBoundsY();
         int width = this.cell.getBoundsWidth();
         int height = this.cell.getBoundsHeight();
         this.onScreen = Util.regionOverlaps(viewport.bounds, lx, ly, width, height);
      }

   }

   /**
    * Writes fields in a fixed order that load reads back, then the Character state for kinds 0 and
    * 2. x, y and priority go out as shorts, so values outside the 16-bit range do not survive.
    * Play mode, the cell and the defaults are not saved.
    */
   public void save(DataOutputStream out) throws IOException {
      out.writeShort(this.x);
      out.writeShort(this.y);
      out.writeShort(this.priority);
      out.writeByte(this.layer);
      out.writeBoolean(this.visible);
      out.writeShort(this.spriteId);
      out.writeByte(this.action);
      if(this.kind == 0 || this.kind == 2) {
         this.player.writeState(out);
      }

   }

   /**
    * The kind is not stored, so the actor must already have the kind it had when saved. The cell
    * is left alone, so the loaded position and sprite reach it only through syncPosition or
    * loadCell.
    */
   public void load(DataInputStream in) throws IOException {
      this.x = in.readShort();
      this.y = in.readShort();
      this.priority = in.readShort();
      this.layer = in.readByte();
      this.visible = in.readBoolean();
      this.spriteId = in.readShort();
      this.action = in.readByte();
      if(this.spriteId != this.defaultSpriteId) {
         // A changed sprite rebuilds the Character before its state is read, so the state lands on
         // the new one.
         this.setSpriteById(this.spriteId, this.kind);
      }

      if(this.kind == 0 || this.kind == 2) {
         this.player.readState(in);
      }

   }

   /**
    * Kind byte 0 builds a plain actor; any other kind builds an EventList. Kinds 1 and 2 then read a
    * text string and a signed item count, and a count of 0 or less reads no items.
    */
   public static final BattleActor readFrom(DataInputStream dis) throws IOException {
      byte kind;
      kind = dis.readByte();
      BattleActor actor = null;
      if(kind == 0) {
         actor = new BattleActor();
      } else {
         actor = new EventList();
      }

      // Stream order: move speed, name id, x, y, visibility, priority, sprite id, then layer.
      actor.setMoveSpeed(dis.readShort());
      actor.nameId = dis.readShort();
      actor.defaultX = (actor.x = dis.readShort());
      actor.defaultY = (actor.y = dis.readShort());
      actor.defaultVisible = dis.readBoolean();
      actor.visible = actor.defaultVisible;
      actor.defaultPriority = dis.readShort();
      actor.priority = actor.defaultPriority;
      actor.defaultSpriteId = dis.readShort();
      // Runs after move speed and name id are read, because the new Character copies both.
      actor.setSpriteById(actor.defaultSpriteId, kind);
      actor.defaultLayer = dis.readByte();
      actor.defaultLayer = actor.defaultLayer == -1?(byte)9:actor.defaultLayer;
      actor.layer = actor.defaultLayer;
      actor.refreshAction();
      byte count;
      // Kind 3 also builds an EventList but reads no greeting or items. Kinds 1 and 2 are nonzero,
      // so the actor is an EventList here.
      if(kind == 1 || kind == 2) {
         ((EventList)actor).greeting = new Font2(dis.readUTF());
         if((count = dis.readByte()) > 0) {
            for(int i = 0; i < count; ++i) {
               ((EventList)actor).addItem(EventList.readItem(dis));
            }
         }
      }

      return actor;
   }

   /**
    * Direction 0 moves +y, 1 moves -y, 2 moves -x and 3 moves +x; any other value leaves the
    * sprite where it is.
    */
   private static final void moveSprite(FrameAnimation sprite, byte direction, int amount) {
      switch(direction) {
      case 0:
         sprite.move(0, amount);
         break;
      case 1:
         sprite.move(0, -amount);
         break;
      case 2:
         sprite.move(-amount, 0);
         break;
      case 3:
         sprite.move(amount, 0);
      }

   }

   public final int getScreenX() {
      return this.cell.x - GameData.viewport.getX();
   }

   /**
    * Uses the top of frame 0, where draw places icons, relative to the viewport.
    */
   public final int getScreenY() {
      return this.cell.toWorldY(this.cell.getFrameTop(0)) - GameData.viewport.getY();
   }

   static {
      // Loaded once when the class initializes and shared by all actors.
      actionIcon = GameConfig.loadImage("action_icon");
      badgeSprite = new FrameAnimation(GameConfig.loadBytes("fh", (byte)1), GameConfig.loadImage("fh"));
   }
}
