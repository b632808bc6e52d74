/*
 * Shows a list of missions one at a time in a two-line box at the bottom of the screen, with an
 * optional portrait. In follow mode, when a mission has a marker, the box sits above that marker
 * with a pointer icon. update counts key presses while the scroll bar reports time up, and after
 * enough of them moves to the next mission. After the last one it closes.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class TaskListPanel extends Screen {
	/**
	 * Shared by all panels, so a loaded portrait is reused.
	 */
	private static final Image[] portraits = new Image[6];

	private Mission current;
	private int maxTicks;
	private int tick;
	private int index;
	private Mission[] items;
	private ScrollBar scroll;
	private Marker marker;
	private int textWidth;
	private static final Image followIcon = GameConfig.loadImage("tjs");
	private static final Image nameIcon = GameConfig.loadImage("name");
	private static final boolean followMode = GameConfig.isEnabled("taskFollowMode");

	public TaskListPanel(Mission[] items) {
		this.items = items;
		height = Util.lineHeight * 2 + 8;
		y = GameConfig.screenHeight - height;
		loadGroup();
	}

	@Override
	public final void update() {
		if (GameCanvas.isKeyTapped(16384)) {
			if (scroll.isTimeUp())
				tick++;

			// Advancing needs one tick more than maxTicks.
			if (tick > maxTicks) {
				tick = 0;
				nextGroup();
			}
		}
	}

	private final void nextGroup() {
		index++;

		if (index >= items.length) {
			close();
			return;
		}

		loadGroup();
	}

	private final void loadGroup() {
		current = items[index];

		if (followMode && current.marker != null)
			width = GameConfig.screenWidth - 20;
		else
			width = GameConfig.screenWidth;

		marker = current.marker;
		Font2 font = items[index].font;
		// 8 pixels of margin, plus 44 for the portrait when level >= 0; draw shifts the text by
		// 42 + 4 in that case.
		textWidth = width - 8 - (current.portrait < 0 ? 0 : 44);
		// With 5 text lines, maxTicks is (5 - 1) / 2 = 2, so the third counted press moves on.
		maxTicks = (Util.countLines(font, textWidth) - 1) / 2;
		scroll = new ScrollBar(font, textWidth, 1, 2, 50, false, true);
	}

	@Override
	public final void paint(Painter p) {
		int adjTop = y;
		int adjX = x;
		if (followMode && marker != null) {
			// Places the box just above the marker, but never higher than y = 2.
			adjTop = marker.getY() - height;
			if (adjTop <= 2)
				adjTop = 2;

			// Centres the narrowed box. Width is screenWidth - 20, so adjX is 10.
			adjX = GameConfig.screenWidth - width >> 1;
			WindowUtil.drawFrame(p, adjX - 1, adjTop, width + 1, height);
			int x = marker.getX();
			int transform = 0;
			// When the pointer would cross clipRight, it is drawn one icon width further left,
			// with transform 2 instead of 0.
			if (x + followIcon.getWidth() / 2 > GameConfig.clipRight) {
				transform = 2;
				x -= followIcon.getWidth();
			}
			p.drawImage(followIcon, x, adjTop + height, transform, 0);
		} else {
			WindowUtil.drawFrame(p, adjX - 1, adjTop, width + 1, height);
		}

		int nx = adjX;
		if (current.portrait >= 0) {
			// Portraits are built once and cached in a shared array of 6, so level must be 0 to
			// 5.
			if (portraits[current.portrait] == null) {
				portraits[current.portrait] = Util.loadImage(Util.resource((byte) 6, "h" + (current.portrait + 1), (byte) 0, false), false);
			}

			p.drawImage(portraits[current.portrait], nx, adjTop + height, 36);
			p.drawFrame(nameIcon, nx + 20, adjTop + height - 2, 38, 13, 0, current.portrait, 33);
			nx += 42;
		}
		scroll.draw(p, nx + 4, adjTop);
	}
}
