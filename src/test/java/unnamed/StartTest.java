package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {
    @Test
    public void theMidletShowsTheGameCanvasAndTheTitle() {
        TestGame.start();
        assertTrue(GameCanvas.scene.getCurrent() instanceof TitleScreen);
        assertTrue(TestGame.newGame() instanceof GameScreen);
    }
}
