/*
 * Draws an 84x46 box with a two-tone border and a dark fill at the stored point, shifted back by
 * the width and height arguments, and centres the text lines in it. setText must run before draw,
 * since draw reads the split lines.
 */
package unnamed;

public final class Tooltip
{
	public byte visible;
	public short x;
	public short y;
	public short mapId;
	private String[] lines;
	public String text;

	public final void draw(Painter painter, int width, int height)
	{
		int clipX = painter.getClipX(), clipY = painter.getClipY();
		int clipW = painter.getClipWidth(), clipH = painter.getClipHeight();
		int offsetX = this.x - width, offsetY = this.y - height;
		int w = 84, h = 46;

		if(!Util.rectsOverlap(offsetX, offsetY, w, h, clipX, clipY, clipW, clipH))
			return;

		painter.setColor(0);
		painter.drawRect(offsetX, offsetY, w - 1, h - 1);
		painter.setColor(0x00afacac);
		painter.drawRect(offsetX + 1, offsetY + 1, w - 3, h - 3);
		painter.setColor(0x00515050);
		painter.fillRect(offsetX + 2, offsetY + 2, w - 4, h - 4);

		painter.setColor(0x000fffff);
		for(int i = 0; i < this.lines.length; i++) 
		{
			int x = offsetX + (w - Util.textWidth(this.lines[i])) / 2;
			int y;

			// A single line is centred vertically, while two lines start two pixels below the top.
			if(this.lines.length == 1)
				y = offsetY + (h - Util.lineHeight) / 2;
			else
				y = offsetY + 2 + i * Util.lineHeight;

			painter.drawText(this.lines[i], x, y, 20);
		}
	}

	public final void setText(String text)
	{
		this.text = text;

		// Text longer than four characters is split after the fourth, giving two lines; shorter
		// text stays on one.
		if(text.length() > 4)
		{
			this.lines = new String[2];
			this.lines[0] = text.substring(0, 4);
			this.lines[1] = text.substring(4);
		} else
		{
			this.lines = new String[1];
			this.lines[0] = text.substring(0);
		}
	}
}
