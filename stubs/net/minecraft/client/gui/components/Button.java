// Stand-in for Minecraft's button, which is its own builder.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

public class Button {
	public final Component message;
	public boolean active = true;
	private final OnPress onPress;

	private Button(Component message, OnPress onPress) {
		this.message = message;
		this.onPress = onPress;
	}

	public static Button builder(Component message, OnPress onPress) {
		return new Button(message, onPress);
	}

	/**
	 * Position and size are ignored here, unlike Minecraft, where they set the button's bounds.
	 */
	public Button bounds(int x, int y, int width, int height) {
		return this;
	}

	public Button width(int width) {
		return this;
	}

	public Button build() {
		return this;
	}

	public void onPress() {
		if (active) {
			onPress.onPress(this);
		}
	}

	public interface OnPress {
		void onPress(Button button);
	}
}
