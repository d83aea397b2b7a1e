// Stand-in for Minecraft's font: text is kept as text, so it holds nothing.
package net.minecraft.client.gui;

public class Font {
}
