// Stand-in for Minecraft's question screen.
package net.minecraft.client.gui.screens;

import it.unimi.dsi.fastutil.booleans.BooleanConsumer;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.layouts.LinearLayout;
import net.minecraft.network.chat.Component;

public abstract class ConfirmScreen extends Screen {
	protected BooleanConsumer callback;
	protected LinearLayout layout;
	private final Component message;

	protected ConfirmScreen(BooleanConsumer callback, Component title, Component message) {
		super(title);
		this.callback = callback;
		this.message = message;
	}

	@Override
	protected void init() {
		layout = new LinearLayout();
		addButtons(layout);
		layout.forEach(this::addRenderableWidget);
	}

	protected abstract void addButtons(LinearLayout layout);

	@Override
	public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		graphics.centeredText(font, message, width / 2, 70, 0xFFFFFF);
	}
}
