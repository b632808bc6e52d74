package unnamed;

import javax.microedition.lcdui.Image;

/**
 * An entry of an NPC menu or a list: an icon (status, a cell of action_icon; -1 none), a label and
 * what choosing it does.
 */
public abstract class MenuItem {
    private static final Image icons = GameConfig.loadImage("action_icon");
    public byte category;
    public byte status = -1;
    public int count;
    public String text = "";

    public MenuItem() {
    }

    public MenuItem(String text) {
        this.text = text;
    }

    public MenuItem(int icon, String text) {
        this.status = (byte) icon;
        this.text = text;
    }

    public abstract void run(Object data);

    public void paint(Painter g, int x, int y) {
        if (status >= 0)
            g.drawFrame(icons, x, y, 18, 18, 0, status, 0);
        g.drawText(text, x + 20, y + (18 - Util.lineHeight) / 2, 0, 0xFFFFFF);
    }
}
