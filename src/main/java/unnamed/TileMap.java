/*
 * Loads a tile map from a binary resource and draws it through a Viewport. loadMap reads the map
 * size, the tile images and the tile-set definitions, then entries holding tile layers, placed
 * objects and a collision grid. It may prerender every tile and background object into one cached
 * image. Each paint draws the visible tiles or the cache, sorts the middle objects by y and draws
 * them, then the foreground objects, and masks any margin left when the map is smaller than the
 * view. Collision checks read the view range that the last paint computed.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class TileMap
{
    private int mapPixelWidth;
    private int mapPixelHeight;
    private int columns;
    private int rows;
    private Image[] tileImages;
    /**
     * One array per layer, cellCount entries in row-major order (row * columns + col). Each short
     * packs the tile id, the tile-image index and the flip bits, decoded in drawTile; the arrays
     * are dropped once the cache is built.
     */
    private short[][] tileLayers;
    private int layerCount;
    private int cellCount;
    /**
     * Middle objects, depth-sorted on each paint; only the first objectCount entries are live.
     */
    private Drawable[] objects = new Drawable[10];
    /**
     * Indexed [row][col], and true marks a blocked 16x16 cell. Null when the map has no collision
     * entry, which makes isBlocked return false.
     */
    private boolean[][] collisionGrid;
    private final Viewport viewport;
    /**
     * Tile-set definitions, needed only while loadMap resolves object codes, and emptied at the
     * end of loading.
     */
    private final Vector tileSetList = new Vector(5);
    private final Vector backgroundObjects = new Vector();
    private final Vector overlays = new Vector(5, 1);
    private final Vector foregroundObjects = new Vector();
    private boolean cacheBuilt;
    public boolean visible = true;
    public byte mapType;
    public MapInfo mapInfo;
    /**
     * Visible cell range, written by drawVisible on every paint and read by isBlocked, so
     * collision checks use the range of the last frame drawn.
     */
    private int viewStartCol;
    private int viewStartRow;
    private int viewEndRow;
    private int viewEndCol;
    private int objectCount;
    private Image cachedImage;

    public TileMap(Viewport viewport)
    {
        this.viewport = viewport;
    }

    /**
     * Stream order: width and height in cells, tile images, tile-set definitions, entry count,
     * layer count, then the entries. Returns null on an I/O error.
     */
    public static final TileMap loadMap(int mapId, Viewport viewport, MapLoader loader)
    {
        try
        {
            TileMap map = new TileMap(viewport);
            MapInfo info = loader.loadInfo(mapId, map);
            map.mapInfo = info;
            DataInputStream stream = Util.openStream(Util.loadData(Util.resource((byte)4, info.path, (byte)2)));
            map.mapType = info.type;
            short width = stream.readShort();
            short height = stream.readShort();
            map.cellCount = width * height;
            map.loadTileImages(stream);
            GameConfig.setProgress(40);
            map.loadTileSets(stream);
            byte entryCount = stream.readByte();
            map.layerCount = stream.readByte();

            // With no layers tileLayers stays null, and the cache build and the tile pass in
            // drawVisible are both skipped.
            if (map.layerCount > 0)
                map.tileLayers = new short[map.layerCount][map.cellCount];

            int layer = 0;
            GameConfig.setProgress(70);

            // Each entry starts with a type byte: 0 is the next tile layer, 1 a batch of objects,
            // 2 the collision grid.
            for (int entry = 0; entry < entryCount; ++entry)
            {
                switch (stream.readByte())
                {
                    case 0:
                        for (int cell = 0; cell < map.cellCount; ++cell)
                            map.tileLayers[layer][cell] = stream.readShort();

                        ++layer;
                        break;

                    case 1:
                        short count = stream.readShort();

                        for (int n = 0; n < count; ++n)
                        {
                            MenuEntry object;
                            (object = map.findTileSet(stream.readByte()).read(stream)).setLayer(stream.readByte());
                            // Positions are stored with 500 added, so stored values of 480 and 520
                            // place an object at -20 and 20.
                            object.setPosition(stream.readShort() - 500, stream.readShort() - 500);
                            map.addObject(object);
                        }

                        break;

                    case 2:
                        map.collisionGrid = new boolean[height][width];

                        // Read row by row, one boolean per cell.
                        for (int row = 0; row < height; ++row)
                            for (int col = 0; col < width; ++col)
                                map.collisionGrid[row][col] = stream.readBoolean();
                }
            }

            map.columns = width;
            map.rows = height;
            // Tiles are 16 pixels square, so a 40x30 cell map is 640x480 pixels.
            map.mapPixelWidth = width * 16;
            map.mapPixelHeight = height * 16;
            GameConfig.setProgress(80);
            // The viewport learns the map size before the optional cache is built.
            viewport.setBounds(map.mapPixelWidth, map.mapPixelHeight);
            if (map.layerCount > 0) map.buildCache();
            map.tileSetList.removeAllElements();
            stream.close();
            Runtime.getRuntime().gc();
            return map;
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return null;
        }
    }

    private final void loadTileImages(DataInputStream stream) throws IOException
    {
        byte count = stream.readByte();
        tileImages = new Image[count];

        for (int i = 0; i < count; ++i)
            tileImages[i] = Util.loadImage(Util.resource((byte)2, stream.readUTF(), (byte)-1));
    }

    /**
     * Each definition is a short code and a kind byte. Kind 0 adds two resource names and a
     * parameter byte and yields a FrameAnimation; kind 1 adds one image name. Other kinds keep
     * only the code and kind.
     */
    public final void loadTileSets(DataInputStream stream) throws IOException
    {
        byte count = stream.readByte();
        Hashtable cache = new Hashtable();

        for (int i = 0; i < count; ++i)
        {
            EntryDef entry;
            (entry = new EntryDef()).code = stream.readShort();
            entry.kind = stream.readByte();

            switch (entry.kind)
            {
                case 0:
                    String nameA = stream.readUTF();
                    String nameB = stream.readUTF();

                    // Resources are shared within one call. The same name pair (key nameB+nameA)
                    // or image name (key png_ plus the name) loads once, and later entries reuse
                    // that instance.
                    if (cache.get(new StringBuffer().append(nameB).append(nameA).toString()) == null)
                    {
                        String pathA = Util.resource((byte)2, nameA, (byte)-1);
                        String pathB = Util.resource((byte)2, nameB, (byte)-1);
                        FrameAnimation frames = new FrameAnimation(pathA, pathB);
                        cache.put(new StringBuffer().append(nameB).append(nameA).toString(), frames);
                    }

                    Object cached = cache.get(new StringBuffer().append(nameB).append(nameA).toString());
                    entry.param = stream.readByte();
                    entry.data = (FrameAnimation)cached;
                    break;

                case 1:
                    String name = stream.readUTF();

                    if (cache.get(new StringBuffer().append("png_").append(name).toString()) == null)
                    {
                        Image image = Util.loadImage(Util.resource((byte)2, name, (byte)-1));
                        cache.put(new StringBuffer().append("png_").append(name).toString(), image);
                    }

                    entry.icon = (Image)cache.get(new StringBuffer().append("png_").append(name).toString());
            }

            tileSetList.addElement(entry);
        }

        // The cache lives only for this call; the entries keep their own references.
        cache.clear();
        System.gc();
    }

    /**
     * Linear search by code; returns null when no definition matches.
     */
    private final EntryDef findTileSet(int code)
    {
        for (int i = 0; i < tileSetList.size(); ++i)
        {
            EntryDef entry;

            if ((entry = (EntryDef)tileSetList.elementAt(i)).code == code)
                return entry;
        }

        return null;
    }

    private final void buildCache()
    {
        // Runs only when the buffMapMode setting is on; otherwise tiles are drawn cell by cell
        // every frame.
        if (!GameConfig.isEnabled("buffMapMode")) return;
        // One image the size of the whole map, e.g. 640x480 pixels for a 40x30 cell map.
        cachedImage = Image.createImage(mapPixelWidth, mapPixelHeight);
        Painter painter;
        (painter = new Painter(cachedImage)).clearScreen();
        int x = 0;
        int y = 0;

        for (int row = 0; row < rows; ++row)
        {
            for (int col = 0; col < columns; ++col)
            {
                drawTile(painter, row, col, x, y);
                x += 16;
            }

            x = 0;
            y += 16;
        }

        // Tiles and background objects are baked into the cache, so their sources are dropped and
        // drawVisible draws the image from now on.
        tileImages = null;
        tileLayers = null;

        for (int i = 0; i < backgroundObjects.size(); ++i)
            ((Drawable)backgroundObjects.elementAt(i)).draw(painter);

        backgroundObjects.removeAllElements();
        cacheBuilt = true;
        System.gc();
    }

    public final String getName()
    {
        return mapInfo.name;
    }

    public final boolean isBlocked(FrameAnimation frame)
    {
        // Tests the box of the frame's first index against blocked cells, and returns false when
        // the map has no grid or is hidden.
        if (collisionGrid == null) return false;
        if (!visible) return false;
        int left = frame.getLeft(0);
        int top = frame.getTop(0);
        int width = frame.getWidth(0);
        // The bottom 8 pixels are left out: a frame 32 high at top 100 tests rows 100 to 123 only.
        int height = frame.getHeight(0) - 8;
        // A box that no longer overlaps the viewport counts as blocked.
        if (!Util.rectsOverlap(left, top, width, height, viewport.getX(), viewport.getY(), viewport.getWidth(), viewport.getHeight()))
            return true;

        // Only cells in the range drawn by the last paint are tested.
        for (int row = viewStartRow; row < viewEndRow; ++row)
        {
            for (int col = viewStartCol; col < viewEndCol; ++col)
            {
                if (collisionGrid[row][col] &&
                    Util.rectsOverlap(left, top, width, height, col * 16, row * 16, 16, 16))
                    return true;
            }
        }

        return false;
    }

    public final boolean hitsOverlay(FrameAnimation frame)
    {
        // The first overlay in insertion order whose region overlaps the frame's box has execute
        // run, and the search stops there.
        int left = frame.getLeft(0);
        int top = frame.getTop(0);
        int width = frame.getWidth(0);
        int height = frame.getHeight(0);

        for (int i = 0; i < overlays.size(); ++i)
        {
            Overlay overlay;

            if (Util.regionOverlaps((overlay = (Overlay)overlays.elementAt(i)).getBuffer(), left, top, width, height))
            {
                overlay.execute();
                return true;
            }
        }

        return false;
    }

    /**
     * Every object gets updateOnScreen each frame. Visible objects with a smaller y are moved ahead
     * of the current one so they render first, while objects that are not visible keep their place.
     */
    private final void sortObjects()
    {
        for (int i = 0; i < objectCount; ++i)
        {
            if (objects[i].isVisible())
            {
                // Scanning from the end, every visible object with a smaller y swaps into place i.
                // Place i ends up holding the smallest y among the visible objects from i on.
                for (int j = objectCount - 1; j > i; --j)
                {
                    if (objects[j].isVisible() && objects[i].getY() > objects[j].getY())
                    {
                        Drawable temp = objects[i];
                        objects[i] = objects[j];
                        objects[j] = temp;
                    }
                }
            }

            objects[i].updateOnScreen(viewport);
        }
    }

    public final void addOverlay(Overlay overlay)
    {
        if (overlay != null) overlays.addElement(overlay);
    }

    public final void removeOverlay(Overlay overlay)
    {
        if (overlay != null) overlays.removeElement(overlay);
    }

    public final void addObject(Drawable object)
    {
        // Side 0 goes to the background list, 2 to the foreground list, and any other side to the
        // depth-sorted array.
        switch (object.getSide())
        {
            case 0:
                backgroundObjects.addElement(object);
                return;

            case 2:
                foregroundObjects.addElement(object);
                return;
        }

        // When full, the array grows by five slots (10 to 15), copying the live entries.
        if (objectCount == objects.length)
        {
            Drawable[] grown = new Drawable[objectCount + 5];
            System.arraycopy(objects, 0, grown, 0, objectCount);
            objects = grown;
        }

        objects[objectCount] = object;
        ++objectCount;
    }

    public final void removeObject(Drawable object)
    {
        // Removes the first entry equal to object and shifts the later ones down one place;
        // nothing changes when none matches.
        Drawable[] list = objects;
        boolean removed = false;

        for (int i = 0; i < objectCount; ++i)
        {
            Drawable current = list[i];

            if (removed)
                list[i] = list[i + 1];
            else if (current.equals(object))
            {
                removed = true;
                --objectCount;

                if (i != objectCount)
                    list[i] = list[i + 1];
            }
        }

        // Clears the slot freed at the end, so the array holds no stale reference.
        if (removed) list[objectCount] = null;
    }

    public final void paint(Painter painter)
    {
        // Draw order: tiles, background objects, middle objects by ascending y, then foreground
        // objects, all translated by the origin. The margins are drawn afterwards, untranslated.
        int originX = viewport.getX();
        int originY = viewport.getY();

        // When the map is narrower than the view, the origin becomes minus half the spare width. A
        // 240 wide view over a 160 wide map gives -40, a 40 pixel margin on each side.
        if (viewport.getWidth() > mapPixelWidth)
            originX = -(viewport.getWidth() - mapPixelWidth >> 1);

        if (viewport.getHeight() > mapPixelHeight)
            originY = -(viewport.getHeight() - mapPixelHeight >> 1);

        painter.translate(originX, originY);
        drawVisible(painter, originX, originY);
        sortObjects();

        for (int i = 0; i < objectCount; ++i)
            objects[i].draw(painter);

        int size = foregroundObjects.size();

        for (int i = 0; i < size; ++i)
            ((Drawable)foregroundObjects.elementAt(i)).draw(painter);

        painter.translate(-originX, -originY);

        // The margins are filled with the painter's current color.
        if (viewport.getWidth() > mapPixelWidth)
        {
            if (viewport.getHeight() <= mapPixelHeight) originY = 0;
            painter.fillRect(0, 0, Math.abs(originX), GameConfig.screenHeight);
            painter.fillRect(Math.abs(originX) + mapPixelWidth, 0, Math.abs(originX) + mapPixelWidth, GameConfig.screenHeight);
        }

        if (viewport.getHeight() > mapPixelHeight)
        {
            painter.fillRect(0, 0, GameConfig.screenWidth, Math.abs(originY));
            painter.fillRect(0, Math.abs(originY) + mapPixelHeight, GameConfig.screenWidth, Math.abs(originY) + mapPixelHeight);
        }
    }

    private final void drawTile(Painter painter, int row, int col, int x, int y)
    {
        for (int layer = 0; layer < layerCount; ++layer)
        {
            short[] tiles = tileLayers[layer];
            int index = row * columns + col;
            // Bits 0-9 are the tile id, bits 10-13 the tile-image index and bits 14-15 the flip
            // passed to drawFrame, so 0x4C05 gives id 5, image 3, flip 1. The masks also hold for
            // negative shorts after sign extension.
            int tileId = tiles[index] & 0x3FF;
            int tileSet = (tiles[index] >>> 10) & 0xF;
            int flip = (tiles[index] >>> 14) & 0x3;

            // Id 0 is an empty cell; any other id draws frame id-1.
            if (tileId > 0)
                painter.drawFrame(tileImages[tileSet], x, y, 16, 16, flip, tileId - 1, 0);
        }
    }

    private final void drawVisible(Painter painter, int x, int y)
    {
        int viewW = viewport.getWidth();
        int viewH = viewport.getHeight();
        // The range starts at the origin's cell, clamped to 0. It spans width/16+1 cells, plus one
        // more when the width is not a multiple of 16, and is clamped to the map size. A 170 wide
        // view at x=40 starts at column 2 and spans 12 columns.
        viewStartCol = x / 16;
        viewStartRow = y / 16;
        if (viewStartRow < 0) viewStartRow = 0;
        if (viewStartCol < 0) viewStartCol = 0;
        int cols = viewW / 16 + 1;
        int rowsVisible = viewH / 16 + 1;
        int extraCols = viewW % 16 == 0 ? cols : cols + 1;
        int extraRows = viewH % 16 == 0 ? rowsVisible : rowsVisible + 1;
        viewEndRow = viewStartRow + extraRows;
        viewEndCol = viewStartCol + extraCols;
        if (viewEndRow > rows) viewEndRow = rows;
        if (viewEndCol > columns) viewEndCol = columns;

        // With a cache the whole map image is drawn in one call.
        if (cacheBuilt)
        {
            painter.drawImage(cachedImage, 0, 0, 0);
            return;
        }

        int destX = viewStartCol * 16;
        int destY = viewStartRow * 16;

        if (layerCount > 0)
        {
            for (int row = viewStartRow; row < viewEndRow; ++row)
            {
                for (int col = viewStartCol; col < viewEndCol; ++col)
                {
                    drawTile(painter, row, col, destX, destY);
                    destX += 16;
                }

                destX = viewStartCol * 16;
                destY += 16;
            }
        }

        // Background objects go over the tiles but under every other object.
        for (int i = 0; i < backgroundObjects.size(); ++i)
            ((Drawable)backgroundObjects.elementAt(i)).draw(painter);
    }

    public final void release()
    {
        // Resets each middle object and drops every image, grid, list and array the map holds.
        tileImages = null;
        cachedImage = null;

        for (int i = 0; i < objectCount; ++i)
        {
            objects[i].reset();
            objects[i] = null;
        }

        mapInfo = null;
        objects = null;
        foregroundObjects.removeAllElements();
        overlays.removeAllElements();
        backgroundObjects.removeAllElements();
        collisionGrid = null;
        tileLayers = null;
        System.gc();
    }
}
