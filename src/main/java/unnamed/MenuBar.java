package unnamed;

import javax.microedition.lcdui.Image;

public final class MenuBar {
    public boolean busy;
    public boolean open;
    public MenuBar(GameScreen screen, Image icons) { }
    public final void setOpen(boolean open) { }
    public final void close() { }
    public final void draw(Painter g) { }
}
