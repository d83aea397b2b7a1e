package dev.solvalor.trustedlinks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.fabricmc.loader.impl.MixinHost;
import net.minecraft.client.Minecraft;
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
	Path gameDir;

	@BeforeAll
	static void boot() {
		MixinHost.boot();
		System.setOut(new PrintStream(PRINTED, true));
	}

	// Starts the mod over config/trusted-links.json holding json, or over no file when json is null.
	private Path start(String json) throws Exception {
		System.setProperty("fabric.gameDir", gameDir.toString());
		Path config = gameDir.resolve("config/trusted-links.json");
		if (json != null) {
			Files.createDirectories(config.getParent());
			Files.writeString(config, json);
		}
		new TrustedLinksClient().onInitializeClient();
		return config;
	}

	// The open screen's buttons, an inactive one marked with a leading "-".
	private static List<String> buttons() {
		return MINECRAFT.screen.children.stream().map(button -> (button.active ? "" : "-") + button.message.text).toList();
	}

	private static void press(String label) {
		MINECRAFT.screen.children.stream().filter(button -> button.message.text.equals(label)).findFirst().get().onPress();
	}

	@Test
	void startLoadsTheAllowlist() throws Exception {
		Path config = start(null);
		assertEquals("{\n  \"trustedDomains\": []\n}", Files.readString(config));
		assertEquals(List.of(), TrustedLinksClient.getTrustedHostnames());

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
		Path config = start("{\"trustedDomains\": [\"a.com\", \"b.com\", \"c.com\", \"d.com\", \"e.com\", \"f.com\", \"g.com\"]}");
		Screen parent = new Screen(Component.literal("Mods")) {
		};
		MINECRAFT.setScreen(new TrustedLinksModMenu().getModConfigScreenFactory().create(parent));
		assertEquals(List.of("Remove a.com", "Remove b.com", "Remove c.com", "Remove d.com", "Remove e.com", "-Previous", "Done",
				"Next"), buttons());

		press("Next");
		assertEquals(List.of("Remove f.com", "Remove g.com", "Previous", "Done", "-Next"), buttons());
		press("Remove g.com");
		assertFalse(Files.readString(config).contains("g.com"));
		assertEquals(List.of("Remove f.com", "Previous", "Done", "-Next"), buttons());

		press("Done");
		assertSame(parent, MINECRAFT.screen);
	}

	@Test
	void trustButtonTrustsTheHostAndOpensTheLink() throws Exception {
		Path config = start(null);
		ConfirmLinkScreen.confirmLinkNow(null, "https://docs.example.com/page");
		assertEquals(List.of("Open", "Cancel", "Trust this hostname"), buttons());
		press("Trust this hostname");
		assertTrue(Files.readString(config).contains("\"docs.example.com\""));
		assertTrue(PRINTED.toString().contains("Opened https://docs.example.com/page"));

		for (String link : new String[] {"mailto:a@example.com", "https://bad host/"}) {
			ConfirmLinkScreen.confirmLinkNow(null, link);
			assertEquals(List.of("Open", "Cancel"), buttons());
		}
	}

	@Test
	void trustedLinksOpenWithoutQuestion() throws Exception {
		start("{\"trustedDomains\": [\"example.com\"]}");
		ConfirmLinkScreen.confirmLinkNow(null, "https://docs.example.com/x");
		assertNull(MINECRAFT.screen);
		assertTrue(PRINTED.toString().contains("Opened https://docs.example.com/x"));

		ConfirmLinkScreen.confirmLinkNow(null, "https://example.org/");
		assertEquals(List.of("Open", "Cancel", "Trust this hostname"), buttons());
	}
}
