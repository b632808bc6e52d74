package unnamed;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;

import org.junit.Test;

public class StartTest {
    @Test
    public void theMidletShowsTheGameCanvasOnTheTitle() throws InterruptedException {
        TestGame.frames(0); // lcdui and RMS without a window; no canvas yet
        GameMidlet midlet = new GameMidlet();
        midlet.startApp();
        assertSame(midlet, GameConfig.midlet);
        assertTrue(GameCanvas.scene.getCurrent() instanceof TitleScreen);

        // Minimised and restored, as the emulator window does: the game loop paints again, so the
        // pause screen takes F1, and then the title takes F2 (sound off).
        Display display = Display.getDisplay(midlet);
        while (display.getCurrent() == null || !display.getCurrent().isShown()) // set on the event thread
            Thread.sleep(10);
        GameCanvas canvas = (GameCanvas) display.getCurrent();
        midlet.pauseApp();
        midlet.startApp();
        press(canvas, -6);
        press(canvas, -7);
        for (int i = 0; i < 100 && !(GameCanvas.scene.getCurrent() instanceof MainMenuScreen); i++)
            Thread.sleep(100);
        assertTrue(GameCanvas.scene.getCurrent() instanceof MainMenuScreen);
    }

    /** A key held for a few frames of the game's own loop. */
    private static void press(GameCanvas canvas, int keyCode) throws InterruptedException {
        canvas.keyPressed(keyCode);
        Thread.sleep(300);
        canvas.keyReleased(keyCode);
        Thread.sleep(300);
    }
}
