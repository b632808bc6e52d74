/*
 * Runs a two-level system menu, switched by inSettings: a main list of six entries, and a settings
 * list for sound and difficulty. Each update acts on at most one tapped key, stepping the
 * highlighted index with Util.wrapIndex or acting on the highlighted entry. paint draws whichever
 * list is active, centred vertically, with a highlight bar on the current line. onMessage closes
 * the screen and the scene only when it gets type 6 with choice 0.
 */
package unnamed;

public final class MainMenu extends Widget {

    private final String[] menuLabels = {"查看声望","存储档案", "读取档案", "游戏帮助", "游戏设置", "返回主菜单"};
    private int menuIndex;
    private Screen screen;
    private boolean inSettings;
    private final String[] settingLabels = {"声音：", "简单模式", "普通模式", "地狱模式"};
    private int settingIndex;

    public MainMenu(Screen screen) {
        this.screen = screen;
    }

    public final void update() {
        if (!inSettings) {
            // Leaving the menu resets menuIndex to 0, so the next opening starts on the first
            // entry.
            if (GameCanvas.isKeyTapped(8192)) {
                menuIndex = 0;
                screen.show(false);
                return;
            }
            if (GameCanvas.isKeyTapped(1280)) {
                // Keys 1280 and 2560 step with wrapIndex direction arguments 0 and 1, wrapping at
                // both ends of the list.
                menuIndex = Util.wrapIndex(menuIndex, menuLabels.length, 0);
                return;
            }
            if (GameCanvas.isKeyTapped(2560)) {
                menuIndex = Util.wrapIndex(menuIndex, menuLabels.length, 1);
                return;
            }
            if (GameCanvas.isKeyTapped(20480))
                switch (menuIndex) {
                    case 0: //查看声望
                        new ReputationScreen().openChild(screen);
                        break;
                    case 1: //存储档案
                        new SaveSlotScreen(false).openChild(screen);
                        break;
                    case 2: //读取档案
                        new SaveSlotScreen(true).openChild(screen);
                        break;
                    case 3: //游戏帮助
                        // Help opens on this widget, unlike the other entries, which open on the
                        // screen.
                        new HelpScreen().openChild(this);
                        break;
                    case 4: //游戏设置
                        // Settings reuse this widget in place. menuIndex is kept, so leaving
                        // settings returns to the same entry.
                        inSettings = true;
                        break;
                    case 5: //返回主菜单
                        new ItemInfoScreen(this,
                                "是否返回菜单？", new String[] {"确定","取消"}).openChild(screen);
                        break;
                }
        } else if (GameCanvas.isKeyTapped(8192)) {
            inSettings = false;
            settingIndex = 0;
        } else {
            // Settings confirm with key 16384, while the main list uses key 20480.
            if (GameCanvas.isKeyTapped(16384)) {
                switch (settingIndex) {
                    case 0:
                        GameCanvas.soundEnabled = !GameCanvas.soundEnabled;
                        if (!GameCanvas.soundEnabled)
                            GameCanvas.stopMusic();
                        else
                            GameCanvas.playMusic(Util.resource((byte)0, "map", (byte)3));
                        // The sound toggle returns early and keeps settings open. The difficulty
                        // entries fall through below, which leaves settings. Example: settingIndex
                        // 2 sets difficulty 1 and goes back to the main list.
                        return;
                    case 1:
                        GameData.difficulty = 0;
                        break;
                    case 2:
                        GameData.difficulty = 1;
                        break;
                    case 3:
                        GameData.difficulty = 2;
                        break;
                }
                inSettings = false;
                settingIndex = 0;
                return;
            }
            if (GameCanvas.isKeyTapped(1280)) {
                settingIndex = Util.wrapIndex(settingIndex, settingLabels.length, 0);
                return;
            }
            if (GameCanvas.isKeyTapped(2560))
                settingIndex = Util.wrapIndex(settingIndex, settingLabels.length, 1);
        }
    }

    public final void paint(Painter g) {
        layout.setFrame(10);
        layout.setPosition(GameConfig.centerX, GameConfig.centerY);
        int titleX = layout.getAnchorX(0);
        int titleY = layout.getAnchorY(0);
        int listX;
        int listY;
        if (!inSettings) {
            g.drawText("系统", titleX, titleY - 3, 17, 0xffff00);
            // Example: a height of 120, 6 labels and lineHeight 16 give listY = y + (120 - 96) /
            // 2, which is y + 12.
            listY = y + (height - menuLabels.length * Util.lineHeight) / 2;
            if (visible)
                g.tileRgb(WindowUtil.lightPixels, 24, 24, x, listY + menuIndex * Util.lineHeight, width, Util.lineHeight);
            for (int i = 0; i < menuLabels.length; i++) {
                listX = x + (width - Util.textWidth(menuLabels[i])) / 2;
                g.drawText(menuLabels[i], listX, listY + i * Util.lineHeight, 0, 0xfffff);
            }
        } else {
            g.drawText("游戏设置", titleX, titleY - 3, 17, 0xffff00);
            listY = y + (height - settingLabels.length * Util.lineHeight) / 2;
            g.tileRgb(WindowUtil.lightPixels, 24, 24, x, listY + settingIndex * Util.lineHeight, width, Util.lineHeight);
            for (int i = 0; i < settingLabels.length; i++) {
                if (i == 0)
                    settingLabels[i] = new StringBuffer().append("声音：").append(GameCanvas.soundEnabled ? "开" : "关").toString();
                listX = x + (width - Util.textWidth(settingLabels[i])) / 2;
                g.drawText(settingLabels[i], listX, listY + i * Util.lineHeight, 0,
                        (i > 0 && i - 1 == GameData.difficulty) ? 0xff0000 : 0xfffff, 0);
            }
        }
    }

    public final void onMessage(byte type, int choice) {
        // Only event 0 of message type 6 closes the screen and the scene. Other messages are
        // ignored.
        if (type == 6) {
            if (choice == 0) {
                screen.close();
                scene.close();
            }
        }
    }
}
