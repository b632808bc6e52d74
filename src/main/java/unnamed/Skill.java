/*
 * Holds one skill's stats as read from a data stream, plus a seven-entry flag array and an
 * optional script. execute parses the script into Frames, starts the resolver with the owner's
 * level and stats, and hands the resolver's damage to the current target. addEffect and
 * removeEffects keep the skill's effects in step with its owner. canUse gates use on cooldown and
 * mp, and drawDetail renders an info panel with a scrolling description.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * A skill owned by a Character. Its script runs through one BattleResolver that every Skill
 * shares.
 */
public final class Skill extends BaseItem {
	private static final BattleResolver resolver = new BattleResolver();
	public short power, targetType = 4;
	public byte cooldown;
	public short cost;
	public byte buffLevel = 0;
	/**
	 * The indexes are 0 area effect, 1 repeating, 2 range, 3 damage type, 4 splash, 5 hit count, 6
	 * attack type. The array is created with defaults on the first setFlag, and the getters need
	 * it to exist, which read ensures.
	 */
	private byte[] flags = null;
	public Character owner;
	private ObjectList pendingEffects;
	public Hero target;
	private byte[] scriptData;

	public boolean executed;

	public final void setFlag(byte idx, short val) {
		if(this.flags == null)
			this.flags = new byte[] { 1, 0, 0, 1, -1, 1, 1 };
		// Values are narrowed to a byte, so anything outside -128..127 wraps.
		this.flags[idx] = (byte) val;
	}

	public final boolean isRepeating() {
		if(this.flags[1] != 0) return true;
		else return false;
	}

	public final boolean isAreaEffect() {
		if(this.flags[0] != 0) return true;
		else return false;
	}

	public final byte getRange() {
		return this.flags[2];
	}

	public final byte getCooldown() {
		return this.cooldown;
	}

	public final byte getDamageType() {
		return this.flags[3];
	}

	public final byte getSplash() {
		return this.flags[4];
	}

	public final byte getHitCount() {
		return this.flags[5];
	}

	public final byte getAttackType() {
		return this.flags[6];
	}

	public final void addEffect(Effect2 effect) {
		if(this.pendingEffects == null)
			this.pendingEffects = new ObjectList(2, 1);
		this.pendingEffects.add(effect);
		// The effect is applied to the owner as well, so owner must be set before this call.
		this.owner.addEffect(effect);
	}

	public final int execute() {
		try {
			// Returns -1 without touching the resolver when there is no script.
			if(this.scriptData == null || this.scriptData.length <= 0)
				return -1;

			ObjectList args = new ObjectList();
			// The skill with id 1 runs with no arguments. Every other skill gets the owner's level
			// and then the four named stats, in this order.
			if(this.id != 1) {
				args.add(new ScriptValue(this.owner.level));
				args.add(new ScriptValue(this.owner.getStat("liliang")));
				args.add(new ScriptValue(this.owner.getStat("zhili")));
				args.add(new ScriptValue(this.owner.getStat("tizhi")));
				args.add(new ScriptValue(this.owner.getStat("minjie")));
			}

			Vector frames = new Vector();
			DataInputStream stream = Util.openStream(this.scriptData);

			// The script layout is one ignored byte, a short frame count, then that many Frames.
			stream.readByte();
			short count = stream.readShort();
			for(int i = 0; i < count; i++) {
				Frame frame = new Frame();
				frame.read(stream);
				frames.addElement(frame);
			}

			resolver.start(this, args, frames);

			// Damage goes to the target only when one is set. target is cleared after each
			// successful run, so callers set it before each execute.
			if(this.target != null)
				this.target.damage = resolver.damage;

			this.target = null;

			this.executed = true;
		} catch(Exception exception) {
			// On failure the error is printed, executed is left unchanged, and whatever state the
			// resolver holds is returned.
			exception.printStackTrace();
		}
		return resolver.state;
	}

	public final void removeEffects() {
		if(this.pendingEffects != null)
			for(int i = 0; i < this.pendingEffects.size; i++)
				this.owner.removeEffect((Effect2) this.pendingEffects.get(i));
	}

	public final boolean canUse(Widget widget) {
		// Cooldown is checked before mp, so at most one message is shown.
		if(this.cooldown > 0) {
			GameData.showMessage(widget, new StringBuffer().append("\u51B7\u5374\u56DE\u5408\u672A\u5230\uFF01\u8FD8\u9700\u8981").append(this.cooldown).append("\u56DE\u5408").toString());
			return false;
		}

		if(this.owner.mp < this.cost) {
			GameData.showMessage(widget, "\u6D88\u8017\u503C\u4E0D\u8DB3\uFF01");
			return false;
		}

		return true;
	}

	public final void draw(Painter painter, int x, int y, int width) {
		if(this.buffLevel > 0) super.draw(painter, x, y, width, true);
		else super.draw(painter, x, y, width);
	}

	public final int drawDetail(Painter painter, int x, int y, int width, int height) {
		int startY = y;
		painter.drawText(this.name, x, y, 0, 0x00FFFFFF, 0);
		y += Util.lineHeight;

		if(this.buffLevel > 0) {
			iconRenderer.setFrame(18);
			iconRenderer.setPosition(x, y);
			iconRenderer.draw(painter);
			WindowUtil.drawTiled(painter, smallDigitImage, this.buffLevel, x + iconRenderer.getCurrentWidth() + 5, y + iconRenderer.getCurrentHeight(), 36);
			y += iconRenderer.getCurrentHeight() + 3;
		}

		if(this.isAreaEffect()) {
			iconRenderer.setFrame(19);

			int iconHeight = iconRenderer.getCurrentHeight();
			int iconWidth = iconRenderer.getCurrentWidth();

			if(this.getRange() > 0) {
				iconRenderer.setPosition(x, y);
				iconRenderer.draw(painter);
				WindowUtil.drawTiled(painter, smallDigitImage, this.getRange(), x + iconWidth + 5, y + iconHeight - 1, 36);
				y += iconHeight + 3;
			}

			if(this.cost > 0) {
				iconRenderer.setFrame(20);
				iconRenderer.setPosition(x, y);
				iconRenderer.draw(painter);
				WindowUtil.drawTiled(painter, smallDigitImage, this.cost, x + iconWidth + 5, y + iconHeight - 1, 36);
				y += iconHeight + 3;
			}

			iconRenderer.setFrame(21);
			iconRenderer.setPosition(x, y);
			iconRenderer.draw(painter);
			// Uses frame 47 when targetType is 4; otherwise 45 for a damage type above 1 and 46
			// for the rest.
			iconRenderer.setFrame(45 + (this.targetType == 4 ? 2 : (this.getDamageType() > 1 ? 0 : 1)));
			iconRenderer.setPosition(x + iconWidth + 5, y);
			iconRenderer.draw(painter);

			if(this.targetType != 4) {
				y += iconHeight + 3;
				iconRenderer.setFrame(22);
				iconRenderer.setPosition(x, y);
				iconRenderer.draw(painter);
				// Uses frame 49 for a hit count of 1 and 48 for any other count.
				iconRenderer.setFrame(45 + (this.getHitCount() == 1 ? 4 : 3));
				iconRenderer.setPosition(x + iconWidth + 5, y);
				iconRenderer.draw(painter);
			}

			y += iconHeight + 3;
		} else {
			iconRenderer.setFrame(16);
			iconRenderer.setPosition(x, y);
			iconRenderer.draw(painter);
			y += iconRenderer.getCurrentHeight() + 3;
		}

		int[] clip = { painter.getClipX(), painter.getClipY(), painter.getClipWidth(), painter.getClipHeight() };
		// Limits drawing to the area left below the icons, which drawWrapped also gets as its
		// maxHeight.
		painter.setClip(x, y, width, startY + height - y);

		int descHeight = painter.drawWrapped(this.description, x, y - scrollOffset, width, startY + height - y);
		painter.setClip(clip[0], clip[1], clip[2], clip[3]);

		frameCounter++;

		// Wrapping back to 20 rather than 0 avoids restarting the 20-call delay before scrolling.
		if(frameCounter == 0x7fffffff) frameCounter = 20;

		// scroll the description when it does not fit the remaining area
		if(descHeight > 0 && frameCounter >= 20) {
			// Moves the text 2 pixels per call. Once all of it has passed, the offset jumps to
			// minus the visible height so the text re-enters from the bottom: with 40 visible and
			// 60 of text, the offset runs 0, 2, ..., 60, then -40.
			scrollOffset += 2;
			if(scrollOffset >= descHeight) this.scrollOffset = (short) -(startY + height - y);
		} else this.scrollOffset = 0;

		return 0;
	}

	/**
	 * Fields must be read in exactly this order. Flags 6 and 1 come after the script bytes.
	 */
	public static final Skill read(DataInputStream stream) throws IOException {
		Skill skill = new Skill();

		skill.id = stream.readShort();
		skill.name = stream.readUTF();
		skill.iconId = stream.readShort();
		skill.type = stream.readByte();
		skill.setFlag((byte) 0, stream.readByte());
		skill.targetType = stream.readByte();
		skill.setFlag((byte) 2, stream.readByte());
		skill.cost = stream.readShort();
		skill.power = stream.readShort();
		skill.setFlag((byte) 3, stream.readByte());
		skill.setFlag((byte) 4, stream.readByte());
		skill.setFlag((byte) 5, stream.readByte());

		short len;
		if((len = stream.readShort()) > 0) {
			byte[] data = new byte[len];
			stream.read(data);
			skill.scriptData = data;
		}

		skill.setFlag((byte) 6, stream.readByte());
		skill.setFlag((byte) 1, stream.readByte());

		skill.description = new Font2(stream.readUTF());

		return skill;
	}

	public final Skill copy() {
		Skill skill = new Skill();

		super.copyTo(skill);

		// The flags, scriptData and description references are shared with the original rather
		// than duplicated, so a setFlag on the copy changes both.
		skill.flags = this.flags;
		skill.scriptData = this.scriptData;
		skill.power = this.power;
		skill.targetType = this.targetType;
		skill.cost = this.cost;
		skill.description = this.description;

		return skill;
	}
}
