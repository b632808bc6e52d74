package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.util.MemoryRecordStoreManager;

/**
 * Test support: lcdui and RMS without the emulator's window, then the game's own canvas, whose
 * frames the tests run one at a time by calling paint, as the display would.
 */
public final class TestGame {
    public static GameCanvas canvas;
    private static Graphics screen;

    static {
        EmulatorContext context = new EmulatorContext() {
            private final DisplayComponent display = new NoUiDisplayComponent();
            private final InputMethod input = new J2SEInputMethod();
            private final FontManager fonts = new J2SEFontManager();
            private DeviceDisplay deviceDisplay;

            public DisplayComponent getDisplayComponent() {
                return display;
            }

            public InputMethod getDeviceInputMethod() {
                return input;
            }

            public DeviceDisplay getDeviceDisplay() {
                if (deviceDisplay == null)
                    deviceDisplay = new J2SEDeviceDisplay(this);
                return deviceDisplay;
            }

            public FontManager getDeviceFontManager() {
                return fonts;
            }

            public InputStream getResourceAsStream(String name) {
                return TestGame.class.getResourceAsStream(name);
            }

            public boolean platformRequest(String url) {
                return false;
            }
        };
        try {
            Common emulator = new Common(context);
            MemoryRecordStoreManager records = new MemoryRecordStoreManager();
            records.init(emulator);
            emulator.setRecordStoreManager(records);
            emulator.setDevice(DeviceImpl.create(context, TestGame.class.getClassLoader(), "device/device.xml", J2SEDevice.class));
            MIDlet midlet = new MIDlet() {
                protected void startApp() {
                }

                protected void pauseApp() {
                }

                protected void destroyApp(boolean unconditional) {
                }
            };
            MIDletBridge.setCurrentMIDlet(midlet);
            GameConfig.midlet = midlet;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private TestGame() {
    }

    /** The game's canvas, made once per JVM; it opens the title screen. */
    public static GameCanvas start() {
        if (canvas == null) {
            canvas = new GameCanvas();
            screen = Image.createImage(GameConfig.screenWidth, GameConfig.screenHeight).getGraphics();
        }
        return canvas;
    }

    /** One frame: input latched, the scene updated and drawn. */
    public static void frame() {
        canvas.paint(screen);
    }

    public static void frames(int count) {
        for (int i = 0; i < count; i++)
            frame();
    }

    /** A key press and release, each followed by a frame, as a player taps a key. */
    public static void tap(int keyCode) {
        canvas.keyPressed(keyCode);
        frame();
        canvas.keyReleased(keyCode);
        frame();
    }

    /** Frames (with a short pause for the battle threads) until the condition holds. */
    public static boolean until(Condition condition, int maxFrames) {
        for (int i = 0; i < maxFrames; i++) {
            if (condition.holds())
                return true;
            frame();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return condition.holds();
    }

    /** From the title (sound off) to the field of a new game. */
    public static GameScreen newGame() {
        start();
        tap(-7);
        until(new Condition() {
            public boolean holds() {
                return GameCanvas.scene.getCurrent() instanceof MainMenuScreen;
            }
        }, 400);
        tap(-5);
        frame();
        return (GameScreen) GameCanvas.scene.getCurrent();
    }

    public interface Condition {
        boolean holds();
    }
}
