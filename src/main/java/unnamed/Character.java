/*
 * Holds one character's level, experience, hit points and mana, along with its attribute list,
 * equipment slots, active effects and skills. readTemplate loads the definition, and it must run
 * before readState because readState and setLevel use the equipSlots and savedSkills arrays it
 * builds. setLevel is the hub: it unlocks saved skills the new level allows, recomputes the
 * experience threshold, tells every attribute the level and refills hp and mp. Item and effect
 * bonuses are applied by adjusting the shared attribute list, and removing them undoes the same
 * adjustments.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class Character {
	/**
	 * Filled by Registry.init. Lookups by id are a linear scan, and every stat not kept in a field
	 * below comes from here.
	 */
	private final ObjectList attributes;
	public short tileX;
	public short monsterId;
	public short facing;
	public short spriteId;
	public byte nameFrame;
	public byte weaponType;
	public byte armorType;
	/**
	 * Experience threshold for the current level. setLevel recomputes it, and getStat("exp")
	 * returns it.
	 */
	private int expToNext;
	public int exp;
	public byte level;
	public int hp;
	public int mp;
	/**
	 * Built by readTemplate for non-drop layouts. The extra slots come after the streamed ones,
	 * and unequipAll and unequipItem address indices 6 and up.
	 */
	public InventorySlot[] equipSlots;
	public byte type;
	private final ObjectList effectList;
	private final ObjectList skillList;
	/**
	 * Each row is {skill id, required level, unlocked flag}. The flag stays 0 until setLevel adds
	 * the skill, and after that it is 1, so a skill is never added twice.
	 */
	private short[][] savedSkills;
	public short[][] dropTable;
	public byte stance;
	public byte race;
	public byte sex;
	public byte job;
	public byte camp;
	public byte rank;
	public byte faceId;

	/**
	 * armorType starts at -1 and level at 1 until a template or saved state overrides them.
	 */
	public Character() {
		this.effectList = new ObjectList();
		this.skillList = new ObjectList();
		this.armorType = -1;
		this.level = 1;
		this.attributes = new ObjectList();
		Registry.init(this.attributes);
	}

	/**
	 * Level and exp are read first, and setLevel then unlocks skills and sets the threshold. Each
	 * slot is preceded by a presence flag. The closing refill matters because the refill inside
	 * setLevel ran before the item bonuses raised max hp.
	 */
	public final void readState(DataInputStream stream) throws IOException {
		this.level = stream.readByte();
		this.exp = stream.readInt();
		this.setLevel(this.level);

		for (int i = 0; i < this.equipSlots.length; i++) {
			if (stream.readBoolean()) {
				Item item = Item.read(stream);
				this.equipSlots[i].item = item;
				this.applyItemBonuses(item);
			}
		}

		this.refill();
	}

	/**
	 * Writes the same layout readState reads back. Hp and mp are not saved, because readState
	 * restores them to their refill values.
	 */
	public final void writeState(DataOutputStream stream) throws IOException {
		stream.writeByte(this.level);
		stream.writeInt(this.exp);

		for (int i = 0; i < this.equipSlots.length; i++) {
			if (this.equipSlots[i].item != null) {
				stream.writeBoolean(true);
				Item.write(this.equipSlots[i].item, stream);
			} else {
				stream.writeBoolean(false);
			}
		}

	}

	/**
	 * The first byte picks the field layout, 0 to 2. The type field is read a few bytes later.
	 */
	public final void readTemplate(DataInputStream stream) throws IOException {
		byte layout = stream.readByte();
		this.nameFrame = stream.readByte();
		switch (layout) {
			case 0:
				facing = stream.readShort();
				spriteId = stream.readShort();
				weaponType = stream.readByte();
				armorType = stream.readByte();
				break;
			case 1:
				spriteId = stream.readShort();
				weaponType = stream.readByte();
				armorType = stream.readByte();
				break;
			case 2:
				spriteId = stream.readShort();
				monsterId = stream.readShort();
				break;
		}

		this.type = stream.readByte();
		byte attrCount;
		// Each entry is an id byte, an int value and a growth byte. The matching attribute is
		// reset before the new value is set.
		if ((attrCount = stream.readByte()) > 0) {
			for (int i = 0; i < attrCount; i++) {
				Attribute attr = this.findAttribute(stream.readByte());
				attr.reset();
				attr.setValue(stream.readInt());
				attr.growth = stream.readByte();
			}
		}

		byte count;
		if ((count = stream.readByte()) > 0) {
			// In layout 2 the count gives drop table rows. Types 0 and 4 carry three shorts, and
			// other types carry two.
			if (layout == 2) {
				dropTable = new short[count][];
				for (int i = 0; i < count; i++) {
					byte rowType;
					switch (rowType = stream.readByte()) {
						case 0:
						case 4:
							dropTable[i] = new short[4];
							dropTable[i][0] = rowType;
							dropTable[i][1] = stream.readShort();
							dropTable[i][2] = stream.readShort();
							dropTable[i][3] = stream.readShort();
							break;
						default:
							dropTable[i] = new short[3];
							dropTable[i][0] = rowType;
							dropTable[i][1] = stream.readShort();
							dropTable[i][2] = stream.readShort();
					}
				}
			} else {
				// Each streamed slot is a group short and a slot byte. With a count of 6 the array
				// holds 9, and the three group-2 slots land at indices 6 to 8, which unequipAll
				// clears.
				equipSlots = new InventorySlot[count + 3];
				for (int i = 0; i < count; i++) {
					equipSlots[i] = new CharacterSlot(this, stream.readShort(), stream.readByte());
				}

				equipSlots[count] = new CharacterSlot(this, 2, 6);
				equipSlots[count + 1] = new CharacterSlot(this, 2, 6);
				equipSlots[count + 2] = new CharacterSlot(this, 2, 6);
			}
		}

		// Each row is a skill id short and a required-level byte, with the unlocked flag starting
		// at 0.
		byte savedCount = stream.readByte();
		this.savedSkills = new short[savedCount][];
		if (savedCount > 0) {
			for (int i = 0; i < savedCount; i++) {
				this.savedSkills[i] = new short[] {
						stream.readShort(),
						stream.readByte(),
						0 };
			}
		}

		// Unlocks any skills the template level already allows and sets the first threshold.
		this.setLevel(this.level);
	}

	/**
	 * Returns a new list of the effects whose type matches, and leaves the stored list unchanged.
	 */
	public final ObjectList findEffects(byte type) {
		int size = this.effectList.size;
		ObjectList result = new ObjectList(3, 1);

		for (int i = 0; i < size; i++) {
			Effect2 e;
			if ((e = (Effect2) this.effectList.get(i)).type == type) {
				result.add(e);
			}
		}

		return result;
	}

	/**
	 * The owner is set before phase 1 runs, so the effect applies against this character.
	 */
	public final void addEffect(Effect2 effect) {
		effect.ownerStats = this;
		effect.applyPhase((byte) 1);
		this.effectList.add(effect);
	}

	public final void removeEffect(Effect2 effect) {
		this.removeEffectFrom(effect, null);
	}

	/**
	 * Binds the effect to the caster, or to this character when the caster is null, so that undo
	 * reverses it against the right target. The owner is cleared afterwards.
	 */
	public final void removeEffectFrom(Effect2 effect, Hero caster) {
		if (caster != null) {
			effect.setOwner(caster);
		} else {
			effect.ownerStats = this;
		}

		effect.undo();
		this.effectList.remove(effect);
		effect.setOwner(null);
	}

	/**
	 * Every stored effect is re-owned to the target before its phase runs.
	 */
	public final void applyEffects(byte phase, Hero target) {
		int size = this.effectList.size;

		for (int i = 0; i < size; i++) {
			Effect2 e = (Effect2) this.effectList.get(i);
			e.setOwner(target);
			e.applyPhase(phase);
		}

	}

	/**
	 * Five names map to fields. "exp" gives the threshold, and "cexp" gives the current
	 * experience. Any other name is resolved through the registry id to an attribute.
	 */
	public final int getStat(String name) {
		if ("level".equals(name)) {
			return this.level;
		} else if ("chp".equals(name)) {
			return this.hp;
		} else if ("cmp".equals(name)) {
			return this.mp;
		} else if ("cexp".equals(name)) {
			return this.exp;
		} else if ("exp".equals(name)) {
			return this.expToNext;
		} else {
			return getAttribute(name).getValue();
		}
	}

	public final int getStatById(int id) {
		return getStat(Registry.nameOf(id));
	}

	/**
	 * The five field names update their fields first, and every name then also adds the value to
	 * the attribute looked up by that name. "cexp" counts as gained experience, with level-ups.
	 */
	public final void setStat(String name, int value) {
		if ("level".equals(name)) {
			this.level = (byte) value;
		} else if ("chp".equals(name)) {
			this.setHp(value);
		} else if ("cmp".equals(name)) {
			this.setMp(value);
		} else if ("cexp".equals(name)) {
			gainExpWithLevelUp(value);
		}

		getAttribute(name).addValue(value);
	}

	public final Attribute getAttribute(String key) {
		return this.findAttribute(Registry.idOf(key));
	}

	/**
	 * Returns the first attribute with a matching id, or null when there is none.
	 */
	public final Attribute findAttribute(int id) {
		for (int i = 0; i < this.attributes.size; i++) {
			Attribute attr;
			if ((attr = (Attribute) this.attributes.get(i)).id == id) {
				return attr;
			}
		}

		return null;
	}

	public final int getExpToNext() {
		return this.getStat("exp");
	}

	public final int getMissRate() {
		return this.getStat("miss");
	}

	public final int getEvasion() {
		return this.getStat("huomian");
	}

	public final void addHp(int delta) {
		this.hp += delta;
		this.setHp(this.hp);
	}

	/**
	 * Clamps to the range 0 to max hp. With a max of 120, a value of 150 becomes 120 and -5
	 * becomes 0.
	 */
	public final void setHp(int value) {
		this.hp = value;
		if (this.hp >= this.getMaxHp()) {
			this.hp = this.getMaxHp();
		} else if (this.hp <= 0) {
			this.hp = 0;
		}
	}

	/**
	 * Type -1 forces mp to 0. Types 0 and 2 cap it at 100 with no lower bound, and type 1 caps it
	 * at the mp attribute. Any other type leaves mp unchanged.
	 */
	public final void setMp(int value) {
		switch (type) {
			case -1:
				this.mp = 0;
				break;
			case 0:
			case 2:
				this.mp = value;
				if (this.mp > 100) {
					this.mp = 100;
				}
				break;
			case 1:
				this.mp = value;
				if (this.mp >= this.getMaxMp()) {
					this.mp = this.getMaxMp();
				}
				break;
		}

	}

	/**
	 * Gives the same caps setMp applies, returning 100 for every type except 1.
	 */
	public final int getMaxMpLimit() {
		switch (type) {
			case 1:
				return this.getMaxMp();
			default:
				return 100;
		}
	}

	public final void addMp(int amount) {
		this.mp += amount;
		this.setMp(this.mp);
	}

	/**
	 * Hp always goes to max. Mp starts at 20 for type 0, full for type 1 and 50 for type 2, and
	 * other types keep their current mp.
	 */
	public final void refill() {
		this.hp = this.getMaxHp();
		switch (type) {
			case 0:
				this.setMp(20);
				break;
			case 1:
				this.setMp(this.getMaxMp());
				break;
			case 2:
				this.setMp(50);
				break;
		}
	}

	public final int getMaxHp() {
		return this.getStat("hp");
	}

	private final int getMaxMp() {
		return this.getStat("mp");
	}

	public final void setLevel(int lv) {
		this.level = (byte) lv;

		for (int i = 0; i < this.savedSkills.length; i++) {
			// A row unlocks once its required level is reached and while its flag is still 0.
			if (this.savedSkills[i][1] <= lv && this.savedSkills[i][2] == 0) {
				this.addSkill(GameData.getSkill(this.savedSkills[i][0]));
				this.savedSkills[i][2] = 1;
			}
		}

		this.expToNext = this.expForLevel(lv);
		this.notifyLevel(lv);
		this.refill();
	}

	private final void notifyLevel(int level) {
		for (int i = 0; i < this.attributes.size; i++) {
			((Attribute) this.attributes.get(i)).notifyLevel(level);
		}

	}

	/**
	 * Returns how many thresholds were crossed. Suppose exptimefactor were 10 and exprefactor 0,
	 * at level 1: gaining 55 goes 55 to 45 at level 2 (threshold 40), then 45 to 5 at level 3
	 * (threshold 90), and returns 2. At max level, exp is pinned to the threshold.
	 */
	public final int gainExp(int amount, boolean levelUp) {
		this.exp += amount;
		int count = 0;
		if (levelUp) {
			while (this.exp >= this.getExpToNext()) {
				this.exp -= this.getExpToNext();
				count++;
				if (this.level < GameConfig.getInt("maxlevel")) {
					this.setLevel(this.level + 1);
				} else {
					this.exp = this.getExpToNext();
					return count;
				}
			}
		}

		return count;
	}

	public final int gainExpWithLevelUp(int amount) {
		return this.gainExp(amount, true);
	}

	public final int getSpeed() {
		return this.getStat("sudu");
	}

	/**
	 * Threshold is Util.pow(lv, 2) scaled by exptimefactor, plus exprefactor.
	 */
	private static final int expForLevel(int lv) {
		return Util.pow(lv, 2) * GameConfig.getInt("exptimefactor") + GameConfig.getInt("exprefactor");
	}

	/**
	 * Only slots 6 to 8 lose their bonuses. Afterwards savedSkills and equipSlots are null, so
	 * readTemplate has to run again before setLevel, readState or loadSkills.
	 */
	public final void unequipAll() {
		removeItemBonuses(equipSlots[6].item);
		removeItemBonuses(equipSlots[7].item);
		removeItemBonuses(equipSlots[8].item);

		for (int i = 0; i < skillList.size; i++) {
			((Skill) skillList.get(i)).removeEffects();
		}

		skillList.clear();
		savedSkills = null;
		equipSlots = null;
		System.gc();
	}

	/**
	 * Skills that are not area effects execute immediately. Every skill is stored.
	 */
	public final void addSkill(Skill newSkill) {
		newSkill.owner = this;

		if (!newSkill.isAreaEffect()) {
			newSkill.execute();
		}

		skillList.add(newSkill);
	}

	/**
	 * Returns only the stored skills whose isAreaEffect is true.
	 */
	public final ObjectList getLearnedSkills() {
		ObjectList result = new ObjectList();

		for (int i = 0; i < skillList.size; i++) {
			Skill s;
			if ((s = (Skill) skillList.get(i)).isAreaEffect()) {
				result.add(s);
			}
		}

		return result;
	}

	/**
	 * Builds a fresh skill for each saved row. buffLevel is 0 once unlocked, and otherwise it is
	 * the required level.
	 */
	public final Skill[] loadSkills() {
		Skill[] result = new Skill[savedSkills.length];

		for (int i = 0; i < savedSkills.length; i++) {
			Skill s = GameData.getSkill(savedSkills[i][0]);

			if (savedSkills[i][2] == 1)
				s.buffLevel = 0;
			else
				s.buffLevel = (byte) savedSkills[i][1];

			result[i] = s;
		}

		return result;
	}

	/**
	 * Returns the equipped items that have a linked skill. A null slot array yields an empty list.
	 */
	public final ObjectList getActiveItems() {
		int slotCount = this.equipSlots != null ? this.equipSlots.length : 0;
		ObjectList result = new ObjectList();

		for (int i = 0; i < slotCount; i++) {
			Item item;
			if ((item = this.equipSlots[i].item) != null && item.linkedSkill != null) {
				result.add(item);
			}
		}

		result.trim();
		return result;
	}

	/**
	 * Clears the first matching slot from index 6 on, leaving attribute bonuses untouched.
	 */
	public final void unequipItem(Item item) {
		for (int i = 6; i < this.equipSlots.length; i++) {
			Item slotItem;
			if ((slotItem = this.equipSlots[i].item) != null && slotItem.equals(item)) {
				this.equipSlots[i].item = null;
				return;
			}
		}
	}

	/**
	 * Subtracts exactly the values applyItemBonuses added, each decoded from the same bonus entry.
	 */
	private final void removeItemBonuses(Item item) {
		if (item == null)
			return;

		item.unapply();

		if (item.bonuses != null) {
			for (int i = 0; i < item.bonuses.length; i++) {
				this.findAttribute(Item.attrId(item.bonuses[i])).adjust(-Item.attrValue(item.bonuses[i]));
			}
		}

	}

	private final void applyItemBonuses(Item item) {
		if (item == null)
			return;

		item.apply(this);
		if (item.bonuses != null) {
			for (int i = 0; i < item.bonuses.length; i++) {
				this.findAttribute(Item.attrId(item.bonuses[i])).adjust(Item.attrValue(item.bonuses[i]));
			}
		}

	}

	/**
	 * Static bridges that CharacterSlot uses to reach the private bonus methods.
	 */
	public static final void applyItem(Character stats, Item item) {
		stats.applyItemBonuses(item);
	}

	public static final void removeItem(Character stats, Item item) {
		stats.removeItemBonuses(item);
	}
}
