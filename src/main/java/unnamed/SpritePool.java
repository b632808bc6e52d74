package unnamed;

import java.util.Hashtable;

/**
 * Sprites by id, each read once and handed out as copies: walkers (walk<id>), battle poses
 * (role<id>) and spell effects (eff<id>).
 */
public final class SpritePool {
    private final Hashtable templates = new Hashtable();

    private final FrameAnimation copy(String name) {
        FrameAnimation template = (FrameAnimation) templates.get(name);
        if (template == null) {
            template = new FrameAnimation(Util.resource((byte) 1, name, (byte) 1), Util.resource((byte) 1, name, (byte) 0));
            templates.put(name, template);
        }
        return new FrameAnimation(template);
    }

    /** A field walker. */
    public final FrameAnimation createCell(int id) {
        return copy("walk" + id);
    }

    /** A character in its battle poses, standing. */
    public final FrameAnimation getSprite(int id) {
        return copy("role" + id);
    }

    public final FrameAnimation createFrame(int id) {
        return copy("role" + id);
    }

    /** A spell effect; one with a speed flies to its target. */
    public final SpellEffect createController(int id) {
        SpellEffect effect = new SpellEffect();
        FrameAnimation cell = copy("eff" + id);
        effect.bindSprite(cell);
        effect.state = 1;
        if (cell.speed > 0)
            effect.setTracking(true);
        return effect;
    }

    public final void clear() {
        templates.clear();
    }
}
