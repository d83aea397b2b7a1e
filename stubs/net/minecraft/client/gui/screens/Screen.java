// Stand-in for Minecraft's screen, which the console and tests read as text.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public abstract class Screen {
	protected final Component title;
	protected final Font font = new Font();
	protected Minecraft minecraft;
	protected int width;
	protected int height;
	private final List<Button> children = new ArrayList<>();

	protected Screen(Component title) {
		this.title = title;
	}

	public final void init(Minecraft minecraft, int width, int height) {
		this.minecraft = minecraft;
		this.width = width;
		this.height = height;
		rebuildWidgets();
	}

	protected void init() {
	}

	protected void rebuildWidgets() {
		children.clear();
		init();
	}

	protected <T extends Button> T addRenderableWidget(T widget) {
		children.add(widget);
		return widget;
	}

	public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
	}

	public void onClose() {
		minecraft.setScreen(null);
	}

	/**
	 * Not part of Minecraft's screen: presses the first button whose label equals the text, with
	 * no mouse position involved, and returns false when none matches.
	 */
	public boolean press(String label) {
		for (Button button : children) {
			if (button.message.text.equals(label)) {
				button.onPress();
				return true;
			}
		}
		return false;
	}

	// The title, the text drawn, then the buttons, "-" marking an inactive one.
	@Override
	public String toString() {
		GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
		extractRenderState(graphics, 0, 0, 0);
		graphics.lines.add(0, "== " + title.text + " ==");
		graphics.lines.add(children.stream().map(button -> (button.active ? "" : "-") + button.message.text).toList().toString());
		return String.join("\n", graphics.lines);
	}
}
