package unnamed;

import java.io.IOException;

/**
 * The character templates of /res/script/role.dat.
 */
public final class ActorPool extends BossLookup {

    public ActorPool() {
        load(Util.resource((byte) 5, "role", (byte) 2));
    }

    /** A new character from template id, at level 1. */
    public final Character create(int id) {
        Character character = new Character();
        try {
            character.readTemplate(openStream(id));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return character;
    }

    public final void setSkin(Character character, int spriteId) {
        character.spriteId = (short) spriteId;
    }
}
