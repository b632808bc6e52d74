/*
 * Checks FrameAnimation playback, mirroring, EffectList, and Painter's drawFrame and tileRgb by
 * drawing into small images and sampling pixels. Frames are told apart by colour: strip() paints
 * cell k in COLOURS[k], and play() maps the pixel at (5, 5) back to k. Callbacks append letters to
 * the same log. target, sprite and log are static and set up once, so the sprite's action carries
 * from test to test; each test sets its own action before drawing.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.*;

import javax.microedition.lcdui.*;

import org.junit.*;

/** Sprite data and its callbacks, mirroring, EffectList, Painter's cells and tiles. */
public class SpriteTest {
    /**
     * A strip may have at most six cells; a sampled colour's index here is the cell it came from.
     */
    static final int[] COLOURS = { 0xFF0000, 0x00FF00, 0x0000FF, 0xFFFF00, 0x00FFFF, 0xFF00FF };
    /** Modules 0-2 (2x2 cells of a strip); frame f = module f at (0, 0); action 0
     * frame 0 forever; action 1 frames 0 (1 tick), 1 (2 ticks), 2 (1 tick), played once, hit at step 1. */
    static final String SPRITE = "s3 s0 s0 s2 s2 s2 s0 s2 s2 s4 s0 s2 s2 s3 b1 s0 s0 s0 b0 b0 b0 b1 s1 s0 s0 b0 b0 b0"
            + " b1 s2 s0 s0 b0 b0 b0 s2 b1 s0 b1 b0 b-1 b3 s0 b1 s1 b2 s2 b1 b1 b1 s0 b0";
    static Image target;
    static FrameAnimation sprite;
    static final StringBuffer log = new StringBuffer();

    /** Words "s<n>" (short) and "b<n>" (byte), big-endian. */
    static byte[] data(String words) throws IOException {
        // 's' words take two bytes and all others one, so a negative byte such as b-1 is written
        // as a signed byte.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        for (String w : words.split(" "))
            if (w.charAt(0) == 's')
                out.writeShort(Integer.parseInt(w.substring(1)));
            else
                out.writeByte(Integer.parseInt(w.substring(1)));
        return bytes.toByteArray();
    }

    /** Cells w x h, cols across and rows down; cell k is COLOURS[k]. */
    static Image strip(int w, int h, int cols, int rows) {
        // Cell k sits at column k % cols, row k / cols; with cols 3, k = 4 lands at (w, h).
        Image image = Image.createImage(w * cols, h * rows);
        Graphics g = image.getGraphics();
        for (int k = 0; k < cols * rows; k++) {
            g.setColor(COLOURS[k]);
            g.fillRect(k % cols * w, k / cols * h, w, h);
        }
        return image;
    }

    /**
     * Reads one ARGB pixel and masks off alpha, so results compare directly with COLOURS.
     */
    static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }

    /**
     * Blackens the whole 40x40 target and returns a new Painter, so each draw starts from a blank
     * image.
     */
    static Painter clear() {
        Graphics g = target.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, 40, 40);
        return new Painter(target);
    }

    /** Draws n times; logs each frame shown and the callbacks (h hit, e end) in order. */
    static String play(int n) {
        log.setLength(0);
        for (int i = 0; i < n; i++) {
            // The frame digit is inserted where the log stood before the draw, so callback letters
            // fired during that draw follow it: "1h" means frame 1 was shown and hit fired.
            int at = log.length();
            sprite.draw(clear());
            int k = 0;
            while (COLOURS[k] != pixel(target, 5, 5))
                k++;
            log.insert(at, k);
        }
        return log.toString();
    }

    @BeforeClass
    public static void setUp() throws IOException {
        TestGame.start();
        target = Image.createImage(40, 40);
        // Three 2x2 cells in one row back modules 0-2.
        sprite = new FrameAnimation(data(SPRITE), strip(2, 2, 3, 1));
        sprite.setPosition(5, 5);
        sprite.owner = new AnimationListener() {
            public void onHitStep() { log.append('h'); }
            public void finish() { log.append('e'); }
        };
    }

    @Test
    public void anActionPlaysFiresHitAndEndOnceAndHoldsItsLastFrame() {
        // setAction returns 1 here and -1 for actions 2 and -1, as the next test shows.
        assertEquals(1, sprite.setAction((byte) 1));
        assertEquals("01h12e2222", play(8));
    }

    @Test
    public void outOfRangeActionsChangeNothingAndPlayModesHoldLoopOrEnd() {
        sprite.setAction((byte) 1);
        assertEquals("0", play(1));
        assertEquals(-1, sprite.setAction((byte) 2));
        assertEquals(-1, sprite.setAction((byte) -1));
        // The out-of-range action changes nothing, so action 1 continues from frame 0 to 1h, 1,
        // 2e, 2.
        sprite.playAction((byte) 5, (byte) 1);
        assertEquals("1h12e2", play(4));
        // Mode 0 holds frame 0, mode 1 loops with no end callback, and mode 2 plays once, fires e
        // and holds frame 2.
        sprite.playAction((byte) 1, (byte) 0);
        assertEquals("0000", play(4));
        sprite.playAction((byte) 1, (byte) 1);
        assertEquals("01h1201h120", play(9));
        sprite.playAction((byte) 1, (byte) 2);
        assertEquals("01h12e22", play(6));
    }

    /** A 3x2 module of six colours turned by transform, drawn as is and with setMode(2): the
     * second must be the mirror image of the first about the sprite's x. */
    static boolean mirrors(int transform) throws IOException {
        // Builds a one-module sprite over a 3x2 strip of six colours with the given transform,
        // drawn at (20, 20).
        FrameAnimation piece = new FrameAnimation(data("s1 s0 s0 s3 s2 s1 b1 s0 s1 s-4 b" + transform + " b0 b0 s0 s0 b0"),
                strip(1, 1, 3, 2));
        piece.setPosition(20, 20);
        Image plain = Image.createImage(40, 40), mirrored = Image.createImage(40, 40);
        piece.draw(new Painter(plain));
        piece.setMode((byte) 2);
        piece.draw(new Painter(mirrored));
        // Over a 20x20 area, column 20 + k of the plain image must equal column 19 - k of the
        // mirrored one: the axis lies between x 19 and 20.
        for (int y = 10; y < 30; y++)
            for (int k = -10; k < 10; k++)
                if (pixel(plain, 20 + k, y) != pixel(mirrored, 19 - k, y))
                    return false;
        return true;
    }

    @Test
    public void aMirroredSpriteIsTheMirrorImageOfItsDrawing() throws IOException {
        for (int transform = 0; transform < 4; transform++)
            assertTrue("transform " + transform, mirrors(transform));
    }

    @Test
    public void aMirroredRotatedPieceIsTheMirrorImageOfItsDrawing() throws IOException {
        for (int transform = 4; transform < 8; transform++)
            assertTrue("transform " + transform, mirrors(transform));
    }

    @Test
    public void effectListDropsAFinishedEffectAndKeepsTheRunningOne() {
        final int[] arrivals = { 0 };
        // Both effects come from pool entry 2; only impact gets a target, at (20, 20), and state
        // 0, while looping gets state -1.
        SpellEffect impact = GameData.spritePool.createController(2), looping = GameData.spritePool.createController(2);
        impact.setTarget(new EffectTarget() {
            public byte kind() { return 0; }
            public void onArrive() { arrivals[0]++; }
            public int getX() { return 20; }
            public int getY() { return 20; }
            public void cancel() { }
        });
        impact.setState(0);
        looping.setState(-1);
        EffectList list = new EffectList();
        list.add(impact);
        list.add(looping);
        for (int i = 0; i < 20; i++)
            list.draw(clear());
        // After 20 draws only the looping effect remains, and the impact's onArrive fired exactly
        // once.
        assertEquals(1, list.size);
        assertSame(looping, list.get(0));
        assertEquals(1, arrivals[0]);
    }

    @Test
    public void drawFrameTakesCellNFromColumnNModColsRowNDivCols() {
        Image cells = strip(4, 4, 3, 2);
        Painter g = clear();
        for (int n = 0; n < 6; n++)
            g.drawFrame(cells, n * 6, 0, 4, 4, 0, n, 0);
        for (int n = 0; n < 6; n++)
            assertEquals("frame " + n, COLOURS[n], pixel(target, n * 6 + 3, 3));
        g.translate(100, 100); // the field draws in map pixels
        g.drawFrame(cells, 110, 130, 4, 4, 0, 1, 0);
        // With translate(100, 100), a drawFrame at (110, 130) lands at (10, 30) on the surface.
        assertEquals(COLOURS[1], pixel(target, 10, 30));
    }

    @Test
    public void tiledRgbStaysInsideItsRegionTheSurfaceAndGivesTheClipBack() {
        int[] tile = new int[8 * 8];
        java.util.Arrays.fill(tile, 0xFF00FF00);
        Painter g = clear();
        // A 20x12 region of 8x8 tiles at (4, 4) takes 8 + 8 + 4 columns and 8 + 4 rows, so (23,
        // 15) is its last pixel and (24, 10) and (10, 16) stay black.
        g.tileRgb(tile, 8, 8, 4, 4, 20, 12); // the last column and row of tiles are partial
        assertEquals(0x00FF00, pixel(target, 23, 15));
        assertEquals(0, pixel(target, 24, 10));
        assertEquals(0, pixel(target, 10, 16));
        // Regions hanging past each edge still fill the corners (0, 0) and (39, 39).
        g.tileRgb(tile, 8, 8, -5, -5, 10, 10);
        g.tileRgb(tile, 8, 8, 36, 36, 10, 10);
        assertEquals(0x00FF00, pixel(target, 0, 0));
        assertEquals(0x00FF00, pixel(target, 39, 39));
        // A later fillRect outside the last region shows tileRgb restores the full-surface clip.
        g.setColor(0xFF0000);
        g.fillRect(30, 0, 1, 1);
        assertEquals(0xFF0000, pixel(target, 30, 0));
    }
}
