package unnamed;

/**
 * A script array with one or more dimensions, stored row-major in one flat array.
 */
public final class ArrayValue {
    public final int[] dims;
    private final Object[] cells;

    public ArrayValue(int[] dims) {
        this.dims = dims;
        int total = 1;
        for (int i = 0; i < dims.length; i++) {
            total *= dims[i];
        }
        this.cells = new Object[total];
    }

    /**
     * idx needs one index per dimension, each within its dimension; otherwise this throws.
     */
    public final void set(int[] idx, Object v) {
        if (idx.length != dims.length) {
            throw new ArrayIndexOutOfBoundsException(idx.length);
        }
        int offset = 0;
        for (int i = 0; i < dims.length; i++) {
            if (idx[i] < 0 || idx[i] >= dims[i]) {
                throw new ArrayIndexOutOfBoundsException(idx[i]);
            }
            offset = offset * dims[i] + idx[i];
        }
        cells[offset] = v;
    }
}
