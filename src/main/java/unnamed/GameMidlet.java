package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The game's start: shows the GameCanvas once, and passes pauses, resumes and the end to it.
 */
public final class GameMidlet extends MIDlet {
    private boolean started;

    protected final void startApp() {
        if (started) {
            GameCanvas.resumeGame();
            return;
        }
        started = true;
        GameConfig.midlet = this;
        Display.getDisplay(this).setCurrent(new GameCanvas());
    }

    protected final void pauseApp() {
        GameCanvas.pauseGame();
    }

    protected final void destroyApp(boolean unconditional) {
        GameCanvas.stopGame();
    }
}
