/*
 * Shows one text in a centred window under a fixed header. The text is wrapped inside bounds set 2
 * px inside the layout frame.
 */
package unnamed;

public final class HintDialog extends Screen {
  private ObjectList items;
  /**
   * Stays 0, because items only ever holds the one text.
   */
  private int itemIndex;

  public HintDialog(String text) {
    this.items = new ObjectList(1, 1);
    this.items.add(new Font2(text));
    this.layout.setFrame(10);
    this.layout.setPosition(GameConfig.centerX, GameConfig.centerY);
    this.setBounds(this.layout.getLeft(0) + 2, this.layout.getTop(0) + 2, this.layout.getWidth(0) - 4, this.layout.getHeight(0) - 4);
  }

  public final void update() {
    super.update();
  }

  public final void paint(Painter g) {
    this.layout.setFrame(10);
    this.layout.setPosition(GameConfig.centerX, GameConfig.centerY);
    WindowUtil.drawFrame(g);
    g.drawText("\u63d0\u793a", this.layout.getAnchorX(0), this.layout.getAnchorY(0) - 3, 17, 16776960, 0);
    g.drawWrapped((Font2)this.items.get(this.itemIndex), this.x, this.y, this.width, this.height);
  }
}
