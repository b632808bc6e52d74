package unnamed;

/**
 * Effects drawn each frame; an effect is dropped once it reports done. Battle threads add to it
 * while the frame draws it, so both are synchronized.
 */
public final class EffectList extends ObjectList {
    public boolean visible = true;

    public final synchronized void add(Object effect) {
        super.add(effect);
    }

    public final synchronized void draw(Painter g) {
        if (!visible)
            return;
        for (int i = 0; i < size; i++) {
            Effect effect = (Effect) get(i);
            effect.draw(g);
            if (effect.isDone())
                removeAt(i--);
        }
    }
}
