/*
 * Lists the scores in GameData.reputations as rows, each with a title, a state label and a bar out
 * of 3000, and a scrollbar beside them. The constructor sizes the screen from layout frame 10 and
 * then calls layoutItems, which derives the row counts that update and paint rely on.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ReputationScreen extends Screen
{
	private final Image barImage;
	private int maxScroll;
	private int firstVisible;
	private int visibleCount;
	private int totalHeight;
	/**
	 * titles shares its index with GameData.reputations, so it needs an entry for every row that
	 * can be shown.
	 */
	private final String[] titles = {"\u68ee\u7f57\u57ce", "\u5b89\u5168\u603b\u7f72", "\u5f15\u6e21\u5854",
			"\u9053\u5fb7\u89c2"};
	public ReputationScreen()
	{
		super();
		layout.setFrame(10);
		layout.setPosition(GameConfig.centerX, GameConfig.centerY);
		setBounds(layout.getLeft(0), layout.getTop(0), layout
				.getWidth(0), layout.getHeight(0));
		barImage = GameConfig.loadImage("btiao");
		layoutItems();
	}
	
	private final void layoutItems()
	{
		// Each row is one text line, then the bar image, then an 8-pixel gap.
		int rowHeight = Util.lineHeight + barImage.getHeight() + 8;
		totalHeight = GameData.reputations.length * rowHeight;
		//完全可以包含的。
		visibleCount = height / rowHeight;
		if (visibleCount > GameData.reputations.length)
			visibleCount = GameData.reputations.length;
		// maxScroll rounds up. With rowHeight 40, 6 rows (240) and height 170, the excess of 70
		// gives 1 with a remainder, so maxScroll is 2 and the last row can come into view.
		if (totalHeight > height)
		{
			maxScroll = (totalHeight - height) / rowHeight;
			if ((totalHeight - height) % rowHeight != 0)
				maxScroll++;
		}
	}
	public final void update()
	{
		super.update();
		// One tap moves one row, and firstVisible stays within 0..maxScroll.
		if (maxScroll > 0)
		{
			if (GameCanvas.isKeyTapped(512))
			{
				if (firstVisible < maxScroll)
					firstVisible++;
			}
			else if (GameCanvas.isKeyTapped(256))
			{
				if (firstVisible > 0)
					firstVisible--;
			}
		}
	}
	
	public final void paint(Painter g)
	{
		// 绘制视图
		layout.setFrame(10);
		layout.setPosition(GameConfig.centerX, GameConfig.centerY);
		WindowUtil.drawFrame(g);
		g.drawText("\u58f0\u671b", layout.getAnchorX(0), layout.getAnchorY(0) - 3,
				Graphics.TOP | Graphics.HCENTER, 0xFFff00, 0);
		
		int cellX = x + 5, cellY = y + 3;
		for (int row = 0; row < visibleCount; row++)
		{
			int score = GameData.reputations[firstVisible + row];
			g.drawText(titles[firstVisible + row], cellX, cellY, 0,
					0xffff00);
			int rightOffset = this.width - 15;
			// Exactly 3000 picks the first label, 2000 to 2999 the second, under 1000 the third,
			// and 1000 to 1999 the fourth.
			String state = score == 3000 ? "\u5d07\u62dc"
					: score >= 2000 ? "\u5c0a\u656c" : score < 1000 ? "\u4e2d\u7acb" : "\u53cb\u5584";
			g.drawText(state, cellX + rightOffset, cellY, Graphics.TOP
					| Graphics.RIGHT, 0xFF0000);
			
			cellY += Util.lineHeight;
			
			WindowUtil.drawBar(g, barImage,  this.width - 20, score, 3000, cellX, cellY);
			cellY += barImage.getHeight() + 8;
		}
		
		// Without scrolling, the thumb fills the whole track.
		int thumbHeight = height;
		int startY = 0;
		if (maxScroll > 0)
		{
			thumbHeight = height / 2;
			// In FixedMath's fixed-point form, the half-height thumb travels over the rest of the
			// track in maxScroll steps. Example: height 170, thumb 85, maxScroll 2 give steps of
			// 42.5, so firstVisible 1 puts the thumb at 42.
			int travel = FixedMath.shiftLeft(height - thumbHeight);
			int maxS = FixedMath.shiftLeft(maxScroll);
			
			int range = FixedMath.divide(travel, maxS);
			int first = FixedMath.shiftLeft(firstVisible);
			startY = FixedMath.shiftRight(FixedMath.multiply(first,range));
		}
		//滚动条的外框
		g.setColor(0x4B4B4C);
		g.fillRect(x + width - 6, y, 6, height);
		g.setColor(14176850);
		g.fillRect(x + width - 5,y + startY,4,thumbHeight);
		
		//左边的亮边
		g.setColor(16240334);
		g.fillRect(x + width - 6,y +startY,1,thumbHeight);
	
		//右边的暗边
		g.setColor(5833218);
		g.fillRect(x + width - 1,y +startY,1,thumbHeight);		
	}

}
