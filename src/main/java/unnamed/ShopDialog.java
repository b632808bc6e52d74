package unnamed;

/**
 * The shop the left soft key opens on the field: shop 1.
 */
public final class ShopDialog extends Request {
    public ShopDialog() {
        super(1);
    }
}
