/*
 * Builds a MenuEntry from this definition. Kind 0 copies the animation and sets its action from
 * param without reading the stream. Kind 1 sets the icon and reads one anchor byte.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class EntryDef {
	public short code;
	public byte kind;
	public FrameAnimation data;
	public Image icon;
	public byte param;

	public final MenuEntry read(DataInputStream stream) throws IOException {
		MenuEntry entry = new MenuEntry();

		switch (kind) {
			case 0:
				FrameAnimation anim = new FrameAnimation(data);
				anim.setAction(param);
				entry.animation = anim;
				break;
			case 1:
				entry.setIcon(icon);
				entry.anchor = stream.readByte();
				break;
		}

		return entry;
	}
}
