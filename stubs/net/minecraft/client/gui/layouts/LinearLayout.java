// Stand-in for Minecraft's linear layout.
package net.minecraft.client.gui.layouts;

import java.util.ArrayList;

import net.minecraft.client.gui.components.Button;

public class LinearLayout extends ArrayList<Button> {
	/**
	 * Only collects buttons; Minecraft's layout also positions them.
	 */
	public void addChild(Button child) {
		add(child);
	}
}
