package unnamed;

public final class MenuDialog extends Screen {
    public MenuDialog(int tab) { }
}
