/*
 * Keeps a roster of battle actors and up to three active slots, holding each actor's inUse flag in
 * step with whether it occupies a slot. The stream form is a count byte, the roster ids, then
 * three slot ids with 0 for empty. read resolves those ids through the current scene. The active
 * characters, taken from the slots or from the player depending on party mode, drive experience
 * sharing and level averaging.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class EquipmentSlots {
	private final ObjectList equipList = new ObjectList(3, 1);
	/**
	 * Fixed at three entries, where null marks an empty slot.
	 */
	private final BattleActor[] equipped = new BattleActor[3];

	public final void write(DataOutputStream stream) throws IOException {
		stream.writeByte(equipList.size);
		for (int i = 0; i < equipList.size; i++) {
			stream.writeShort(((BattleActor) equipList.get(i)).id);
		}

		for (int i = 0; i < equipped.length; i++) {
			if (equipped[i] != null)
				stream.writeShort(equipped[i].id);
			else
				stream.writeShort(0);
		}
	}

	/**
	 * Appends to the existing roster. Slot ids of 0 or less leave that slot as it is.
	 */
	public final void read(DataInputStream stream) throws IOException {
		byte count = stream.readByte();

		for (int i = 0; i < count; i++) {
			equipList.add(GameCanvas.scene.findActor(stream.readShort()));
		}

		for (int i = 0; i < equipped.length; i++) {
			short id = stream.readShort();
			if (id > 0) {
				BattleActor actor = GameCanvas.scene.findActor(id);
				actor.inUse = true;
				equipped[i] = actor;
			}
		}
	}

	/**
	 * An actor whose id is already on the roster is ignored.
	 */
	public final void add(BattleActor actor) {
		if (indexOfId(actor.id) != -1)
			return;

		equipList.add(actor);
		// An actor is only placed while fewer than three slots are filled, into the first empty
		// slot.
		if (getActiveCharacters().length < 3) {
			equip(actor);
		}
	}

	/**
	 * Drops the actor from the roster and frees its slot if it held one.
	 */
	public final void remove(BattleActor actor) {
		int index = indexOfId(actor.id);
		if (index != -1) {
			equipList.removeAt(index);
			int i = indexOfEquipped(actor);
			if (i != -1) {
				equipped[i].inUse = false;
				equipped[i] = null;
			}
		}
	}

	/**
	 * Empties the slots but keeps the roster.
	 */
	public final void clear() {
		for (int i = 0; i < equipped.length; i++) {
			if (equipped[i] != null) {
				equipped[i].inUse = false;
				equipped[i] = null;
			}
		}
	}

	public final ObjectList getAvailable() {
		ObjectList list = new ObjectList(3, 1);

		for (int i = 0; i < equipList.size; i++) {
			BattleActor actor = (BattleActor) equipList.get(i);
			if (!actor.inUse) {
				list.add(actor);
			}
		}

		return list;
	}

	private final int indexOfId(int id) {
		for (int i = 0; i < equipList.size; i++) {
			BattleActor actor = (BattleActor) equipList.get(i);
			if (actor.id == id)
				return i;
		}
		return -1;
	}

	private final boolean containsId(int id) {
		for (int i = 0; i < equipped.length; i++) {
			if (equipped[i] != null && equipped[i].id == id) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Only roster members that are not yet equipped are placed, into the first free slot. When all
	 * three are full nothing changes.
	 */
	public final void equip(BattleActor actor) {
		if (indexOfId(actor.id) == -1)
			return;

		if (containsId(actor.id))
			return;

		for (int i = 0; i < equipped.length; i++) {
			if (equipped[i] == null) {
				equipped[i] = actor;
				actor.inUse = true;
				return;
			}
		}
	}

	public final void unequip(BattleActor actor) {
		for (int i = 0; i < equipped.length; i++) {
			if (equipped[i] != null && equipped[i].id == actor.id) {
				equipped[i].inUse = false;
				equipped[i] = null;
				return;
			}
		}
	}

	/**
	 * Skips the roster check. The previous occupant is freed before the new one is marked in use.
	 */
	public final void setAt(int slot, BattleActor actor) {
		if (equipped[slot] != null)
			equipped[slot].inUse = false;

		if (actor != null)
			actor.inUse = true;

		equipped[slot] = actor;
	}

	private final int indexOfEquipped(BattleActor actor) {
		for (int i = 0; i < equipped.length; i++) {
			if (equipped[i] != null && equipped[i].equals(actor))
				return i;
		}
		return -1;
	}

	/**
	 * Integer division drops the remainder: 100 split among 3 gives 33 each.
	 */
	public final void shareExp(int total, boolean levelUp) {
		Character[] characters = getActiveCharacters();
		int base = total / characters.length;

		for (int i = 0; i < characters.length; i++) {
			characters[i].gainExp(base, levelUp);
		}
	}

	/**
	 * Party mode 1 uses only the player's actor, and every other mode uses the slots.
	 */
	public final BattleActor[] getActiveSlots() {
		switch (GameConfig.partyMode) {
			case 1:
				return new BattleActor[] {
						GameData.player };
			case 0:
			case 2:
				return equipped;
		}
		return equipped;
	}

	/**
	 * Truncated average of levels: 5, 6 and 8 give 19 / 3 = 6.
	 */
	public final int getAverageValue() {
		Character[] characters = getActiveCharacters();
		int sum = 0;

		for (int i = 0; i < characters.length; i++) {
			sum += characters[i].level;
		}

		return sum / characters.length;
	}

	/**
	 * Empty slots are skipped, so the array holds 0 to 3 characters.
	 */
	public final Character[] getActiveCharacters() {
		ObjectList list = new ObjectList(3, 1);
		BattleActor[] actors = getActiveSlots();

		for (int i = 0; i < actors.length; i++) {
			if (actors[i] != null)
				list.add(actors[i].player);
		}

		Character[] result = new Character[list.size];
		for (int i = 0; i < result.length; i++) {
			result[i] = (Character) list.get(i);
		}

		return result;
	}

	/**
	 * Empties the roster and the slots without clearing any actor's inUse flag.
	 */
	public final void reset() {
		equipList.clear();
		for (int i = 0; i < equipped.length; i++) {
			equipped[i] = null;
		}
	}
}
