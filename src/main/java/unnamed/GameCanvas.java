/*
 * Runs the game loop on its own thread, which asks for a repaint every frameDelay milliseconds,
 * while paint does the per-frame work. Each frame, paint advances the screen shake and latches
 * input. It then either shows the pause screen or updates and renders the scene into an off-screen
 * image, with an optional wipe over it, and blits that image. Key and pointer callbacks record
 * into static bit masks that latchInput snapshots once per frame. The static query methods read
 * those snapshots, and three of them consume all input on a hit. Music, pause state and the enable
 * flags are static, shared with the rest of the game.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable
{
    /**
     * 标志位：控制场景更新。
     */
    private static boolean updateEnabled = true;

    /**
     * 标志位：控制画面渲染。
     */
    private static boolean renderEnabled = true;

    /**
     * 标志位：控制输入处理。
     */
    private static boolean inputEnabled = true;

    /** 主引擎实例。*/
    public static GameData scene;

    /** 标志位：声音是否开启。*/
    public static boolean soundEnabled = false;

    /**
     * 游戏主循环线程。
     */
    public final synchronized void run()
    {
        // Each pass is one frame: note the start time, ask for a repaint unless paused, then yield
        // until frameDelay milliseconds have passed since that start. With a tick of 50 this paces
        // repaint requests to about 20 a second, and paint runs on the UI thread when the platform
        // serves each request.
        while (running)
        {
            GameCanvas.lastFrameTime = System.currentTimeMillis();

            // While paused no repaint is requested, so scene updates and input latching stop until
            // resumeGame clears the flag.
            if (!paused)
                GameCanvas.this.repaint();

            while (System.currentTimeMillis() - GameCanvas.lastFrameTime < GameCanvas.frameDelay)
                Thread.yield();
        }

        // Reached once stopGame has cleared running, after the current frame wait ends.
        GameConfig.midlet.notifyDestroyed();
    }

    /**
     * 播放背景音乐。
     */
    public static final void playMusic(String musicPath)
    {
        // Stored even when sound is off, so the pause screen can reopen it. An existing player
        // is reopened as it is, and the new path goes only to musicPath.
        GameCanvas.musicPath = musicPath;

        if (soundEnabled)
        {
            if (music == null)
            {
                music = new AudioPlayer(musicPath);
                music.play();
            }
            else
                music.play();
        }
    }

    /**
     * 停止背景音乐。
     */
    public static final void stopMusic()
    {
        if (music != null)
        {
            music.stop();
            // Dropping the player makes the next playMusic build a fresh one for musicPath.
            music = null;
        }
    }

    private final int mapKeyCode(int keyCode)
    {
        // Game actions are tried first, so a key the device maps to UP, LEFT, RIGHT, DOWN or FIRE
        // gets that bit even if its code also appears below.
        switch (getGameAction(keyCode))
        {
            case 1: return 0x100;

            case 6: return 0x200;

            case 2: return 0x400;

            case 5: return 0x800;

            case 8: return 0x4000;
        }

        // Keys without one of those game actions fall back to their raw code. Several codes share
        // the 0x2000 and 0x1000 bits, and any other key maps to 0, which leaves every mask
        // unchanged.
        switch (keyCode)
        {
            case 48: return 0x1;

            case 49: return 0x2;

            case 51: return 0x4;

            case 55: return 0x10;

            case 57: return 0x20;

            case 42: return 0x80;

            case 35: return 0x40;

            case 53: return 0x4000;

            case -22:
            case -7:
            case 22:
                return 0x2000;

            case -21:
            case -6:
            case 21:
                return 0x1000;
        }

        return 0x0;
    }

    public final void keyPressed(int keyCode)
    {
        // While input is disabled every key event wipes all input state instead of being recorded.
        if (!inputEnabled)
        {
            clearInput();
            return;
        }

        int action = mapKeyCode(keyCode);
        // pressedKeys gathers presses since the last latch and heldKeys stays set until release,
        // so a key pressed and released within one frame still shows up as tapped.
        pressedKeys |= action;
        heldKeys |= action;
    }

    public final void keyReleased(int keyCode)
    {
        if (!inputEnabled)
        {
            clearInput();
            return;
        }

        int action = mapKeyCode(keyCode);
        releasedKeys |= action;
        heldKeys &= ~action;
    }

    /**
     * Called at the start of every paint. It copies the bits gathered since the last frame into
     * the snapshots the queries read, then zeroes the edge masks and the pending pointer. Each
     * press, release or tap is therefore reported for one frame only; heldKeys is copied but not
     * cleared.
     */
    public static final void latchInput()
    {
        tappedKeys = GameCanvas.pressedKeys;
        heldSnapshot = GameCanvas.heldKeys;
        releasedSnapshot = GameCanvas.releasedKeys;
        pointerX = pendingPointerX;
        pointerY = pendingPointerY;
        GameCanvas.pressedKeys = 0;
        GameCanvas.releasedKeys = 0;
        pendingPointerX = 0;
        pendingPointerY = 0;
    }

    /**
     * Zeroes the live masks the callbacks fill and every snapshot. It also runs whenever a
     * consuming query succeeds.
     */
    public static final void clearInput()
    {
        GameCanvas.heldKeys = 0;
        GameCanvas.pressedKeys = 0;
        GameCanvas.releasedKeys = 0;
        GameCanvas.tappedKeys = 0;
        heldSnapshot = 0;
        releasedSnapshot = 0;
        pointerX = 0;
        pointerY = 0;
        pendingPointerX = 0;
        pendingPointerY = 0;
    }

    public static final boolean isPointerIn(int x, int y, int width, int height)
    {
        boolean inside;

        // Bounds are exclusive: with x=10 and width=20 only pointerX from 11 to 29 counts, and a
        // cleared pointer at (0,0) never hits a rectangle at non-negative coordinates. A hit
        // clears all input.
        if (inside = pointerX > x && pointerX < x + width && pointerY > y && pointerY < y + height)
            clearInput();

        return inside;
    }

    public static final boolean isKeyTapped(int key)
    {
        boolean tapped;

        // A hit clears all input, heldKeys included, so later queries in the same frame see
        // nothing. A key still held down then reads as not held until its next keyPressed.
        if (tapped = (tappedKeys & key) != 0)
            clearInput();

        return tapped;
    }

    public static final boolean isKeyReleased(int key)
    {
        boolean released;

        if (released = (releasedSnapshot & key) != 0)
            clearInput();

        return released;
    }

    public static final boolean isKeyHeld(int key)
    {
        // Unlike the other queries this one does not consume input, so it can be asked repeatedly
        // in a frame.
        if ((heldSnapshot & key) != 0)
            return true;

        return false;
    }

    public final void pointerPressed(int x, int y)
    {
        if (inputEnabled)
        {
            // Only the press position is kept, and isPointerIn sees it after the next latch.
            pendingPointerX = x;
            pendingPointerY = y;
        }
    }

    public static final void setInputEnabled(boolean enabled)
    {
        // One switch for update, render and input together; stopGame uses it to freeze everything.
        updateEnabled = enabled;
        renderEnabled = enabled;
        inputEnabled = enabled;
    }

    public final void hideNotify()
    {
        pauseGame();
    }

    public final void showNotify()
    {
        // Only clears paused, so repaints restart but the pause screen stays until it is dismissed
        // in paint.
        resumeGame();
    }

    // 屏幕震动的标志位。
    public static boolean shaking;

    // 过渡效果是否隐藏。
    public static boolean transitionHidden = true;

    // 震动的Y偏移。
    private static int shakeOffsetY;

    private static int transitionMode;
    /**
     * Frame counter shared by shake and transition: startShake and startTransition both reset it,
     * and only the shake reads it.
     */
    private static int effectTicks;
    private static int shakeDuration;

    /**
     * 开始屏幕晃动效果。
     */
    public static final void startShake(boolean shaking, int duration)
    {
        // Passing false ends the shake and zeroes the offset; paint calls it that way when the
        // duration is reached.
        GameCanvas.shaking = shaking;
        shakeOffsetY = 0;
        effectTicks = 0;
        shakeDuration = duration;
    }

    /**
     * 启动场景过渡效果。
     */
    public static final void startTransition(boolean hide, int mode)
    {
        // hide=true starts a wipe and makes transitionHidden false, which halts scene.update until
        // the wipe finishes. hide=false drops the wipe and lets updates run again.
        transitionHidden = !hide;
        transitionMode = mode;
        effectTicks = 0;

        if (!hide)
        {
            transition = null;
            return;
        }

        transition = new ScreenWipe(mode != 0, 2);
    }

    public final void paint(Graphics graphics)
    {
        if (shaking)
        {
            // The offset flips between +4 and -4 each frame, so the blitted image bounces
            // vertically. A duration of 10 gives five frames up and five down before the shake
            // ends.
            if (shakeOffsetY <= 0)
                shakeOffsetY = 4;
            else
                shakeOffsetY = -4;

            effectTicks++;

            if (effectTicks >= shakeDuration)
                GameCanvas.startShake(false, 0);
        }

        graphics.setColor(0);
        graphics.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        // Latched before either branch, so the pause screen and scene.update both query this
        // frame's input.
        GameCanvas.latchInput();

        if (showPauseScreen)
        {
            // The pause screen draws straight to the screen Graphics, not to the back buffer.
            graphics.setColor(0);
            graphics.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            graphics.setColor(0xFFFFFF);
            graphics.drawString("游戏暂停中", GameConfig.centerX, GameConfig.centerY, 0x21);
            graphics.drawString("继续", 0, GameConfig.screenHeight - Util.lineHeight, 0x14);

            // Tapping the key mapped to 0x1000 leaves the pause screen and restarts the remembered
            // music; no scene is drawn this frame.
            if (GameCanvas.isKeyTapped(0x1000))
            {
                showPauseScreen = false;

                if (soundEnabled)
                    playMusic(musicPath);

                return;
            }
        }
        else
        {
            // The scene keeps rendering under a transition, but it is not updated while the
            // transition shows.
            if (updateEnabled && transitionHidden)
                scene.update();

            // Cleared every frame, so with rendering disabled the frame stays blank.
            backBuffer.clearScreen();

            if (renderEnabled)
                scene.render(backBuffer);

            if (!transitionHidden)
            {
                switch (transitionMode)
                {
                    case 0:
                        if (transition != null)
                        {
                            transition.render(backBuffer);

                            // A finished wipe ends the transition, and updates resume on the next
                            // frame.
                            if (transition.isFinished()) startTransition(false, 0);
                        }

                        break;
                }
            }

            // Only the vertical shake offset moves the final image.
            graphics.drawImage(frameImage, 0, shakeOffsetY, 0);
        }
    }

    private final Painter backBuffer;

    private static Image frameImage = null;
    public static FrameAnimation uiSheet = null;
    private static ScreenWipe transition;
    private static int frameDelay = 0;
    private static boolean running = true;
    private static long lastFrameTime;
    private static AudioPlayer music;
    private static String musicPath;
    private static int heldKeys = 0;
    private static int pressedKeys = 0;
    private static int releasedKeys = 0;
    private static int tappedKeys = 0;
    private static int heldSnapshot = 0;
    private static int releasedSnapshot = 0;
    private static int pendingPointerX;
    private static int pendingPointerY;
    private static int pointerX;
    private static int pointerY;
    private static boolean paused;
    private static boolean showPauseScreen;

    public GameCanvas()
    {
        this.setFullScreenMode(true);
        // GameConfig.init runs before the resource loads. The scene and frameDelay are set before
        // the thread starts because the first frame uses them.
        GameConfig.init();

        byte[] bytes = GameConfig.loadBytes("newUIres", (byte)1);
        Image sheet = GameConfig.loadImage("newUIres");
        uiSheet = new FrameAnimation(bytes, sheet);
        GameCanvas.frameImage = Image.createImage(GameConfig.screenWidth, GameConfig.screenHeight);
        backBuffer = new Painter(GameCanvas.frameImage);
        backBuffer.setFont(Util.defaultFont());
        scene = new GameData();
        GameCanvas.frameDelay = GameConfig.getInt("tick");
        (new Thread(this)).start();
        scene.start();
    }

    public static final void stopGame()
    {
        // Also disables update, render and input. The loop exits after its current frame wait and
        // destroys the MIDlet.
        setInputEnabled(false);
        running = false;
    }

    public static final void pauseGame()
    {
        paused = true;
        // Makes paint show the pause screen once repaints resume.
        showPauseScreen = true;
        GameCanvas.clearInput();

        // musicPath is kept so the music is reopened when the pause screen is left.
        if (soundEnabled && music != null)
        {
            music.stop();
            music = null;
        }
    }

    public static final void resumeGame()
    {
        paused = false;
    }
}
