// Stand-in for Minecraft's drawing context: keeps each text drawn.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

public class GuiGraphicsExtractor {
	public final List<String> lines = new ArrayList<>();

	public void centeredText(Font font, Component text, int x, int y, int color) {
		lines.add(text.text);
	}
}
