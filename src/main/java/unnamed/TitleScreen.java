/*
 * Runs the title sequence: a logo page with a sound prompt, then a centred background with an
 * animated start button. While on the logo page, key 4096 plays the music and sets
 * GameCanvas.soundEnabled, and key 8192 skips sound; both switch to the second page. When the
 * button animation reaches onFrameEnd, the main menu opens and the music is stopped and released.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TitleScreen extends Widget {
    private final Image soundAskImage = Util.loadImage(Util.resource((byte) 6, "soundAsk", (byte) 0));
    private final Image gameLogoImage;
    private final Image logoImage;
    private final FrameAnimation startButton;
    /**
     * Nothing in this class sets it back to true.
     */
    private boolean showLogo = true;
    private final Image backgroundImage;
    /**
     * Stays 1 here, so update keeps checking the sound keys on every call.
     */
    private int phase = 1;
    private AudioPlayer music;

    public TitleScreen() {

        startButton = new FrameAnimation(Util.resource((byte) 1, "logo", (byte) 1), Util.resource((byte) 1, "logo", (byte) 0)) {
            public final void onFrameEnd() {
                scene.open(new MainMenuScreen(), true);

                music.stop();
                music = null;
            }
        };

        // Fixed position, not derived from the screen size.
        startButton.setPosition(160, 120);

        backgroundImage = Util.loadImage(Util.resource((byte) 6, "bg", (byte) 0));
        gameLogoImage = Util.loadImage(Util.resource((byte) 6, "gameLogo", (byte) 0, false), false);

        logoImage = Util.loadImage(Util.resource((byte) 6, "logo", (byte) 0, false), false);

        // Created up front but played only after the sound key; onFrameEnd stops it either way.
        music = new AudioPlayer("/res/s.mp3", "audio/mpeg", 1);

        update();
    }

    public final void paint(Painter g) {
        if (showLogo) {
            g.drawImage(gameLogoImage, GameConfig.screenWidth - gameLogoImage.getWidth() - 50, gameLogoImage.getHeight() - 30, Graphics.TOP | Graphics.LEFT);
            g.drawImage(logoImage, GameConfig.centerX - 15, GameConfig.screenHeight - logoImage.getHeight() - soundAskImage.getHeight() - 20, Graphics.TOP | Graphics.LEFT);
            g.drawImage(soundAskImage, 0, GameConfig.screenHeight - soundAskImage.getHeight(), Graphics.TOP | Graphics.LEFT);
        } else {
            // Integer halves of the size difference centre the background.
            g.drawImage(backgroundImage, (GameConfig.screenWidth - backgroundImage.getWidth()) /2,  (GameConfig.screenHeight - backgroundImage.getHeight()) /2,Graphics.TOP|Graphics.LEFT);
            startButton.draw(g);
        }
    }

    public final void update() {
        switch (phase) {
            case 1:
                if (GameCanvas.isKeyTapped(4096)) {
                    // start with sound
                    music.play();
                    GameCanvas.soundEnabled = true;
                    showLogo = false;

                } else if (GameCanvas.isKeyTapped(8192)) {
                    // Leaves the logo without starting music or setting GameCanvas.soundEnabled.
                    showLogo = false;
                }
                break;

            default:
                break;
        }
    }

}
