/*
 * Lists three save slots for loading or saving, depending on the loading flag. The constructor
 * reads the slot labels through scene.loadNames. update moves the selection with wrapIndex over 3
 * and confirms with key 16384. Loading ignores a slot labelled 无存档; otherwise it closes, sends
 * message -10 to the parent and opens a GameScreen for the slot. Saving writes a new label, stores
 * every label, then saves the game. openChild hides the widget it opens on, and close makes
 * parentScreen visible again.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class SaveSlotScreen extends Screen {

    private boolean loading;
    private int selected;
    /**
     * Loaded from the names record by each screen, so it shows labels an autosave wrote too.
     */
    private static String[] slotNames;
    private final int listTop;
    private final Image icon;

    public SaveSlotScreen(boolean loading) {
        icon = GameConfig.loadImage("lan");
        this.loading = loading;
        slotNames = scene.loadNames();
        listTop = (GameConfig.screenHeight - 140) >> 1;
    }

    public final void update() {
        super.update();
        if (GameCanvas.isKeyTapped(1280)) {
            // The slot count 3 is fixed here, while paint draws as many slots as slotNames holds.
            selected = Util.wrapIndex(selected, 3, 0);
            return;
        }
        if (GameCanvas.isKeyTapped(2560)) {
            selected = Util.wrapIndex(selected, 3, 1);
            return;
        }
        if (GameCanvas.isKeyTapped(16384)) {
            // true: 读取档案, false: 存储档案
            if (loading) {
                if (slotNames[selected].equals("无存档"))
                    return;
                // Closing comes before opening the game, so the parent is shown and notified
                // first.
                close();
                parentScreen.onMessage((byte)-10, 0);
                // Slots are 1-based outside this screen: selected 0 is slot 1, here and in
                // saveGame.
                scene.open(new GameScreen(selected + 1), true);
                return;
            }
            // Labels are stored before the game itself is saved.
            slotNames[selected] = Util.buildSaveName();
            scene.storeNames(slotNames);
            scene.saveGame(selected + 1);
            GameData.showMessage(this, "已存档!");
        }
    }

    public final void paint(Painter g) {
        WindowUtil.drawFrame(g, x + 2, y + 2, width - 4, height - 4, false);
        g.drawText("游戏档案", GameConfig.centerX, y + 1, 17, 0xffff00, 0);
        // This local y shadows the widget's y, so the icons sit at an absolute height.
        int y = Util.lineHeight + 2;
        g.drawImage(icon, GameConfig.centerX, y, 24);
        g.drawImage(icon, GameConfig.centerX, y, 2, 0);
        for (int i = 0; i < slotNames.length; i++) {
            // Slots are 50 pixels apart and 40 high. Three of them span 2*50 + 40 = 140 pixels,
            // which is the height listTop centres.
            WindowUtil.drawFrame(g, x + 2, listTop + i * 50, width - 4, 40, false);
            g.setColor(selected == i ? 0xff0000 : 0xffffff);
            g.drawText(slotNames[i], GameConfig.centerX, listTop + 20 + i * 50, 3);
        }
        layout.setFrame(53);
        layout.setPosition(GameConfig.screenWidth - 4 - layout.getCurrentWidth(),
                GameConfig.screenHeight - 4 - layout.getCurrentHeight());
        layout.draw(g);
    }

    public final void close() {
        super.close();
        parentScreen.setVisible(true);
    }

    public final void openChild(Widget menu) {
        super.openChild(menu);
        menu.setVisible(false);
    }
}
