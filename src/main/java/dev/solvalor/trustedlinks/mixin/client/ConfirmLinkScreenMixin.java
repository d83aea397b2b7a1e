/*
 * Runs at the end of the vanilla link confirmation screen's button setup. A trusted URI is
 * confirmed at once through the screen's callback, skipping the prompt. A URI whose host could be
 * trusted gets an extra button that saves the host and then confirms. A URL that fails to parse,
 * or any other URI, leaves the screen as it was.
 */
package dev.solvalor.trustedlinks.mixin.client;

import dev.solvalor.trustedlinks.TrustedLinksClient;

import it.unimi.dsi.fastutil.booleans.BooleanConsumer;

import java.net.URI;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.layouts.LinearLayout;
import net.minecraft.client.gui.screens.ConfirmLinkScreen;
import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ConfirmLinkScreen.class)
abstract class ConfirmLinkScreenMixin extends ConfirmScreen {
	@Shadow
	@Final
	private String url;

	/**
	 * Mixin never runs this constructor; it exists only so the class compiles as a ConfirmScreen
	 * subclass.
	 */
	private ConfirmLinkScreenMixin(BooleanConsumer callback, Component title, Component message) {
		super(callback, title, message);
	}

	@Inject(method = "addButtons", at = @At("TAIL"))
	private void trustedlinks$addTrustHostnameButton(LinearLayout buttonLayout, CallbackInfo ci) {
		URI uri;
		try {
			// URI.create throws IllegalArgumentException for a malformed string, which is treated
			// as not trustable.
			uri = URI.create(url);
		} catch (IllegalArgumentException exception) {
			return;
		}

		// A trusted host needs no question: the screen is answered as its confirming button would.
		if (TrustedLinksClient.isTrusted(uri)) {
			callback.accept(true);
			return;
		}

		if (!TrustedLinksClient.canTrustHostname(uri)) {
			return;
		}

		// The host is saved before the link is confirmed; if the save fails, the link still opens
		// but the host is not added.
		layout.addChild(Button.builder(Component.translatable("trustedlinks.confirm.trust_hostname"), button -> {
			TrustedLinksClient.trustHostname(uri);
			callback.accept(true);
		}).width(304).build());
	}
}
