package unnamed;

public final class MenuScreen extends Screen {
    public MenuScreen(MenuModel quest) { }
    public MenuScreen(MenuModel quest, boolean fromList) { }
}
