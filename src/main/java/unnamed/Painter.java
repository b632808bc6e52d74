/*
 * Draws text, images, pixel arrays and shapes onto an MIDP Graphics through a translation offset.
 * Callers pass logical coordinates, and each draw call subtracts offsetX and offsetY before
 * reaching the device surface, while getClipX and getClipY add them back. translate accumulates
 * the offset, so a shift is undone by translating the opposite amount. The text and frame helpers
 * resolve Graphics anchor bits by hand and then draw at top-left.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Painter {
	/**
	 * Read once at class load. The text overloads without an explicit flag use it to decide
	 * whether glyphs get an outline.
	 */
	private static final boolean ENABLE_SHADOW = GameConfig.isEnabled("stringMiaobian");
	private final Graphics graphics;
	private final int width;
	private final int height;
	private int offsetX;
	private int offsetY;

	public Painter(Image image) {
		this(image.getGraphics(), image.getWidth(), image.getHeight());
	}

	public Painter(Graphics graphics, int width, int height) {
		this.graphics = graphics;
		this.width = width;
		this.height = height;
		// The clip starts as the whole surface, in device coordinates.
		graphics.setClip(0, 0, width, height);
	}

	/**
	 * Returns how far left of x the drawing starts: the full width for the RIGHT bit (8), half for
	 * HCENTER (1), which wins if both are set, and 0 otherwise. Anchor 20 (TOP|LEFT) therefore
	 * gives 0.
	 */
	public static final int alignWidth(int align, int width) {
		int offset = 0;
		if((align & 8) != 0)
			offset = width;
		if((align & 1) != 0)
			offset = width / 2;

		return offset;
	}

	/**
	 * Works like alignWidth, but for the BOTTOM (0x20) and VCENTER (2) bits.
	 */
	public static final int alignHeight(int align, int height) {
		int offset = 0;
		if((align & 0x20) != 0)
			offset = height;
		if((align & 2) != 0)
			offset = height / 2;

		return offset;
	}

	public final void drawText(String text, int x, int y, int align) {
		int drawX = x, drawY = y;
		// Anchor 0 skips the adjustment. The resolved position is then drawn with TOP|LEFT (20).
		if(align != 0) {
			drawX = x - alignWidth(align, Util.textWidth(text));
			drawY = y - alignHeight(align, Util.lineHeight);
		}
		this.graphics.drawString(text, drawX - this.offsetX, drawY - this.offsetY, 20);
	}

	public final void drawText(String text, int x, int y, int align, int color) {
		this.drawText(text, x, y, align, color, 0x00000000);
	}

	public final void drawText(String text, int x, int y, int align, int color, int shadowColor) {
		this.drawText(text, x, y, align, color, ENABLE_SHADOW, shadowColor);
	}

	public final void drawText(String text, int x, int y, int align, int color, boolean enableShadow, int shadowColor) {
		// The outline is four copies shifted by one pixel in the shadow colour. They are drawn
		// first so the main text covers their centre.
		if(enableShadow) {
			this.graphics.setColor(shadowColor);
			this.drawText(text, x - 1, y, align);
			this.drawText(text, x + 1, y, align);
			this.drawText(text, x, y + 1, align);
			this.drawText(text, x, y - 1, align);
		}
		this.setColor(color);
		this.drawText(text, x, y, align);
	}

	public final int drawWrapped(Font2 text, int x, int y, int width) {
		return this.drawWrapped(text, x, y, width, 0, 0, Integer.MAX_VALUE);
	}

	public final int drawWrapped(Font2 text, int x, int y, int width, int height) {
		return this.drawWrapped(text, x, y, width, height, 0, Integer.MAX_VALUE);
	}

	public final int drawWrapped(Font2 text, int x, int y, int width, int maxHeight, int startLine, int endLine) {
		return this.drawWrapped(text, x, y, width, maxHeight, startLine, endLine, ENABLE_SHADOW, 0x00000000);
	}

	public final int drawWrapped(Font2 text, int x, int y, int width, int maxHeight, int startLine, int endLine, boolean enableShadow, int shadowColor) {
		int i = 0, line = 0, len = text.length();
		int lineWidth = 0;
		boolean overflow = false;		
		while(i < len) {
			if((line + 1) * Util.lineHeight > maxHeight)
				overflow = true;
			if(line >= endLine)
				break;
			char c = text.charAt(i);
			if(c == '\n') {
				lineWidth = 0;
				line++;
				i++;
				continue;
			}
			if(line >= startLine && line < endLine) {
				int color = text.colorAt(i);
				this.drawChar(c, x + lineWidth, y + Util.lineHeight * (line - startLine), color, enableShadow, shadowColor, 20);
			}
			lineWidth += Util.charWidth(c);
			if(++i >= len)
				break;
			c = text.charAt(i);
			// Peeks at the next character and breaks the line if adding it would pass width, so
			// with width 20 and 6-pixel characters three fit per line. A following '\n' is left to
			// break the line itself.
			if(lineWidth > width || lineWidth + Util.charWidth(c) > width) {
				if(c != '\n') {
					lineWidth = 0;
					line++;
				}
			}
		}
		if(overflow) line++;
		return overflow ? line * Util.lineHeight : 0;
	}

	public final void drawChar(char c, int x, int y, int color, boolean enableShadow, int shadowColor, int align) {
		// The anchor is resolved here for each glyph. The host calls use anchor 0, which Graphics
		// treats as TOP|LEFT.
		int ax = x - alignWidth(align, Util.charWidth(c)) - this.offsetX;
		int ay = y - alignHeight(align, Util.lineHeight) - this.offsetY;
		// This outline uses six copies, two of them shifted two pixels down or right, so it is
		// heavier than the one drawText makes.
		if(enableShadow) {
			this.graphics.setColor(shadowColor);
			this.graphics.drawChar(c, ax - 1, ay, 0);
			this.graphics.drawChar(c, ax + 1, ay, 0);
			this.graphics.drawChar(c, ax, ay + 1, 0);
			this.graphics.drawChar(c, ax, ay - 1, 0);
			this.graphics.drawChar(c, ax, ay + 2, 0);
			this.graphics.drawChar(c, ax + 2, ay, 0);
		}
		this.graphics.setColor(color);
		this.graphics.drawChar(c, ax, ay, 0);
	}

	public final void drawRgb(int[] rgbData, int offset, int scanlength, int x, int y, int width, int height, boolean hasAlpha) {
		if(rgbData == null)
			return;
		// The host's drawRGB ignores the clip (and fails past the surface), so the region is cut to
		// the clip here.
		int left = Math.max(Math.max(x, this.getClipX()), this.offsetX);
		int top = Math.max(Math.max(y, this.getClipY()), this.offsetY);
		int right = Math.min(Math.min(x + width, this.getClipX() + this.getClipWidth()), this.offsetX + this.width);
		int bottom = Math.min(Math.min(y + height, this.getClipY() + this.getClipHeight()), this.offsetY + this.height);
		// Skips the rows and columns cut off at the top and left. For example, x = -3 with the
		// clip at 0 makes left 0 and moves offset 3 entries along the row.
		offset += (top - y) * scanlength + left - x;
		x = left;
		y = top;
		width = right - left;
		height = bottom - top;
		if(width <= 0 || height <= 0)
			return;

		this.graphics.drawRGB(rgbData, offset, scanlength, x - this.offsetX, y - this.offsetY, width, height, hasAlpha);
	}

	public final void drawRgb(int[] rgbData, int scanlength, int x, int y, int width, int height) {
		this.drawRgb(rgbData, 0, scanlength, x, y, width, height, true);
	}

	/**
	 * tilesDown and tilesAcross are each rounded up. A partial last tile
	 * is cut by the clip, which replaces the caller's clip until it is restored.
	 */
	public final void tileRgb(int[] rgbData, int width, int height, int x, int y, int w, int h) {
		// The raw device clip is saved and later restored through graphics.setClip directly, so
		// the offset is not applied twice. width and height must be non-zero, or the tile counts
		// divide by zero.
		int clipX = this.graphics.getClipX();
		int clipY = this.graphics.getClipY();
		int clipW = this.graphics.getClipWidth();
		int clipH = this.graphics.getClipHeight();

		this.setClip(x, y, w, h);

		int tilesDown = h % height == 0 ? h / height : h / height + 1;
		int tilesAcross = w % width == 0 ? w / width : w / width + 1;

		for(int i = 0; i < tilesDown; i++) {
			for(int j = 0; j < tilesAcross; j++) {
				// Each tile goes through drawRgb, which trims it to the clip set above.
				this.drawRgb(rgbData, width, x + width * j, y + height * i, width, height);
			}
		}

		this.graphics.setClip(clipX, clipY, clipW, clipH);
	}

	/**
	 * Offsets add up, so nested translations stack.
	 */
	public final void translate(int x, int y) {
		this.offsetX += x;
		this.offsetY += y;
	}

	public final void setColor(int color) {
		this.graphics.setColor(color);
	}

	public final void setFont(Font font) {
		this.graphics.setFont(font);
	}

	public final int getClipX() {
		return this.graphics.getClipX() + this.offsetX;
	}

	public final int getClipY() {
		return this.graphics.getClipY() + this.offsetY;
	}

	/**
	 * Width and height are the same in both coordinate systems, so only the position getters
	 * adjust for the offset.
	 */
	public final int getClipWidth() {
		return this.graphics.getClipWidth();
	}

	public final int getClipHeight() {
		return this.graphics.getClipHeight();
	}

	public final void setClip(int x, int y, int w, int h) {
		this.graphics.setClip(x - this.offsetX, y - this.offsetY, w, h);
	}

	public final void drawLine(int x1, int y1, int x2, int y2) {
		this.graphics.drawLine(x1 - this.offsetX, y1 - this.offsetY, x2 - this.offsetX, y2 - this.offsetY);
	}

	public final void fillRect(int x, int y, int w, int h) {
		this.graphics.fillRect(x - this.offsetX, y - this.offsetY, w, h);
	}

	public final void clearScreen() {
		// The fill runs under the current clip and ignores the offset, so only the clipped area is
		// cleared. The clip is reset to the full surface afterwards, and the colour is left black.
		this.graphics.setColor(0x00000000);
		this.graphics.fillRect(0, 0, this.width, this.height);
		this.graphics.setClip(0, 0, this.width, this.height);
	}

	public final void drawImage(Image image, int x, int y, int transform, int align) {
		this.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), transform, x, y, align);
	}

	public final void drawFrame(Image image, int x, int y, int w, int h, int transform, int frame, int align) {
		// The clip is read in logical coordinates to match drawX and drawY in the overlap test,
		// which skips frames that are fully outside it.
		int clipX = this.getClipX(), clipY = this.getClipY();
		int clipW = this.getClipWidth(), clipH = this.getClipHeight();
		int drawX = x, drawY = y;

		if(align != 0) {
			drawX = x - alignWidth(align, w);
			drawY = y - alignHeight(align, h);
		}

		if(!Util.rectsOverlap(drawX, drawY, w, h, clipX, clipY, clipW, clipH))
			return;

		// Frames are packed left to right in rows of image width / w. On a 64-pixel-wide sheet
		// with w = 16, frame 6 is column 2, row 1, at source (32, h). The original x, y and align
		// are passed on so that Graphics applies the anchor.
		int cols = image.getWidth() / w;
		this.drawRegion(image, frame % cols * w, frame / cols * h, w, h, transform, x, y, align);
	}

	public final void drawImage(Image image, int x, int y, int align) {
		this.graphics.drawImage(image, x - this.offsetX, y - this.offsetY, align);
	}

	public final void drawRegion(Image image, int sx, int sy, int sw, int sh, int transform, int x, int y, int align) {
		this.graphics.drawRegion(image, sx, sy, sw, sh, transform, x - this.offsetX, y - this.offsetY, align);
	}

	public final void tileImage(Image image, int x, int y, int w, int h) {
		// Saves and restores the device clip the same way tileRgb does, drawing every tile at
		// top-left within the area.
		int clipX = this.graphics.getClipX();
		int clipY = this.graphics.getClipY();
		int clipW = this.graphics.getClipWidth();
		int clipH = this.graphics.getClipHeight();
		int imgW = image.getWidth(), imgH = image.getHeight();

		this.setClip(x, y, w, h);

		int tilesDown = h % imgH == 0 ? h / imgH : h / imgH + 1;
		int tilesAcross = w % imgW == 0 ? w / imgW : w / imgW + 1;

		for(int i = 0; i < tilesDown; i++) {
			for(int j = 0; j < tilesAcross; j++) {
				this.drawImage(image, x + imgW * j, y + imgH * i, 20);
			}
		}

		this.graphics.setClip(clipX, clipY, clipW, clipH);
	}

	public final void drawRect(int x, int y, int w, int h) {
		this.graphics.drawRect(x - this.offsetX, y - this.offsetY, w, h);
	}
}
