/*
 * Runs the map exploration screen. init loads the map, places the player and the shared sprites,
 * and loads the button and status images. Each frame, update handles at most one tapped key to
 * open a dialog or toggle the menu bar, then moves the player through handleMove. A step is undone
 * when the map blocks it or the player overlaps a visible sprite; an overlapped EventList becomes
 * the talk target that tryTalk opens. After each step tryAutoAttack may queue enemies and open a
 * BattleScreen, and release empties the shared sprites and frees the map.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class GameScreen extends Widget {
  /**
   * Shared by every instance and handed to the scene in init; release empties it. findTarget
   * casts each element to BattleActor, so only BattleActors may be added.
   */
  public static final Vector sprites = new Vector(5, 5);
  private TileMap mapLayer;
  /**
   * Counts steps that were kept, since a blocked step is taken back; tryAutoAttack compares it
   * with the speed setting.
   */
  private int moveTicks;
  /**
   * Counts every handleMove call that gets past tryTalk, moving or not, and is compared with
   * waitTime. Both counters are zeroed only when the player touches the map overlay.
   */
  private int idleTicks;
  /**
   * startTime is taken on the first drawTitle call, so the title's two seconds run from the first
   * paint, not from init.
   */
  private boolean timerStarted;
  private long startTime;
  private BattleActor player;
  /**
   * Local copy of the visibility flag; when false, paint skips the title and both buttons.
   */
  private boolean visible;
  private Image wordImage;
  private Image buttonImage;
  private Image fastIcon;
  private MenuBar menu;
  /**
   * The EventList sprite last overlapped. It carries effect index 0 while selected and -1 once
   * dropped.
   */
  private BattleActor selectedNpc;
  private boolean ended;
  /**
   * A value above 0 makes init load that save slot.
   */
  private byte loadSlot = (byte)0;
  /**
   * Divisor for the title frame's grow-in; it drops by one each painted frame until it reaches 0.
   */
  private int fadeSteps = 3;

  public GameScreen() {
    this.visible = true;
  }

  public GameScreen(int loadSlot) {
    // Chains to the default constructor so visible is still set to true.
    this();
    this.loadSlot = (byte)loadSlot;
  }

  /**
   * Returns true when this frame opened another screen (talk or battle), which tells update to
   * stop. The four branches differ only in key bit and direction byte. Only the first held key in
   * the order 1024, 2048, 256, 512 moves the player.
   */
  private final boolean handleMove() {
    if(this.tryTalk()) {
      return true;
    } else {
      ++this.idleTicks;
      Viewport camera = GameData.viewport;
      FrameAnimation playerSprite = GameData.player.cell;
      if(GameCanvas.isKeyHeld(1024)) {
        this.player.step((byte)2);
        ++this.moveTicks;
        // findTarget runs only when the map does not block, and it also updates selectedNpc.
        // Either failure undoes the step and its tick, so the player stays where it was.
        if(!this.mapLayer.isBlocked(playerSprite) && !this.findTarget()) {
          camera.follow(this.player);
        } else {
          this.player.stepBack();
          --this.moveTicks;
        }

        // The encounter check runs even when the step was just taken back.
        if(this.tryAutoAttack()) {
          this.scene.open(new BattleScreen(), true);
          return true;
        }
      } else if(GameCanvas.isKeyHeld(2048)) {
        this.player.step((byte)3);
        ++this.moveTicks;
        if(!this.mapLayer.isBlocked(playerSprite) && !this.findTarget()) {
          camera.follow(this.player);
        } else {
          this.player.stepBack();
          --this.moveTicks;
        }

        if(this.tryAutoAttack()) {
          this.scene.open(new BattleScreen(), true);
          return true;
        }
      } else if(GameCanvas.isKeyHeld(256)) {
        this.player.step((byte)1);
        ++this.moveTicks;
        if(!this.mapLayer.isBlocked(playerSprite) && !this.findTarget()) {
          camera.follow(this.player);
        } else {
          this.player.stepBack();
          --this.moveTicks;
        }

        if(this.tryAutoAttack()) {
          this.scene.open(new BattleScreen(), true);
          return true;
        }
      } else if(GameCanvas.isKeyHeld(512)) {
        this.player.step((byte)0);
        ++this.moveTicks;
        if(!this.mapLayer.isBlocked(playerSprite) && !this.findTarget()) {
          camera.follow(this.player);
        } else {
          this.player.stepBack();
          --this.moveTicks;
        }

        if(this.tryAutoAttack()) {
          this.scene.open(new BattleScreen(), true);
          return true;
        }
      } else if(GameCanvas.isKeyReleased(16777215)) {
        camera.follow(this.player);
        this.player.refreshAction();
      }

      return false;
    }
  }

  public final void update() {
    // Re-read from GameData every frame.
    this.player = GameData.player;
    if(!this.menu.busy) {
      if(!this.ended) {
        // The tap checks form one else-if chain, so at most one dialog or toggle fires per frame.
        if(GameCanvas.isKeyTapped(128)) {
          // With openDuck enabled, key 128 only flips cheatsEnabled, which stops encounters and
          // shows a status icon. Otherwise it opens the menu dialog.
          if(GameConfig.isEnabled("openDuck")) {
            GameData.cheatsEnabled = !GameData.cheatsEnabled;
          } else {
            new MenuDialog(3).openChild(this);
          }
        } else if(GameCanvas.isKeyTapped(16)) {
          // Map types of 0 or less have no marker screen.
          if(this.mapLayer.mapType > 0) {
            new MapMarkerScreen(this.mapLayer.mapType).openChild(this);
          }
        } else if(GameCanvas.isKeyTapped(2)) {
          if(GameConfig.hintId > 0) {
            new HintDialog(GameConfig.getString(GameConfig.hintId)).openChild(this);
          }
        } else if(GameCanvas.isKeyTapped(8192)) {
          this.menu.setOpen(!this.menu.open);
          this.player.refreshAction();
        } else if(GameCanvas.isKeyTapped(4)) {
          new TaskDialog().openChild(this);
        }

        // An open menu bar takes all remaining input, and the player does not move.
        if(this.menu.open) {
          this.menu.update();
          return;
        }

        // Touching the overlay stops movement for this frame and zeroes both encounter counters.
        if(this.mapLayer.hitsOverlay(this.player.cell)) {
          this.player.refreshAction();
          this.idleTicks = 0;
          this.moveTicks = 0;
          return;
        }

        if(this.handleMove()) {
          return;
        }

        // Key 16384 reaches this point only when tryTalk did not consume it; it then prints the
        // camera and player positions.
        if(GameCanvas.isKeyTapped(16384)) {
          System.out.println("镜头x:" + GameData.viewport.getX() + "镜头y:" + GameData.viewport.getY());
          System.out.println("人物x:" + this.player.getX() + "人物y:" + this.player.getY());
          return;
        }

        if(GameCanvas.isKeyTapped(4096)) {
          new ShopDialog().openChild(this);
          this.player.refreshAction();
        }

        return;
      }

      return;
    }
  }

  /**
   * Returns true on the first visible sprite whose box overlaps the player's. The sprite's box
   * loses 8 px of height; the player's box is inset 4 px on each side and also loses 8 px of
   * height. An overlapped EventList becomes selectedNpc, while any other overlapped sprite only
   * blocks. Each visible sprite checked before a match that does not overlap drops the current
   * selection, so with no overlap the selection ends cleared whenever any sprite is visible.
   */
  private final boolean findTarget() {
    int count = sprites.size();

    for(int i = 0; i < count; ++i) {
      BattleActor sprite;
      if((sprite = (BattleActor)sprites.elementAt(i)).visible) {
        FrameAnimation frame = sprite.cell;
        FrameAnimation playerFrame = this.player.cell;
        if(Util.rectsOverlap(frame.getLeft(0), frame.getTop(0), frame.getWidth(0), frame.getHeight(0) - 8, playerFrame.getLeft(0) + 4, playerFrame.getTop(0), playerFrame.getWidth(0) - 8, playerFrame.getHeight(0) - 8)) {
          if(sprite instanceof EventList) {
            // The old selection is reset before the new sprite takes index 0, which also covers
            // reselecting the same sprite.
            if(this.selectedNpc != null) {
              this.selectedNpc.setEffectIndex((byte)-1);
              this.selectedNpc = null;
            }

            this.selectedNpc = sprite;
            this.selectedNpc.setEffectIndex((byte)0);
          }

          return true;
        }

        if(this.selectedNpc != null) {
          this.selectedNpc.setEffectIndex((byte)-1);
          this.selectedNpc = null;
        }
      }
    }

    return false;
  }

  private final boolean tryTalk() {
    // Opens the talk screen on top of the scene's current screen, then clears GameCanvas input.
    // Returning true makes update stop for this frame.
    if(this.selectedNpc != null && GameCanvas.isKeyTapped(16384)) {
      new MenuScreen2((EventList)this.selectedNpc).openChild(GameCanvas.scene.getCurrent());
      GameCanvas.clearInput();
      return true;
    } else {
      return false;
    }
  }

  /**
   * Needs a prior init, because mapLayer comes from it and is null afterwards. Emptying sprites
   * here clears the vector that every instance shares.
   */
  public final void release() {
    sprites.removeAllElements();
    this.mapLayer.release();
    this.menu = null;
    this.fastIcon = null;
    BattleActor.resetting = false;
    if(this.selectedNpc != null) {
      this.selectedNpc.setEffectIndex((byte)-1);
      this.selectedNpc = null;
    }

    this.mapLayer = null;
    GameCanvas.stopMusic();
    System.gc();
  }

  public final void setVisible(boolean visible) {
    // Also stores the flag in the local field that paint reads.
    super.setVisible(visible);
    this.visible = visible;
  }

  /**
   * Progress reports 10, 90, then 100. The player is added to the map before the layer is
   * registered with the scene.
   */
  public final void init() {
    GameCanvas.playMusic(Util.resource((byte)0, "map", (byte)3));
    // loadGame runs before mapId, the viewport and mapSource are read below.
    if(this.loadSlot > 0) {
      this.scene.loadGame(this.loadSlot);
    }

    GameConfig.setProgress(10);
    this.fastIcon = Util.loadImage(Util.resource((byte)1, "fastIcon", (byte)0));
    this.menu = new MenuBar(this, this.fastIcon);
    this.player = GameData.player;
    this.mapLayer = TileMap.loadMap(GameConfig.mapId, GameData.viewport, GameData.mapSource);
    this.mapLayer.addObject(this.player);
    GameConfig.setProgress(90);
    this.scene.placeActors(this.mapLayer, sprites);
    this.buttonImage = Util.loadImage(Util.resource((byte)1, "mmButton", (byte)0));
    this.wordImage = Util.loadImage(Util.resource((byte)1, "mmWord", (byte)0));
    // When sceneState.loaded is set, the viewport is not moved to the player here.
    if(!this.scene.sceneState.loaded) {
      GameData.viewport.follow(this.player);
    }

    GameConfig.setProgress(100);
  }

  private final void drawTitle(Painter g) {
    String title = this.mapLayer.getName();
    if(!this.ended) {
      if(!this.timerStarted) {
        this.startTime = System.currentTimeMillis();
        this.timerStarted = true;
      }

      // The map name is shown for two seconds, after a short grow-in of its frame
      if(System.currentTimeMillis() - this.startTime < 2000L) {
        int frameWidth = GameConfig.screenWidth;
        int frameHeight = Util.lineHeight + 4;
        int titleX = (GameConfig.screenWidth - Util.textWidth(title)) / 2;
        int baseY = (GameConfig.screenHeight - frameHeight) / 2;
        int scaledHeight;
        if(this.fadeSteps == 0) {
          WindowUtil.drawFrame(g, 0, baseY, frameWidth, frameHeight);
          g.setColor(1048575);
          g.drawText(title, titleX, baseY + 2, 0);
          return;
        }

        // With fadeSteps 3 on a 240 px screen, the frame is 80, then 120, then 240 wide over three
        // paints. From the fourth paint the full frame is drawn with the title until the two
        // seconds pass.
        int scaledWidth = frameWidth / this.fadeSteps;
        scaledHeight = frameHeight / this.fadeSteps;
        WindowUtil.drawFrame(g, (frameWidth - scaledWidth) / 2, baseY + (frameHeight - scaledHeight) / 2, scaledWidth, scaledHeight);
        --this.fadeSteps;
      }
    }

  }

  public final void paint(Painter g) {
    this.mapLayer.paint(g);
    // When sceneState.loaded is set, only the map is painted. Each label is cut height/3 tall from
    // wordImage. The left label uses index 0 and shows only while the menu is closed; the right
    // label uses index 2 with the menu open, else 1.
    if(!this.scene.sceneState.loaded) {
      int frameHeight = this.wordImage.getHeight() / 3;
      int buttonHeight = this.buttonImage.getHeight();
      this.drawStatusIcons(g);
      if(this.menu.open) {
        this.menu.draw(g);
      } else if(this.visible) {
        this.drawTitle(g);
        g.drawImage(this.buttonImage, 0, GameConfig.screenHeight, 36);
        g.drawFrame(this.wordImage, this.buttonImage.getWidth() / 2, GameConfig.screenHeight - buttonHeight / 2, this.wordImage.getWidth(), frameHeight, 0, 0, 3);
      }

      if(this.visible) {
        g.drawImage(this.buttonImage, GameConfig.screenWidth, GameConfig.screenHeight, 2, 40);
        g.drawFrame(this.wordImage, GameConfig.screenWidth - this.buttonImage.getWidth() / 2, GameConfig.screenHeight - buttonHeight / 2, this.wordImage.getWidth(), frameHeight, 0, this.menu.open?2:1, 3);
      }

    }
  }

  /**
   * Draws a 21x20 cell of fastIcon with the notch image over it for each active state: cell 1 for
   * cheatsEnabled, and cell 4 when exptime exceeds 1. The second icon moves right by notchWidth
   * only when the first was drawn.
   */
  private final void drawStatusIcons(Painter g) {
    int offsetX = 0;
    if(GameData.cheatsEnabled) {
      g.drawFrame(this.fastIcon, 0, 0, 21, 20, 0, 1, 0);
      g.drawImage(InventorySlot.notchImage, 0, 0, 0);
      offsetX += InventorySlot.notchWidth;
    }

    if(GameConfig.getInt("exptime") > 1) {
      g.drawFrame(this.fastIcon, offsetX, 0, 21, 20, 0, 4, 0);
      g.drawImage(InventorySlot.notchImage, offsetX, 0, 0);
    }

  }

  // Random encounter check; queues up to three enemies for the battle screen
  private final boolean tryAutoAttack() {
    // The counters are not reset here, so once both thresholds are passed, every further step
    // rolls meetEnemy.
    if(GameData.cheatsEnabled) {
      return false;
    } else if(this.mapLayer.mapInfo.spawnGroups == null) {
      return false;
    } else if(this.moveTicks <= GameConfig.getInt("speed")) {
      return false;
    } else if(this.idleTicks <= GameConfig.getInt("waitTime")) {
      return false;
    } else if(!Util.chance(GameConfig.getInt("meetEnemy"))) {
      return false;
    } else {
      int baseLevel = GameData.party.getActiveCharacters().length;
      int spawnCount;
      // The enemy count is drawn around the party size and kept within 1..3. For example, 5
      // party members always give 3.
      if((spawnCount = Util.randomInt(baseLevel - 1, baseLevel + 1)) > 3) {
        spawnCount = 3;
      }

      // One active member draws from 0 to 2, and a 0 is raised to 1.
      if(spawnCount <= 0) {
        spawnCount = 1;
      }

      // baseLevel is reused: from here on it holds the party average used for enemy levels.
      baseLevel = GameData.party.getAverageValue();

      for(int i = 0; i < spawnCount; ++i) {
        // Each enemy picks its group separately.
        int groupId = Util.randomElement(this.mapLayer.mapInfo.spawnGroups);
        int level;
        // The level is drawn from the party average-3 to average+1, then clamped to the map's
        // range. minSpawn is applied last, so it wins if it exceeds maxSpawn. Base 10 with
        // maxSpawn 8 yields at most 8.
        if((level = Util.randomInt(baseLevel - 3, baseLevel + 1)) > this.mapLayer.mapInfo.maxSpawn) {
          level = this.mapLayer.mapInfo.maxSpawn;
        }

        if(level < this.mapLayer.mapInfo.minSpawn) {
          level = this.mapLayer.mapInfo.minSpawn;
        }

        BattleScreen.addSpawnPoint(groupId, level);
      }

      return true;
    }
  }
}
