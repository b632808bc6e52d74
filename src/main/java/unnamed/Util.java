package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
 * Text metrics of the one font the game uses, random numbers, overlap tests, small number helpers
 * and resource loading.
 */
public final class Util {
    private static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    public static final int lineHeight = font.getHeight();
    /** The width of one CJK character. */
    public static final int charWidth = font.charWidth('\u56fd');
    private static final Random random = new Random();
    private static final String[] DIRS = { "scene", "ui", "tile", "", "map", "script", "title" };
    private static final String[] EXTS = { ".png", ".sp", ".dat", ".mid" };

    private Util() {
    }

    public static final Font defaultFont() {
        return font;
    }

    public static final int charWidth(char c) {
        return font.charWidth(c);
    }

    public static final int textWidth(String text) {
        return font.stringWidth(text);
    }

    /**
     * The number of lines Painter.drawWrapped lays the text out in at this width.
     */
    public static final int countLines(Font2 text, int width) {
        int len = text.length();
        if (len == 0)
            return 0;
        int line = 0, lineWidth = 0;
        for (int i = 0; i < len; i++) {
            char c = text.charAt(i);
            if (c == '\n') {
                lineWidth = 0;
                line++;
                continue;
            }
            lineWidth += charWidth(c);
            if (i + 1 < len && text.charAt(i + 1) != '\n' && (lineWidth > width || lineWidth + charWidth(text.charAt(i + 1)) > width)) {
                lineWidth = 0;
                line++;
            }
        }
        return line + 1;
    }

    /**
     * dir 0 steps back and 1 steps forward, wrapping within 0..count-1.
     */
    public static final int wrapIndex(int index, int count, int dir) {
        if (count <= 0)
            return 0;
        index += dir == 0 ? -1 : 1;
        if (index < 0)
            return count - 1;
        return index >= count ? 0 : index;
    }

    /** Both ends included. */
    public static final int randomInt(int low, int high) {
        if (high <= low)
            return low;
        return low + (random.nextInt() >>> 1) % (high - low + 1);
    }

    public static final int randomInt(int high) {
        return randomInt(0, high);
    }

    public static final boolean chance(int percent) {
        return randomInt(0, 99) < percent;
    }

    public static final int randomElement(int[] values) {
        return values[randomInt(values.length - 1)];
    }

    public static final boolean rectsOverlap(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        return x1 < x2 + w2 && x2 < x1 + w1 && y1 < y2 + h2 && y2 < y1 + h1;
    }

    public static final boolean regionOverlaps(DataBuffer region, int x, int y, int w, int h) {
        return rectsOverlap(region.x, region.y, region.w, region.h, x, y, w, h);
    }

    /**
     * The filled part of a bar width wide for value out of max, kept within 0..width.
     */
    public static final int clamp(int width, int max, int value) {
        if (max <= 0)
            return 0;
        long fill = (long) width * value / max;
        return fill < 0 ? 0 : fill > width ? width : (int) fill;
    }

    public static final int pow(int base, int exponent) {
        int result = 1;
        for (int i = 0; i < exponent; i++)
            result *= base;
        return result;
    }

    /** The number of decimal digits of |value|, at least 1. */
    public static final int digitCount(int value) {
        int digits = 1;
        for (value = Math.abs(value); value >= 10; value /= 10)
            digits++;
        return digits;
    }

    public static final int[][] resize(int[][] rows, int extra) {
        int[][] grown = new int[rows.length + extra][];
        System.arraycopy(rows, 0, grown, 0, rows.length);
        return grown;
    }

    /** Non-numbers give 0. */
    public static final int toInt(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** A damage amount never turns into healing. */
    public static final int nonNegative(int value) {
        return value < 0 ? 0 : value;
    }

    public static final String[] split(String text, char separator) {
        Vector parts = new Vector();
        int start = 0;
        for (int end; (end = text.indexOf(separator, start)) >= 0; start = end + 1)
            parts.addElement(text.substring(start, end));
        parts.addElement(text.substring(start));
        String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }

    /**
     * dir: 0 scene, 1 ui, 2 tile, 4 map, 5 script, 6 title; ext: 0 .png, 1 .sp, 2 .dat, 3 .mid, -1
     * none (the name carries it).
     */
    public static final String resource(byte dir, String name, byte ext) {
        return "/res/" + DIRS[dir] + "/" + name + (ext < 0 ? "" : EXTS[ext]);
    }

    /** Resources are always plain files, so packed is ignored. */
    public static final String resource(byte dir, String name, byte ext, boolean packed) {
        return resource(dir, name, ext);
    }

    /** A missing image is reported and gives null. */
    public static final Image loadImage(String path) {
        try {
            return Image.createImage(path);
        } catch (IOException e) {
            System.out.println(e.getMessage());
            return null;
        }
    }

    public static final Image loadImage(String path, boolean packed) {
        return loadImage(path);
    }

    /** The whole file; null when it is missing. */
    public static final byte[] loadData(String path) {
        InputStream in = Util.class.getResourceAsStream(path);
        if (in == null) {
            System.out.println(path + " could not be found.");
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            for (int n; (n = in.read(buffer)) > 0;)
                out.write(buffer, 0, n);
            in.close();
            return out.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static final byte[] loadData(String path, boolean packed) {
        return loadData(path);
    }

    public static final DataInputStream openStream(byte[] data) {
        return new DataInputStream(new ByteArrayInputStream(data));
    }

    /**
     * A save slot's label: the map, the party's level and the gold.
     */
    public static final String buildSaveName() {
        return GameData.mapName + " Lv" + GameData.party.getAverageValue() + " " + GameConfig.gold + "\u91d1";
    }
}
