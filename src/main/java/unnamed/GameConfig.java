package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Screen geometry, the settings read from /res/config.txt, and the game state that several
 * screens share.
 */
public final class GameConfig {
    public static MIDlet midlet;
    public static final int screenWidth = 240;
    public static final int screenHeight = 320;
    public static final int centerX = screenWidth / 2;
    public static final int centerY = screenHeight / 2;
    public static final int clipRight = screenWidth;

    public static int gold;
    public static int points;
    public static int mapId;
    public static boolean battleRunning;
    public static byte partyMode;
    /** The hint shown on key 1; 0 means none. A map exit sets it. */
    public static int hintId;
    /** -10 makes the new BattleScreen's first onMessage do nothing. */
    public static byte eventCode = -10;
    public static int eventArg;
    /** Without it every NPC menu is empty. */
    public static boolean showAll = true;
    /** The last loading step reported, 0 to 100. */
    public static int progress;

    private static final Hashtable settings = new Hashtable();

    private GameConfig() {
    }

    /**
     * Reads key=value lines; '#' starts a comment line and the two characters \n in a value mean a
     * line break.
     */
    public static final void init() {
        if (!settings.isEmpty())
            return;
        byte[] data = Util.loadData("/res/config.txt");
        String text;
        try {
            text = new String(data, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            text = new String(data);
        }
        int start = 0;
        while (start < text.length()) {
            int end = text.indexOf('\n', start);
            if (end < 0)
                end = text.length();
            String line = text.substring(start, end).trim();
            start = end + 1;
            int eq = line.indexOf('=');
            if (line.length() == 0 || line.charAt(0) == '#' || eq < 0)
                continue;
            StringBuffer value = new StringBuffer(line.substring(eq + 1).trim());
            for (int i = 0; i < value.length() - 1; i++) {
                if (value.charAt(i) == '\\' && value.charAt(i + 1) == 'n') {
                    value.deleteCharAt(i + 1);
                    value.setCharAt(i, '\n');
                }
            }
            settings.put(line.substring(0, eq).trim(), value.toString());
        }
    }

    /** A missing key gives "". */
    public static final String getText(String key) {
        String value = (String) settings.get(key);
        return value == null ? "" : value;
    }

    /** A missing or non-numeric key gives 0. */
    public static final int getInt(String key) {
        return Util.toInt(getText(key));
    }

    public static final boolean isEnabled(String key) {
        return "true".equals(getText(key));
    }

    public static final String getString(int id) {
        return getText("s" + id);
    }

    public static final Image loadImage(String name) {
        return Util.loadImage(Util.resource((byte) 1, name, (byte) 0));
    }

    public static final byte[] loadBytes(String name, byte kind) {
        return Util.loadData(Util.resource((byte) 1, name, kind));
    }

    public static final void setProgress(int step) {
        progress = step;
    }
}
