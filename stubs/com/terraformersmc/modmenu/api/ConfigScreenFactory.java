// Stand-in for Mod Menu's config screen factory: a mod's config screen over the screen it came from.
package com.terraformersmc.modmenu.api;

import net.minecraft.client.gui.screens.Screen;

public interface ConfigScreenFactory<S extends Screen> {
	S create(Screen parent);
}
