package unnamed;

/**
 * A one-entry text dialog sized to the content area.
 */
public final class HintDialog extends Screen {
  private ObjectList items;
  private int itemIndex;

  public HintDialog(String text) {
    this.items = new ObjectList(1, 1);
    this.items.add(new Font2(text));
    this.frame.setFontSize(10);
    this.frame.setSize(GameConfig.contentWidth, GameConfig.contentHeight);
    // Text bounds are inset 2 px inside the frame, so the frame must be sized before this call.
    this.setBounds(this.frame.getLeft(0) + 2, this.frame.getTop(0) + 2, this.frame.getWidth(0) - 4, this.frame.getHeight(0) - 4);
  }

  public final void update() {
    super.update();
  }

  public final void paint(Painter g) {
    this.frame.setFontSize(10);
    this.frame.setSize(GameConfig.contentWidth, GameConfig.contentHeight);
    WindowUtil.drawFrame(g);
    g.drawString("\u63d0\u793a", this.frame.getCenterX(0), this.frame.getBottomY(0) - 3, 17, 16776960, 0);
    g.drawText((Font2)this.items.get(this.itemIndex), this.x, this.y, this.width, this.height);
  }
}
