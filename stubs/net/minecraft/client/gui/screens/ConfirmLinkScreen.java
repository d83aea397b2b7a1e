// Stand-in for Minecraft's link confirmation screen.
package net.minecraft.client.gui.screens;

import it.unimi.dsi.fastutil.booleans.BooleanConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.layouts.LinearLayout;
import net.minecraft.network.chat.Component;

public class ConfirmLinkScreen extends ConfirmScreen {
	private final String url;

	public ConfirmLinkScreen(BooleanConsumer callback, String url, boolean trusted) {
		super(callback, Component.literal((trusted ? "Open " : "Open untrusted ") + url + "?"), Component.literal(url));
		this.url = url;
	}

	// A clicked link: asks, then opens it or not and goes back.
	public static void confirmLinkNow(Screen lastScreen, String url) {
		Minecraft minecraft = Minecraft.getInstance();
		minecraft.setScreen(new ConfirmLinkScreen(open -> {
			// Prints instead of opening, where Minecraft hands the link to the platform to open.
			System.out.println((open ? "Opened " : "Did not open ") + url);
			minecraft.setScreen(lastScreen);
		}, url, true));
	}

	@Override
	protected void addButtons(LinearLayout layout) {
		layout.addChild(Button.builder(Component.literal("Open"), button -> callback.accept(true)).build());
		layout.addChild(Button.builder(Component.literal("Cancel"), button -> callback.accept(false)).build());
	}
}
