package unnamed;

public final class ScaledSprite extends Attribute {

    private int offsetX;
    private int offsetY;
    public int scale;
    private Anchor anchor;

    public ScaledSprite(Anchor anchor) {
        this.anchor = anchor;
        anchor.attach(this);
    }

    public ScaledSprite() {
    }
  

    /**
     * Offsets are cached as anchor coordinates times scale: anchor x 3 at scale 2 gives 6. Call
     * again after either changes.
     */
    public final void updateOffset() {
        offsetX = anchor.getX() * scale;
        offsetY = anchor.getY() * scale;
    }

    public final int getX() {
        return super.getX() + offsetX;
    }

    public final int getY() {
        return offsetY + super.getY();
    }
}
