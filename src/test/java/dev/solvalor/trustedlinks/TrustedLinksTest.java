package dev.solvalor.trustedlinks;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.fabricmc.loader.impl.MixinHost;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.ConfirmLinkScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TrustedLinksTest {
	private static final ByteArrayOutputStream PRINTED = new ByteArrayOutputStream();
	private static final Minecraft MINECRAFT = Minecraft.getInstance();

	@TempDir
	static Path gameDir;

	@BeforeAll
	static void boot() {
		MixinHost.boot();
		System.setOut(new PrintStream(PRINTED, true));
		System.setProperty("fabric.gameDir", gameDir.toString());
	}

	// Starts the mod over config/trusted-links.json holding text, or over no file.
	private static Path start(String text) throws Exception {
		Path config = Files.createDirectories(gameDir.resolve("config")).resolve("trusted-links.json");
		Files.deleteIfExists(config);
		if (text != null) {
			Files.writeString(config, text);
		}
		new TrustedLinksClient().onInitializeClient();
		return config;
	}

	// Presses the button labelled press, if any; then the open screen's buttons, "-" before an inactive one.
	private static String buttons(String press) {
		MINECRAFT.screen.children.stream().filter(button -> button.message.text.equals(press)).findFirst()
				.ifPresent(Button::onPress);
		return MINECRAFT.screen == null ? null
				: MINECRAFT.screen.children.stream().map(button -> (button.active ? "" : "-") + button.message.text).toList().toString();
	}

	@Test
	void startLoadsTheAllowlist() throws Exception {
		Path config = start(null);
		assertEquals("{\n  \"trustedDomains\": []\n}", Files.readString(config));
		start("{\"trustedDomains\": [\"Example.com.\", \"a..b\", \"example.com\", \" docs.test \"]}");
		assertEquals(List.of("example.com", "docs.test"), TrustedLinksClient.getTrustedHostnames());
		start("{\"trustedDomains\": [");
		assertEquals(List.of(), TrustedLinksClient.getTrustedHostnames());
		assertEquals("{\"trustedDomains\": [", Files.readString(config));
	}

	@Test
	void matcherRules() {
		assertEquals("docs.example.com", TrustedDomainMatcher.normalizeDomain(" Docs.Example.COM. "));
		for (String invalid : new String[] {null, " ", ".a", "a..b", "a/b", "a:1", "u@a", "*.a", "a_b", "a b"}) {
			assertNull(TrustedDomainMatcher.normalizeDomain(invalid), invalid);
		}
		TrustedDomainMatcher matcher = new TrustedDomainMatcher(List.of("example.com"));
		assertTrue(matcher.isTrusted(URI.create("HTTPS://docs.example.com/x")));
		assertTrue(matcher.isTrusted(URI.create("http://example.com")));
		for (String link : new String[] {"https://badexample.com", "ftp://example.com", "mailto:a@example.com", "file:/x"}) {
			assertFalse(matcher.isTrusted(URI.create(link)), link);
		}
		assertFalse(matcher.isTrusted(null));
	}

	@Test
	void configScreenPagesAndRemoves() throws Exception {
		Path config = start("{\"trustedDomains\": [\"a\", \"b\", \"c\", \"d\", \"e\", \"f\", \"g\"]}");
		Screen parent = new Screen(Component.literal("Mods")) {
		};
		MINECRAFT.setScreen(new TrustedLinksModMenu().getModConfigScreenFactory().create(parent));
		assertEquals("[Remove a, Remove b, Remove c, Remove d, Remove e, -Previous, Done, Next]", buttons(null));
		assertEquals("[Remove f, Remove g, Previous, Done, -Next]", buttons("Next"));
		assertEquals("[Remove f, Previous, Done, -Next]", buttons("Remove g"));
		assertFalse(Files.readString(config).contains("\"g\""));
		buttons("Done");
		assertSame(parent, MINECRAFT.screen);
	}

	@Test
	void trustButtonTrustsTheHostAndOpensTheLink() throws Exception {
		Path config = start(null);
		ConfirmLinkScreen.confirmLinkNow(null, "https://docs.example.com/page");
		assertEquals("[Open, Cancel, Trust this hostname]", buttons(null));
		assertNull(buttons("Trust this hostname"));
		assertTrue(Files.readString(config).contains("\"docs.example.com\""));
		assertTrue(PRINTED.toString().contains("Opened https://docs.example.com/page"));
		for (String link : new String[] {"mailto:a@example.com", "https://bad host/"}) {
			ConfirmLinkScreen.confirmLinkNow(null, link);
			assertEquals("[Open, Cancel]", buttons(null));
		}
	}

	@Test
	void trustedLinksOpenWithoutQuestion() throws Exception {
		start("{\"trustedDomains\": [\"example.com\"]}");
		ConfirmLinkScreen.confirmLinkNow(null, "https://docs.example.com/x");
		assertNull(MINECRAFT.screen);
		assertTrue(PRINTED.toString().contains("Opened https://docs.example.com/x"));
		ConfirmLinkScreen.confirmLinkNow(null, "https://example.org/");
		assertEquals("[Open, Cancel, Trust this hostname]", buttons(null));
	}
}
