package unnamed;

public final class ItemInfoScreen extends Screen {
    public ItemInfoScreen(Widget owner, String text) { }
    public ItemInfoScreen(Widget owner, String text, String[] choices) { }
    public ItemInfoScreen(String title, String body) { }
    public ItemInfoScreen(Item item) { }
    public ItemInfoScreen(InventoryPanel panel, Item item) { }
}
