/*
 * Draws a wrapped Scrollable widget with a 6 px scrollbar along its right edge, and forwards
 * update and setActive to it.
 */
package unnamed;

public final class ScrollBarWidget extends Widget {
  private Widget inner;
  private Scrollable target;
  private int thumbHeight;

  /**
   * content must also be a Widget, or the cast throws.
   */
  public ScrollBarWidget(Scrollable content) {
    this.inner = (Widget)content;
    this.target = content;
  }

  public final void update() {
    this.inner.tick();
  }

  public final void setActive(boolean active) {
    super.setActive(active);
    this.inner.setActive(active);
  }

  public final void paint(Painter g) {
    this.thumbHeight = this.inner.getHeight();
    int offsetY = 0;
    // With pages, the thumb is half the height and moves (height - thumb) / pageCount per page:
    // height 100, 5 pages and offset 2 give thumb 50 and offsetY 20. Without pages, the thumb
    // fills the track.
    if(this.target.getPageCount() > 0) {
      this.thumbHeight /= 2;
      // Thumb offset computed in fixed point
      int step = FixedMath.divide(FixedMath.shiftLeft(this.inner.getHeight() - this.thumbHeight), FixedMath.shiftLeft(this.target.getPageCount()));
      offsetY = FixedMath.shiftRight(FixedMath.multiply(FixedMath.shiftLeft(this.target.getPageOffset()), step));
    }

    this.inner.draw(g);

    g.setColor(4934476);
    g.fillRect(this.inner.x + this.inner.getWidth() - 6, this.inner.y, 6, this.inner.getHeight());

    g.setColor(14176850);
    g.fillRect(this.inner.x + this.inner.getWidth() - 5, this.inner.y + offsetY, 4, this.thumbHeight);

    g.setColor(16240334);
    g.fillRect(this.inner.x + this.inner.getWidth() - 6, this.inner.y + offsetY, 1, this.thumbHeight);

    g.setColor(5833218);
    g.fillRect(this.inner.x + this.inner.getWidth() - 1, this.inner.y + offsetY, 1, this.thumbHeight);
  }
}
