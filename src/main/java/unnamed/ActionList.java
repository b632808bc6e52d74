/*
 * Reads one stage's action list from a stream. The fields come in this order: stage id, a short
 * that is skipped when "saveScript" is enabled, a repeat count, then a short-counted run of
 * Frames.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Vector;

public final class ActionList {
	public int stageId;
	public final Vector actions = new Vector();
	public int repeatCount;

	public final void read(DataInputStream stream) {
		try {
			this.stageId = stream.readShort();
			if(GameConfig.isEnabled("saveScript")) stream.readShort();
			this.repeatCount = stream.readByte();
			short len = stream.readShort();
			for(int i = 0; i < len; i++) {
				Frame frame = new Frame();
				frame.read(stream);
				this.actions.addElement(frame);
			}
		} catch(Exception exception) { exception.printStackTrace(); }
	}
}
