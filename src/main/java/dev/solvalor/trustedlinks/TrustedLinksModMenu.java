/*
 * Gives Mod Menu a factory that opens the trusted-links screen, with the current screen as its
 * parent.
 */
package dev.solvalor.trustedlinks;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

public final class TrustedLinksModMenu implements ModMenuApi {
	@Override
	public ConfigScreenFactory<?> getModConfigScreenFactory() {
		return TrustedLinksConfigScreen::new;
	}
}
