package unnamed;

/**
 * A growable Object array. get reads past the end as null, and put past the end grows the list,
 * leaving any skipped slots null. Not final: EffectList extends it.
 */
public class ObjectList {
    public int size;
    protected Object[] items;
    private final int grow;

    public ObjectList() {
        this(10, 10);
    }

    /**
     * A negative initial capacity counts as 0, and a grow step below 1 as 1.
     */
    public ObjectList(int initial, int grow) {
        this.items = new Object[initial > 0 ? initial : 0];
        this.grow = grow > 0 ? grow : 1;
    }

    private final void ensureCapacity(int needed) {
        if (needed > items.length) {
            int len = items.length + grow;
            if (len < needed) {
                len = needed;
            }
            Object[] bigger = new Object[len];
            System.arraycopy(items, 0, bigger, 0, size);
            items = bigger;
        }
    }

    public void add(Object o) {
        ensureCapacity(size + 1);
        items[size++] = o;
    }

    public Object get(int i) {
        if (i < 0 || i >= size) {
            return null;
        }
        return items[i];
    }

    /**
     * The interpreter stores variables by id with this, so a slot at or past size must grow the
     * list instead of failing. A negative index throws.
     */
    public void put(int i, Object o) {
        if (i < 0) {
            throw new ArrayIndexOutOfBoundsException(i);
        }
        if (i >= size) {
            ensureCapacity(i + 1);
            size = i + 1;
        }
        items[i] = o;
    }

    /**
     * Removes the first element equal to o (by equals; null matches a null slot). Does nothing
     * when there is none.
     */
    public void remove(Object o) {
        for (int i = 0; i < size; i++) {
            if (o == null ? items[i] == null : o.equals(items[i])) {
                removeAt(i);
                return;
            }
        }
    }

    /**
     * Like get, an index outside the list is ignored.
     */
    public void removeAt(int i) {
        if (i < 0 || i >= size) {
            return;
        }
        int moved = size - i - 1;
        if (moved > 0) {
            System.arraycopy(items, i + 1, items, i, moved);
        }
        items[--size] = null;
    }

    public void clear() {
        for (int i = 0; i < size; i++) {
            items[i] = null;
        }
        size = 0;
    }

    public void trim() {
        if (items.length != size) {
            Object[] exact = new Object[size];
            System.arraycopy(items, 0, exact, 0, size);
            items = exact;
        }
    }
}
