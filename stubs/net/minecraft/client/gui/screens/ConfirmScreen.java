// Stand-in for Minecraft's question screen; it draws no message.
package net.minecraft.client.gui.screens;

import it.unimi.dsi.fastutil.booleans.BooleanConsumer;

import net.minecraft.client.gui.layouts.LinearLayout;
import net.minecraft.network.chat.Component;

public abstract class ConfirmScreen extends Screen {
	protected BooleanConsumer callback;
	protected LinearLayout layout;

	protected ConfirmScreen(BooleanConsumer callback, Component title, Component message) {
		super(title);
		// The message is dropped, unlike Minecraft's screen, which keeps and draws it.
		this.callback = callback;
	}

	@Override
	protected void init() {
		layout = new LinearLayout();
		addButtons(layout);
		layout.forEach(this::addRenderableWidget);
	}

	protected abstract void addButtons(LinearLayout layout);
}
