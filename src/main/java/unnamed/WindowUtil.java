/*
 * Static drawing helpers for windows: bordered frames with a dark, plain or titled interior,
 * numbers drawn from digit strips, fill bars with a value/max label, and small tip boxes. The
 * static block builds the 24x24 pixel tiles, loads the frame and bar images and centres a 176x208
 * area. The frame and bar helpers depend on those images.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class WindowUtil {
  /**
   * A 24x24 tile of one constant colour, used by the translucent frame interior.
   */
  public static final int[] darkPixels = new int[576];
  public static final int[] lightPixels;
  private static final Image titleImage;
  public static final Image backImage;
  private static final Image cornerImage;
  private static final Image expImage;
  /**
   * Top-left of a 176x208 area centred on the screen; a 240x320 screen gives 32 and 56.
   */
  public static final int originX;
  public static final int originY;

  private WindowUtil() {
  }

  /**
   * x and y are first shifted by the anchor. The frame then grows 2 px outward on every side: x 10
   * with w 100 puts the corners at 8 and 112. The corners come from the four equal-width cells of
   * cornerImage.
   */
  public static final void drawFrame(Painter g, int x, int y, int w, int h, boolean translucent, boolean showTitle, int anchor) {
    int cornerW = cornerImage.getWidth() / 4;
    int cornerH = cornerImage.getHeight();
    if(anchor != 0) {
      x -= Painter.alignWidth(anchor, w);
      y -= Painter.alignHeight(anchor, h);
    }

    w += 4;
    h += 4;
    x -= 2;
    y -= 2;
    g.drawFrame(cornerImage, x, y, cornerW, cornerH, 0, 0, 0);
    g.drawFrame(cornerImage, x + w, y, cornerW, cornerH, 0, 1, 24);
    g.drawFrame(cornerImage, x, y + h, cornerW, cornerH, 0, 2, 36);
    g.drawFrame(cornerImage, x + w, y + h, cornerW, cornerH, 0, 3, 40);

    // Each edge is two 1 px lines in two colours between the corner cells, so the interior starts
    // 2 px in.
    int side;
    for(side = 0; side < 2; ++side) {
      g.setColor(10066329);
      g.drawLine(x + cornerW, y + side * (h - 2), x + w - cornerW, y + side * (h - 2));
      g.setColor(263172);
      g.drawLine(x + cornerW, y + 1 + side * (h - 2), x + w - cornerW, y + 1 + side * (h - 2));
    }

    for(side = 0; side < 2; ++side) {
      g.setColor(10066329);
      g.drawLine(x + side * (w - 2), y + cornerH, x + side * (w - 2), y + h - cornerH);
      g.setColor(263172);
      g.drawLine(x + 1 + side * (w - 2), y + cornerH, x + 1 + side * (w - 2), y + h - cornerH);
    }

    // For the interior: with showTitle, the title image goes over backImage. Otherwise translucent
    // tiles the 24×24 darkPixels, else a plain fill is drawn.
    if(!showTitle) {
      if(translucent) {
        g.tileRgb(darkPixels, 24, 24, x + 2, y + 2, w - 4, h - 4);
      } else {
        g.setColor(0);
        g.fillRect( x + 2, y + 2, w - 4, h - 4);
      }

    } else {
      g.drawImage(titleImage, x + 2, y + 2, 0);
      g.drawImage(titleImage, x + 2 + titleImage.getWidth(), y + 2, 2, 0);
      g.setColor(0);
      g.tileImage(backImage, x + 2, y + 2 + titleImage.getHeight(), w - 4, h - 4 - titleImage.getHeight());
    }
  }

  /**
   * The standard titled window: 172x204 at origin + 2, which after the 2 px growth covers exactly
   * 176x208 from the origin.
   */
  public static final void drawFrame(Painter g) {
    drawFrame(g, originX + 2, originY + 2, 172, 204, false, true, 0);
  }

  public static final void drawFrame(Painter g, int x, int y, int width, int height, boolean translucent) {
    drawFrame(g, x, y, width, height, translucent, false, 0);
  }

  /**
   * Defaults to the translucent interior.
   */
  public static final void drawFrame(Painter g, int x, int y, int width, int height) {
    drawFrame(g, x, y, width, height, true);
  }

  /**
   * Uses a 10-tile strip whose tile index equals the digit.
   */
  public static final int drawTiled(Painter g, Image tiles, int value, int x, int y, int anchor) {
    return drawTiledRow(g, tiles, value, 10, x, y, anchor);
  }

  // Draws the decimal digits of value from a strip of tileCount digit tiles; returns the drawn width
  public static final int drawTiledRow(Painter g, Image tiles, int value, int tileCount, int x, int y, int anchor) {
    int digitCount = Util.digitCount(value);
    int positiveValue = Math.abs(value);
    int tileWidth = tiles.getWidth() / tileCount;
    int tileHeight = tiles.getHeight();
    int totalWidth = digitCount * tileWidth;
    if(anchor != 0) {
      x -= Painter.alignWidth(anchor, totalWidth);
      y -= Painter.alignHeight(anchor, tileHeight);
    }

    // Digits are drawn most significant first as value % 10^d / 10^(d-1); for 305, d=3 gives 3,
    // d=2 gives 0 and d=1 gives 5. Math.abs drops the sign, so no minus tile is drawn.
    for(int digit = digitCount; digit > 0; --digit) {
      g.drawFrame(tiles, x, y, tileWidth, tileHeight, 0, positiveValue % Util.pow(10, digit) / (digit - 1 >= 1?Util.pow(10, digit - 1):1), 20);
      x += tileWidth;
    }

    return totalWidth;
  }

  // Draws "left separator right", with the separator tile placed at the anchor point
  public static final int drawTiledRowCentered(Painter g, Image tiles, int leftValue, int separatorIndex, int rightValue, int x, int y, int tileCount, int anchor) {
    int tileWidth = tiles.getWidth() / tileCount;
    int separatorX = x;
    int separatorY = y;
    if(anchor != 0) {
      separatorX -= Painter.alignWidth(anchor, tileWidth);
      separatorY -= Painter.alignHeight(anchor, tiles.getHeight());
    }

    // The left value is drawn with anchor 24 at separatorX. The right value starts at x -
    // (separatorX - x) + 1, which mirrors the separator's shift to the other side of x. Returns
    // both value widths plus the separator's.
    int leftWidth = drawTiledRow(g, tiles, leftValue, tileCount, x + (separatorX - x), y + (separatorY - y), 24);
    g.drawFrame(tiles, separatorX, separatorY, tileWidth, tiles.getHeight(), 0, separatorIndex, 20);
    return leftWidth + tileWidth + drawTiledRow(g, tiles, rightValue, tileCount, x - (separatorX - x) + 1, y + (separatorY - y), 20);
  }

  public static final void drawBar(Painter g, Image barImage, int width, int value, int maxValue, int x, int y) {
    drawBarFramed(g, barImage, width, value, maxValue, x, y, true, 0, true);
  }

  /**
   * A fillWidth of 0 or less fills to the width from Util.clamp, and a larger value is capped at
   * it.
   */
  public static final void drawBarFramed(Painter g, Image barImage, int width, int value, int maxValue, int x, int y, boolean framed, int fillWidth, boolean showText) {
    int barX = x;
    int barY = y;
    if(framed) {
      barX += expImage.getWidth();
      barY = y + 1;
    }

    int clipX = g.getClipX();
    int clipY = g.getClipY();
    int clipW = g.getClipWidth();
    int clipH = g.getClipHeight();
    g.setColor(0);
    g.fillRect(barX, barY, width, barImage.getHeight());
    int drawW = Util.clamp(width, maxValue, value);
    if(fillWidth <= 0) {
      fillWidth = drawW;
    } else if(fillWidth >= drawW) {
      fillWidth = drawW;
    }

    // One extra tile covers the last partial tile and the clip trims it: image width 10 and fill
    // 25 draw 3 tiles cut to 25 px.
    int repeat = fillWidth / barImage.getWidth() + 1;
    // If the fill lies outside the caller's clip, the method returns before the label and end caps
    // are drawn.
    if(!Util.rectsOverlap(barX, barY, fillWidth, barImage.getHeight(), clipX, clipY, clipW, clipH)) {
      return;
    }

    g.setClip(barX, barY, fillWidth, barImage.getHeight());

    for(int i = 0; i < repeat; ++i) {
      g.drawImage(barImage, barX + i * barImage.getWidth(), barY, 0);
    }

    // Restores the caller's clip saved above.
    g.setClip(clipX, clipY, clipW, clipH);
    if(showText) {
      // The label is value, separator tile 10, then maxValue, centred on the bar from the 11-tile
      // digit strip.
      drawTiledRowCentered(g, BaseItem.digitImage, value, 10, maxValue, barX + width / 2, barY, 11, 17);
    }

    if(framed) {
      g.setColor(8421504);
      g.drawLine(barX, y, barX + width, y);
      g.setColor(10526109);
      g.drawLine(barX, y + expImage.getHeight() - 1, barX + width, y + expImage.getHeight() - 1);
      g.drawImage(expImage, x, y, 0, 0);
      g.drawImage(expImage, barX + width, y, 2, 0);
    }

  }

  /**
   * The box is 6 chars wide and one or two lines tall, placed on the side of (x, y) away from the
   * screen centre, half a notch off the point. Past the right edge it is pulled back to end 3 px
   * inside: width 60 at 200 on a 240 screen moves to 177. At 0 or less it starts at 6.
   */
  public static final void drawTip(Painter g, String primaryText, int x, int y, String secondaryText) {
    int width = Util.charWidth * 6;
    int height = Util.lineHeight * (secondaryText == null?1:2);
    int startX = x > GameConfig.centerX?x - InventorySlot.notchWidth / 2 - width:x;
    int startY;
    if(y > GameConfig.centerY) {
      startY = y - height - InventorySlot.notchWidth / 2;
    } else {
      startY = y + InventorySlot.notchWidth / 2;
    }

    if(startX > 0) {
      if(startX + width > GameConfig.screenWidth) {
        startX -= startX + width - GameConfig.screenWidth + 3;
      }
    } else {
      startX = 6;
    }

    drawFrame(g, startX - 3, startY - 3, width + 6, height + 6);
    x = startX + width / 2;
    g.setColor(16380546);
    g.drawText(primaryText, x, startY, 17);
    if(secondaryText != null) {
      g.setColor(16711680);
      g.drawText(secondaryText, x, startY + Util.lineHeight, 17);
    }

  }

  static {
    int i;
    for(i = 0; i < darkPixels.length; ++i) {
      darkPixels[i] = -1778384896;
    }

    lightPixels = new int[576];

    for(i = 0; i < lightPixels.length; ++i) {
      lightPixels[i] = 1694433280;
    }

    titleImage = Util.loadImage(Util.resource((byte)6, "ftitle", (byte)0, false), false);
    backImage = Util.loadImage(Util.resource((byte)6, "fback", (byte)0, false), false);
    cornerImage = Util.loadImage(Util.resource((byte)6, "jiao", (byte)0, false), false);
    expImage = GameConfig.loadImage("exp");
    originX = GameConfig.screenWidth - 176 >> 1;
    originY = GameConfig.screenHeight - 208 >> 1;
  }
}
