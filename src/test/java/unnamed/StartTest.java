package unnamed;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {
    @Test
    public void theMidletShowsTheGameCanvasOnTheTitle() {
        TestGame.frames(0); // lcdui and RMS without a window; no canvas yet
        GameMidlet midlet = new GameMidlet();
        midlet.startApp();
        assertSame(midlet, GameConfig.midlet);
        assertTrue(GameCanvas.scene.getCurrent() instanceof TitleScreen);
    }
}
