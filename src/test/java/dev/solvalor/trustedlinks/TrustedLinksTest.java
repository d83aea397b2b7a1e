/*
 * Drives the mod end to end through the stubbed game: boot installs Mixin and captures standard
 * output, and start rewrites the config file under a temporary game directory before running the
 * client entrypoint again. Tests then open screens and read them back as text, with buttons
 * pressing one label and returning the last line, the button list. The Minecraft singleton, the
 * config file and PRINTED are shared by every test. PRINTED is never cleared, so its checks also
 * see text printed by earlier tests.
 */
package dev.solvalor.trustedlinks;

import static org.junit.jupiter.api.Assertions.*;

import java.io.*;
import java.nio.file.*;
import java.util.List;

import net.fabricmc.loader.impl.GameLauncher;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.*;

import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;

class TrustedLinksTest {
	private static final ByteArrayOutputStream PRINTED = new ByteArrayOutputStream();
	private static final Minecraft MINECRAFT = Minecraft.getInstance();

	@TempDir
	static Path gameDir;

	@BeforeAll
	static void boot() {
		GameLauncher.boot();
		System.setOut(new PrintStream(PRINTED, true));
		// The stub FabricLoader reads this property on each getConfigDir call, so setting it after
		// boot still reaches every start.
		System.setProperty("fabric.gameDir", gameDir.toString());
	}

	// Starts the mod over this list, or no config file.
	private static Path start(String list) throws Exception {
		Path config = Files.createDirectories(gameDir.resolve("config")).resolve("trusted-links.json");
		Files.deleteIfExists(config);
		if (list != null) {
			// The caller supplies the rest of the JSON, closing brace included, so a caller can
			// write a file that does not parse, as "[" does.
			Files.writeString(config, "{\"trustedDomains\": " + list);
		}
		new TrustedLinksClient().onInitializeClient();
		return config;
	}

	private static String buttons(String press) {
		MINECRAFT.screen.press(press);
		String screen = String.valueOf(MINECRAFT.screen);
		// A null screen prints as "null", which has no newline; lastIndexOf gives -1, so the whole
		// "null" comes back.
		return screen.substring(screen.lastIndexOf('\n') + 1);
	}

	@Test
	void startLoadsTheAllowlist() throws Exception {
		// With no file, start leaves a default config holding an empty list.
		assertEquals("{\n  \"trustedDomains\": []\n}", Files.readString(start(null)));
		// Rejected: ".a" and "a..b" have empty labels, "a/b" has a slash, and " " is blank.
		// "EXAMPLE.com" normalizes to a duplicate of "example.com", and " Docs.Test. " is trimmed,
		// lowered and loses its trailing dot.
		start("[\".a\", \"a..b\", \"a/b\", \" \", \"example.com\", \"EXAMPLE.com\", \" Docs.Test. \"]}");
		assertEquals(List.of("example.com", "docs.test"), TrustedLinksClient.getTrustedHostnames());
		// A file that does not parse is left untouched, and the list comes out empty.
		assertEquals("{\"trustedDomains\": [", Files.readString(start("[")));
		assertEquals(List.of(), TrustedLinksClient.getTrustedHostnames());
	}

	@Test
	void configScreenPagesAndRemoves() throws Exception {
		Path config = start("[\"a\", \"b\", \"c\", \"d\", \"e\", \"f\", \"g\"]}");
		Screen parent = new TrustedLinksConfigScreen(null);
		MINECRAFT.setScreen(new TrustedLinksModMenu().getModConfigScreenFactory().create(parent));
		// Five entries per page; on the first page Previous is inactive, marked "-".
		assertEquals("[Remove a, Remove b, Remove c, Remove d, Remove e, -Previous, Done, Next]", buttons(null));
		assertEquals("[Remove f, Remove g, Previous, Done, -Next]", buttons("Next"));
		// Removing g keeps the second page open and rewrites the file at once.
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
		// Trusting opens the link and returns to the last screen, which is null here.
		assertEquals("null", buttons("Trust this hostname"));
		assertTrue(Files.readString(config).contains("\"docs.example.com\""));
		assertTrue(PRINTED.toString().contains("Opened https://docs.example.com/page"));
		// Neither link gets a trust button: one has no host, and the other has a space in it.
		for (String link : new String[] {"mailto:a@example.com", "https://bad host/"}) {
			ConfirmLinkScreen.confirmLinkNow(null, link);
			assertEquals("[Open, Cancel]", buttons(null));
		}
	}

	@Test
	void linksUnderATrustedDomainOpenWithoutQuestion() throws Exception {
		start("[\"example.com\"]}");
		// An upper-case scheme is still accepted, and the bare domain matches just as a subdomain
		// does.
		for (String link : new String[] {"HTTPS://docs.example.com/x", "http://example.com"}) {
			ConfirmLinkScreen.confirmLinkNow(null, link);
			assertNull(MINECRAFT.screen);
			assertTrue(PRINTED.toString().contains("Opened " + link));
		}
		// "badexample.com" only ends with "example.com" without the dot, so it still asks.
		ConfirmLinkScreen.confirmLinkNow(null, "https://badexample.com/");
		assertEquals("[Open, Cancel, Trust this hostname]", buttons(null));
		ConfirmLinkScreen.confirmLinkNow(null, "ftp://example.com/");
		assertEquals("[Open, Cancel]", buttons(null));
	}
}
