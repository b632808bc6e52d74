package unnamed;

/**
 * Base of every screen and panel: a rectangle (the whole screen by default), the visible and active
 * flags, the UI sheet sprite, the scene manager, and hooks for subclasses to override.
 */
public class Widget {
    public int x;
    public int y;
    public int width = GameConfig.screenWidth;
    public int height = GameConfig.screenHeight;
    /** A hidden widget still paints; visible tells it whether it has the focus. */
    public boolean visible = true;
    public boolean active = true;
    /** Set once the scene manager has run init. */
    public boolean shown;
    /** The UI sheet; each user picks a frame and a position before reading or drawing it. */
    public FrameAnimation layout = GameCanvas.uiSheet;
    public GameData scene = GameCanvas.scene;

    public void update() {
    }

    public void paint(Painter g) {
    }

    public void init() {
    }

    public void release() {
    }

    public void onMessage(byte type, int value) {
    }

    public void onEnter(boolean entering) {
        setActive(entering);
    }

    public void setBounds(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void draw(Painter g) {
        if (visible)
            paint(g);
    }

    public void tick() {
        if (active)
            update();
    }
}
