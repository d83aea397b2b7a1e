// Stand-in for Minecraft's screen.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public abstract class Screen {
	public final Component title;
	public final List<Button> children = new ArrayList<>();
	protected final Font font = new Font();
	protected Minecraft minecraft;
	protected int width;
	protected int height;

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
}
