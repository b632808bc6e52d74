/*
 * Keeps a keyboard-driven cursor over a grid of rows by cols cells that scrolls vertically one row
 * at a time, and draws the visible cells. Each frame, update reads tapped keys and moves the
 * cursor by column steps, moveUp and moveDown, wrapping from the last cell to the first and back.
 * atEnd keeps the cursor off cells at or past count. Subclasses draw the cells, react to selection
 * and movement, and may override handleKey to stop the cursor wrapping past an edge.
 */
package unnamed;

public abstract class Cursor extends Widget implements Scrollable {

    public int rows = 4;
    public int cols = 4;
    public int pageCount;
    /**
     * Rows scrolled off the top. cursorRow and cursorCol are relative to the visible window, so
     * the absolute cell needs this offset added.
     */
    public int pageOffset;
    public int cursorRow;
    public int cursorCol;
    public short cellPad;
    /**
     * Cells the cursor may reach. The default leaves it effectively unbounded until a subclass
     * sets it.
     */
    public int count = Integer.MAX_VALUE;
    public DragState dragState;
    /**
     * One animation is shared by every Cursor, so drawCursor moves it to the caller's position
     * before each draw.
     */
    public static final FrameAnimation cursor = new FrameAnimation
            (GameConfig.loadBytes("notchSelect", (byte)1), GameConfig.loadImage("notchSelect"));

    public final void setSize(int rows, int cols) {
        this.rows = rows;
        this.cols = cols;
        // The size counts notches only, without cellPad or the 2-pixel inset that paint adds.
        this.width = this.cols * InventorySlot.notchWidth;
        this.height = this.rows * InventorySlot.notchWidth;
    }

    public final int cursorIndex() {
        return (cursorRow + pageOffset) * cols + cursorCol; //获取绝对索引
    }

    public final void scrollTo(int absoluteIndex) {
        // With nothing to show, the cursor and page stay as they are.
        if (count <= 0) return;
        int targetRow = absoluteIndex / cols; //绝对行
        // Example: cols 4, rows 3, index 17 gives targetRow 4, so pageOffset becomes 2 and the
        // cursor lands on row 2, col 1, and (2+2)*4+1 is 17.
        if (targetRow >= rows) {
            pageOffset = targetRow - (rows - 1);
            targetRow -= pageOffset;
        } else
            pageOffset = 0;
        setCursor(targetRow, absoluteIndex % cols);
    }

    public final void setCursor(int row, int col) {
        // Only the row is clamped. The column is stored as given.
        if (rows <= row) //超出可见行时停在最后一行
            cursorRow = rows - 1;
        else
            cursorRow = row;
        cursorCol = col;
    }

    public abstract void onCursorMoved();

    public abstract void onSelect();

    public abstract void drawSlot(Painter g, int index, int slotX, int slotY);

    public boolean handleKey(int keyCode) {
        return false;
    }

    /**
     * Reports pageCount, the largest pageOffset that scrolling reaches. getPageOffset reports the
     * current pageOffset.
     */
    public final int getPageCount() {
        return pageCount;
    }

    public final int getPageOffset() {
        return pageOffset;
    }

    private final boolean atEnd() {
        // 光标是否落在最后一项之后的空格上
        if (count / cols < rows + pageOffset) {
            int neededCols = count - (cursorRow + pageOffset) * cols;
            if (cursorCol >= neededCols)
                return true;
        }
        return false;
    }

    private final void moveUp() {
        if (cursorRow > 0) { //屏幕中移动
            --cursorRow;
        } else { //滑动页面
            pageOffset--;
            if (pageOffset < 0) {
                // A subclass may take the wrap. pageOffset is then restored and onCursorMoved is
                // skipped.
                if (handleKey(256)) {
                    ++pageOffset;
                    return;
                }
                // Otherwise the cursor wraps to the bottom row of the last page, one row higher if
                // that row's cell is empty.
                pageOffset = pageCount;
                cursorRow = rows - 1;
                if (atEnd())
                    cursorRow = rows - 2;
            }
        }
        onCursorMoved();
    }

    private final void moveDown() {
        if (cursorRow < rows - 1) {
            ++cursorRow;
            if (cursorRow == rows - 1 && atEnd()) {
                cursorRow = 0;
                pageOffset = 0;
            }
        } else {
            pageOffset++;
            // Row down and page down together leave the absolute row unchanged. The view scrolls
            // but the cursor stays on the same cell, and onCursorMoved is not called.
            if (pageOffset == pageCount && atEnd()) {
                --cursorRow;
                return;
            }
            if (pageOffset > pageCount) {
                if (handleKey(512)) {
                    pageOffset--;
                    return;
                }
                pageOffset = 0;
                cursorRow = 0;
            }
        }
        onCursorMoved();
    }

    public void update() {
        // The key checks are independent, so several tapped keys all act in one update, in this
        // order.
        if (GameCanvas.isKeyTapped(20480))
            onSelect();
        if (GameCanvas.isKeyTapped(1024)) {
            if (cursorCol > 0) {
                cursorCol--;
                onCursorMoved();
            } else {
                // Returning here also skips the keys checked after this one.
                if (handleKey(1024))
                    return;
                moveUp();
                cursorCol = cols - 1;
                // Clamps to the last item in the row. Example: count 10, cols 4, absolute row 2
                // gives column 10-8-1 = 1.
                if (atEnd())
                    cursorCol = count - (cursorRow + pageOffset) * cols - 1;
                // This runs after moveUp's own call, so the callback also sees the final column.
                onCursorMoved();
            }
        }
        if (GameCanvas.isKeyTapped(2048)) {
            if (cursorCol < cols - 1) {
                cursorCol++;
                // Stepping right past the last item wraps to the first cell of the first page.
                if (atEnd()) {
                    cursorCol = 0;
                    cursorRow = 0;
                    pageOffset = 0;
                }
                onCursorMoved();
            } else {
                if (handleKey(2048))
                    return;
                cursorCol = 0;
                moveDown();
            }
        }
        if (GameCanvas.isKeyTapped(256))
            moveUp();
        if (GameCanvas.isKeyTapped(512))
            moveDown();
    }

    public void paint(Painter g) {
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < cols; j++) {
                int slotX = x + 2 + j * (InventorySlot.notchWidth + cellPad);
                int slotY = y + 2 + i * (InventorySlot.notchWidth + cellPad);
                int slotIndex = (i + pageOffset) * cols + j; //格子绝对id
                // This ends only the current row, but every later row starts at a higher index and
                // stops at once.
                if (slotIndex >= count) break;
                drawSlot(g, slotIndex, slotX, slotY);
            }
        }
        if (visible) {
            int cx = x + 2 + cursorCol * (InventorySlot.notchWidth + cellPad);
            int cy = y + 2 + cursorRow * (InventorySlot.notchWidth + cellPad);
            drawCursor(g, cx + InventorySlot.notchWidth / 2, cy + InventorySlot.notchWidth / 2);
        }
    }

    public void drawCursor(Painter g, int cx, int cy) {
        cursor.setPosition(cx, cy);
        cursor.draw(g);
    }
}
