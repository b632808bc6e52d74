/*
 * Parses a binary sprite description into tables: module rectangles of one image, frames built
 * from transformed module pieces plus hit rectangles and anchor points, and actions that step
 * through frames with per-step durations. Each draw paints the current frame at the position and
 * then advances the playing action, so animation speed follows the draw rate unless a step delay
 * in milliseconds is set. The owner hears onHitStep once each time an action reaches its event
 * step, and finish when its last play ends. Mirroring reflects pieces, rectangles and points about
 * the position's x.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * A sprite read from sprite data: modules (rectangles of the image), frames made of pieces with
 * rectangles and reference points, and actions that step through frames. Copies share the tables
 * and the image but keep their own position and playing state.
 */
public class FrameAnimation {
    /**
     * Four shorts per module: x, y, width and height of the region in the image.
     */
    private short[] modules = new short[0];
    /**
     * Per frame, four values per piece: module index, x and y offset from the position, and a
     * transform.
     */
    private short[][] pieces = new short[0][];
    /**
     * Per frame, four shorts per rectangle: left, top, width and height relative to the position.
     */
    private short[][] rects = new short[0][];
    /**
     * Per frame, two shorts per point: x and y relative to the position.
     */
    private short[][] points = new short[0][];
    /**
     * Per action, pairs of frame index and step duration in draws.
     */
    private short[][] actions = new short[0][];
    /**
     * The play count setAction starts each action with; 0 loops forever.
     */
    private byte[] loops = new byte[0];
    /**
     * The step of each action at which owner.onHitStep fires.
     */
    private byte[] events = new byte[0];
    public Image image;
    /** Walkers: pixels per step. Effects: above 0 for a projectile. */
    public short speed;
    public byte targetKind;
    public int x;
    public int y;
    /** Plays left of the action: 0 loops forever. */
    public int repeatCount;
    public AnimationListener owner;
    private boolean mirror;
    private boolean visible = true;
    private boolean enabled = true;
    private boolean holding;
    /**
     * Set once the last play has ended; only start clears it.
     */
    private boolean ended;
    /**
     * Keeps onHitStep to one call per visit of the event step.
     */
    private boolean eventFired;
    private int frame;
    /**
     * -1 shows a still frame and stops advance from changing it.
     */
    private int action = -1;
    private int step;
    private int tick;
    private short delay;
    private long stepTime;

    public FrameAnimation(byte[] data, Image image) {
        this.image = image;
        try {
            DataInputStream in = Util.openStream(data);
            modules = new short[in.readShort() * 4];
            for (int i = 0; i < modules.length; i++)
                modules[i] = in.readShort();
            int frames = in.readShort();
            pieces = new short[frames][];
            rects = new short[frames][];
            points = new short[frames][];
            for (int f = 0; f < frames; f++) {
                pieces[f] = new short[in.readByte() * 4];
                for (int i = 0; i < pieces[f].length; i++)
                    pieces[f][i] = (i & 3) == 3 ? in.readByte() : in.readShort();
                rects[f] = readShorts(in, in.readByte() * 4);
                points[f] = readShorts(in, in.readByte() * 2);
            }
            int count = in.readShort();
            actions = new short[count][];
            loops = new byte[count];
            events = new byte[count];
            for (int a = 0; a < count; a++) {
                actions[a] = new short[in.readByte() * 2];
                for (int i = 0; i < actions[a].length; i++)
                    actions[a][i] = (i & 1) == 1 ? in.readByte() : in.readShort();
                loops[a] = in.readByte();
                events[a] = in.readByte();
            }
            speed = in.readShort();
            targetKind = in.readByte();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A freshly read sprite starts playing its first action at once.
        if (actions.length > 0)
            setAction((byte) 0);
    }

    public FrameAnimation(String dataPath, String imagePath) {
        this(Util.loadData(dataPath), Util.loadImage(imagePath));
    }

    /**
     * The copy starts at position 0,0 with no owner and no mirroring.
     */
    public FrameAnimation(FrameAnimation template) {
        modules = template.modules;
        pieces = template.pieces;
        rects = template.rects;
        points = template.points;
        actions = template.actions;
        loops = template.loops;
        events = template.events;
        image = template.image;
        speed = template.speed;
        targetKind = template.targetKind;
        if (actions.length > 0)
            setAction((byte) 0);
    }

    private static final short[] readShorts(DataInputStream in, int count) throws IOException {
        short[] values = new short[count];
        for (int i = 0; i < count; i++)
            values[i] = in.readShort();
        return values;
    }

    /** Shows one still frame. */
    public final void setFrame(int frame) {
        this.frame = frame;
        action = -1;
    }

    /**
     * Plays the action with the loop count of its data. Out of range returns -1 and changes
     * nothing.
     */
    public final byte setAction(byte action) {
        if (action < 0 || action >= actions.length)
            return -1;
        start(action, loops[action]);
        return action;
    }

    /**
     * mode 0 holds the action's first frame, 1 loops it, 2 and above play it once and hold the
     * last frame.
     */
    public final void playAction(byte action, byte mode) {
        if (action < 0 || action >= actions.length)
            return;
        // Modes 0 and 1 both get 0 plays, looping forever; mode 0 then freezes it through holding.
        start(action, mode >= 2 ? 1 : 0);
        holding = mode == 0;
    }

    private final void start(int action, int plays) {
        this.action = action;
        repeatCount = plays;
        step = 0;
        tick = 0;
        holding = false;
        ended = false;
        eventFired = false;
        stepTime = System.currentTimeMillis();
        // The action's first step names the frame to show.
        frame = actions[action][0];
    }

    /** Freezes the current frame; no more callbacks. */
    public final void stop() {
        holding = true;
    }

    /** The step delay in milliseconds; 0 counts the steps' ticks in draws instead. */
    public final void setStepDelay(short delay) {
        this.delay = delay;
    }

    public final void setVisible(boolean visible) {
        this.visible = visible;
    }

    /** A disabled sprite still draws but does not advance. */
    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public final void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public final void move(int dx, int dy) {
        x += dx;
        y += dy;
    }

    /** 2 mirrors the sprite, 1 shows it as drawn. */
    public final void setMode(byte mode) {
        // Any value other than 2 clears mirroring.
        mirror = mode == 2;
    }

    public final void toggleMirror() {
        mirror = !mirror;
    }

    public final void draw(Painter g) {
        if (!visible)
            return;
        if (frame >= 0 && frame < pieces.length) {
            short[] list = pieces[frame];
            for (int i = 0; i < list.length; i += 4) {
                int m = list[i] * 4;
                int transform = list[i + 3];
                // Transforms with bit 4 set, the 90 and 270 degree rotations in MIDP Sprite
                // numbering, lay the module's height across the x axis.
                int width = (transform & 4) != 0 ? modules[m + 3] : modules[m + 2];
                // Reflects the piece about x: an offset of 10 with width 20 spans -30 to -10 when
                // mirrored.
                int dx = mirror ? -list[i + 1] - width : list[i + 1];
                // Mirroring flips horizontally, which is XOR 2 on an unrotated transform and XOR 1
                // once the piece is rotated.
                paintPiece(g, image, modules[m], modules[m + 1], modules[m + 2], modules[m + 3], mirror ? transform ^ ((transform & 4) != 0 ? 1 : 2) : transform, x + dx, y + list[i + 2]);
            }
        }
        // Advancing after painting means the frame just drawn was the current one; a disabled
        // sprite keeps its frame.
        if (enabled)
            advance();
    }

    private final void advance() {
        if (action < 0 || holding || ended)
            return;
        // Fires on the first draw at the event step, before its duration is checked; clearing
        // eventFired on each step change lets a looping action fire again every play.
        if (!eventFired && step == events[action]) {
            eventFired = true;
            if (owner != null)
                owner.onHitStep();
        }
        short[] steps = actions[action];
        // Without a delay the step lasts its count in draws: for 3, tick reaches 1 and 2 and
        // returns, and the third draw moves on.
        if (delay > 0 ? System.currentTimeMillis() - stepTime < delay : ++tick < steps[step * 2 + 1])
            return;
        tick = 0;
        stepTime = System.currentTimeMillis();
        // More steps remain in this play.
        if (step * 2 + 2 < steps.length) {
            step++;
        } else if (repeatCount == 0 || --repeatCount > 0) {
            step = 0;
        } else {
            ended = true;
            onFrameEnd();
            return;
        }
        eventFired = false;
        frame = steps[step * 2];
    }

    /**
     * Overridable so a subclass can paint pieces its own way; anchor 20 is TOP|LEFT of MIDP
     * Graphics.
     */
    public void paintPiece(Painter g, Image image, int sx, int sy, int sw, int sh, int transform, int x, int y) {
        if (image != null)
            g.drawRegion(image, sx, sy, sw, sh, transform, x, y, 20);
    }

    /** Called once when an action's last play ends. */
    public void onFrameEnd() {
        if (owner != null)
            owner.finish();
    }

    private final int rect(int i, int part) {
        // A missing frame or rectangle reads as 0 in every part.
        if (frame < 0 || frame >= rects.length || i * 4 + 3 >= rects[frame].length)
            return 0;
        short[] r = rects[frame];
        // A mirrored left edge becomes -left - width: left 5, width 10 gives -15.
        return part == 0 && mirror ? -r[i * 4] - r[i * 4 + 2] : r[i * 4 + part];
    }

    private final int point(int i, int part) {
        if (frame < 0 || frame >= points.length || i * 2 + 1 >= points[frame].length)
            return 0;
        int value = points[frame][i * 2 + part];
        // Mirroring negates only the x of a point.
        return part == 0 && mirror ? -value : value;
    }

    public final int getLeft(int i) {
        return x + rect(i, 0);
    }

    public final int getTop(int i) {
        return y + rect(i, 1);
    }

    public final int getTop() {
        return getTop(0);
    }

    public final int getWidth(int i) {
        return rect(i, 2);
    }

    public final int getHeight(int i) {
        return rect(i, 3);
    }

    public final int getBoundsX() {
        return rect(0, 0);
    }

    public final int getBoundsY() {
        return rect(0, 1);
    }

    public final int getBoundsWidth() {
        return rect(0, 2);
    }

    public final int getBoundsHeight() {
        return rect(0, 3);
    }

    /** The top of rectangle i, relative to the position. */
    public final int getFrameTop(int i) {
        return rect(i, 1);
    }

    public final int toWorldY(int value) {
        return y + value;
    }

    /** The middle of rectangle 0. */
    public final int getCenterX() {
        // Left 4 and width 20 put the centre at x + 14.
        return x + rect(0, 0) + rect(0, 2) / 2;
    }

    public final int getAnchorX(int i) {
        return x + point(i, 0);
    }

    public final int getAnchorY(int i) {
        return y + point(i, 1);
    }

    public final int offsetX(int i) {
        return point(i, 0);
    }

    public final int offsetY(int i) {
        return point(i, 1);
    }

    /** The size of the box around the current frame's pieces. */
    public final int getCurrentWidth() {
        return extent(1, 2);
    }

    public final int getCurrentHeight() {
        return extent(2, 3);
    }

    /**
     * offset 1 with size 2 measures x against module widths, offset 2 with size 3 measures y
     * against heights; transforms and mirroring are ignored.
     */
    private final int extent(int offset, int size) {
        if (frame < 0 || frame >= pieces.length || pieces[frame].length == 0)
            return 0;
        short[] list = pieces[frame];
        int low = Integer.MAX_VALUE, high = Integer.MIN_VALUE;
        for (int i = 0; i < list.length; i += 4) {
            low = Math.min(low, list[i + offset]);
            // Pieces at x 0 width 16 and x 10 width 8 give low 0 and high 18, so a width of 18.
            high = Math.max(high, list[i + offset] + modules[list[i] * 4 + size]);
        }
        return high - low;
    }
}
