/*
 * Shows a scrollable map of the points for one map id, in one of two modes. NOTASK highlights the
 * current point with a tinted box and a bobbing layout frame. MISSION, built from a MenuModel,
 * puts marker image frames on points whose mapId appears in the model's targetTypes. The mission
 * constructor chains to the map constructor and then picks the point that matches typeId. Both
 * paths end in clampScroll so the view opens near the current point; update then moves scrollX and
 * scrollY by held keys, and paint draws every point shifted by them.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MapMarkerScreen extends Screen
{
	/**
	 * Points come from GameData.mapData for the map id, and currentIndex indexes into this array,
	 * so paint needs at least one entry.
	 */
	private Tooltip[] points;
	
	final static byte NOTASK = 0;
	final static byte MISSION = 1;
	
	/**
	 * offsetX and offsetY centre a map smaller than the view; a nonzero offset on an axis turns
	 * off scrolling on that axis in update and clampScroll.
	 */
	private int offsetX;
	private int offsetY;
	private int scrollX;
	private int scrollY;
	
	private MenuModel target;
	
	private Image markerImage;
	
	private String title;
	private int currentIndex;
	
	private byte mode;
	private Widget menu;
	/** 记录各个目标是否已画过标记 */
	private boolean[] reached;
	
	/**
	 * paint flips blinkOn once more than 300 ms have passed, so the NOTASK frame rises 2 pixels in
	 * every other 300 ms span.
	 */
	private long lastBlinkTime;
	private boolean blinkOn;
	
	public MapMarkerScreen(MenuModel target, Widget menu)
	{
		// Reuses the map constructor with map id 22 for the points, bounds, centring offsets and
		// start index; mode is set to MISSION at the end.
		this(22);
		this.menu = menu;
		// The passed menu stays hidden while the map is open, and close shows it again.
		this.menu.setVisible(false);
		this.target = target;
		// If no point matches typeId, currentIndex keeps ScreenSize.startIndex from the chained
		// constructor.
		for(int i = 0; i < points.length; i++)
			if(points[i].mapId == target.typeId)
			{
				currentIndex = i;
				break;
			}
		// reached holds one flag per target type; it stays null when targetTypes is null, and
		// paint then skips the marking loop.
		if(target.targetTypes != null)
		{
			reached = new boolean[target.targetTypes.length];
		}
		// Called again because currentIndex may have changed since the chained constructor's call.
		clampScroll();
		markerImage = Util.loadImage(Util.resource((byte) 1, "missMarker", (byte) 0));
		mode = MISSION;
	}

	public MapMarkerScreen(int mapId)
	{
		super();
		mode = NOTASK;
		this.points = GameData.mapData.getPoints(mapId);
		
		setBounds(2, 29, width - 4, GameConfig.screenHeight - 50 - 6);
		offsetX = 0;
		offsetY = 0;
		// Example: view width 200 and map width 160 give offsetX 20, which centres the map; a map
		// 200 or wider leaves offsetX at 0 and allows horizontal scrolling.
		if (ScreenSize.mapWidth < width)
		{
			offsetX = (width - ScreenSize.mapWidth) / 2;
		}
		if (ScreenSize.mapHeight < height)
		{
			offsetY = (height - ScreenSize.mapHeight) / 2;
		}
		currentIndex = ScreenSize.startIndex;
		clampScroll();
	
	}

	
	/**
	 * Only one held key counts per frame, taken in the order of the else-if chain; each moves the
	 * view 20 pixels and clamps it to 0 .. map size minus view size.
	 */
	public final void update()
	{
		super.update();
		if (GameCanvas.isKeyHeld(512))
		{
			if (offsetY == 0)
			{
				scrollY += 20;
				if (scrollY > ScreenSize.mapHeight - height)
				{
					scrollY = ScreenSize.mapHeight - height;
				}
			}
		}
		else if (GameCanvas.isKeyHeld(1024))
		{
			if (offsetX == 0)
			{
				scrollX -= 20;
				if (scrollX < 0)
				{
					scrollX = 0;
				}
			}
		}
		else if (GameCanvas.isKeyHeld(2048))
		{
			if (offsetX == 0)
			{
				scrollX += 20;
				if (scrollX > ScreenSize.mapWidth - width)
				{
					scrollX = ScreenSize.mapWidth - width;
				}
			}
		}
		else if (GameCanvas.isKeyHeld(256))
		{
			if (offsetY == 0)
			{
				scrollY -= 20;
				if (scrollY < 0)
				{
					scrollY = 0;
				}
			}
		}
	}

	/**
	 * Keeps the current point's box in view. Worked: width 236 gives a limit of 152, so a point at
	 * x 200 (202 after the +2) sets scrollX to 50, while a point at x 100 sets it to 0.
	 */
	private final void clampScroll()
	{
		if (offsetX == 0)
		{
			scrollX = points[currentIndex].x + 2 > width - 84 ? points[currentIndex].x + 2- (width - 84)
					: 0;
		}
		if (offsetY == 0)
		{
			scrollY = points[currentIndex].y + 2 > height - 46 ? points[currentIndex].y + 2 - (height - 46)
					: 0;
		}
	}
	

	public final void paint(Painter g)
	{
		paintHeader(g);
		g.setColor(0xFFFFF);
		WindowUtil.drawFrame(g, x, y, width, height, false);
		// 保存原有剪切信息
		int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
		
		g.setClip(x, y, width, height);
		// Subtracting tx and ty from point coordinates turns map positions into screen positions
		// inside the clipped view.
		int tx = -(offsetX + x) + scrollX, ty = -(offsetY + y) + scrollY;
		int highlightIndex = -1;
		if(reached != null)
		{
			// The flags are cleared every frame, so allReached is decided again on each draw.
			for(int i = 0; i < reached.length; i++) reached[i] = false;
		}
		// allReached stops marking later points once every target type has matched at least once
		// in this frame.
		boolean allReached = false;
		for (int i = 0; i < points.length; i++)
		{
			Tooltip point = points[i];
			point.draw(g, tx, ty);
			if(mode == MISSION)
			{
				if(target.targetTypes != null && !allReached)
				{
					for(int j = 0; j < target.targetTypes.length; j++)
					{
						if(point.mapId == target.targetTypes[j])
						{
							if(highlightIndex != currentIndex) highlightIndex = i;
							
							//刚好是对应Point所在的位置
							g.drawFrame(markerImage, points[i].x + 42 - tx,
							point.y + 23 - ty, markerImage.getWidth() / 2, markerImage.getHeight(), 0,
								0, i == currentIndex ? 10 : 3);
							// Counting the set flags after each mark decides allReached; with 3
							// target types, the third distinct match ends marking.
							reached[j] = true;
							int num = 0;
							for(int k = 0; k < reached.length; k++)
							{
								if(reached[k]) num ++;
							}
							
							if(num >= reached.length)
								allReached = true;
							//画完一个标记之后，看看reached是不是都为true
							break;
						}
					}
				}
			}
		}
		// The marker spot is 42 right and 23 down from the point, which is the middle of the 80 by
		// 42 box that starts at point plus 2.
		int mx = points[currentIndex].x + 42 - tx;
		int my = points[currentIndex].y + 23 - ty;
		if (mode == NOTASK)
		{
			int rx = points[currentIndex].x + 2 - tx;
			int ry = points[currentIndex].y + 2 - ty;
			g.tileRgb(WindowUtil.lightPixels, 24, 24, rx, ry, 80, 42);
			layout.setFrame(6);
			if(System.currentTimeMillis() - lastBlinkTime > 300)
			{
				lastBlinkTime = System.currentTimeMillis();
				blinkOn = !blinkOn;
			}
			layout.setPosition(mx, my - (blinkOn ? 2 : 0));
			layout.draw(g);
		}
		else
		{
			// The current point gets frame 1 of the marker image, with last argument 6 rather than
			// 3 when highlightIndex landed on it.
			g.drawFrame(
				markerImage,
				mx,
				my,
				markerImage.getWidth() / 2,
				markerImage.getHeight(),
				0,
				1, highlightIndex == currentIndex ? 6 : 3);
		}
		// Restores the clip saved above so the footer frame and its text below are drawn outside
		// the map area.
		g.setClip(cx, cy, cw, ch);
		WindowUtil.drawFrame(g, this.x,this.y + this.height + 2,this.width,23,false);
		g.drawText("\u6309\u65b9\u5411\u952e\u64cd\u4f5c", this.x + this.width / 2, this.y + this.height + 2 + 12,
				Graphics.HCENTER | Graphics.VCENTER, 0xFFFFF);
	}

	private final void paintHeader(Painter g)
	{
		WindowUtil.drawFrame(g, x,2,width,25,false);
		// Centres one text line vertically in the 25-pixel header that starts at y 2.
		int fontTop = (25 - Util.lineHeight) / 2 + 2;
		switch(mode)
		{
		case NOTASK:
			g.setColor(0xFFFFF);
			title = points[currentIndex].text;
			g.drawText(title, x + width / 2, fontTop, Graphics.TOP | Graphics.HCENTER);
			break;
		case MISSION:
			g.setColor(0xFFFF00);
			// The legend pairs frame 0, the frame used on target points, with the first label, and
			// frame 1, the frame used on the current point, with the second label at centerX.
			g.drawFrame(markerImage, x + 10, 14, markerImage.getWidth() / 2, markerImage.getHeight(), 0,
					0, 6);
			g.drawText("\u76ee\u6807\u5730\u70b9", x + 12 + markerImage.getWidth() / 2, fontTop, Graphics.TOP
					| Graphics.LEFT);
			
			g.drawFrame(markerImage, x + GameConfig.centerX, 14, markerImage.getWidth() / 2, markerImage.getHeight(), 0,
					1, 6);
			g.drawText("\u5b8c\u6210\u5730\u70b9", x + GameConfig.centerX + 2 + markerImage.getWidth() / 2, fontTop, Graphics.TOP
					| Graphics.LEFT);
			
			break;
		}
	}
	
	/**
	 * A child is hidden before it is attached.
	 */
	public final void openChild(Widget child)
	{
		child.setVisible(false);
		super.openChild(child);
	}
	
	/**
	 * The menu is only touched in MISSION because the map-only constructor never assigns it.
	 */
	public final void close()
	{
		super.close();
		if (mode == MISSION)
			menu.setVisible(true);
		parentScreen.setVisible(true);
	}
	
}
