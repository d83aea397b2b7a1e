/*
 * Keeps a saved allowlist of link hostnames for a client mod. On client start it reads a JSON
 * config from the Fabric config directory, normalizes and dedupes the entries, and builds a
 * matcher that decides whether a URI is trusted. Adding or removing a hostname writes the whole
 * new list to disk first, and only if that works does it replace the in-memory list and matcher,
 * so memory never gets ahead of the file. Mutators and the list getter lock on the class, while
 * the volatile matcher lets isTrusted read without a lock. Before onInitializeClient runs,
 * configPath is null, so every save fails and nothing is added.
 */
package dev.solvalor.trustedlinks;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.loader.api.FabricLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class TrustedLinksClient implements ClientModInitializer {
	private static final Logger LOGGER = LoggerFactory.getLogger("trustedlinks");
	private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

	/**
	 * Replaced whole, never changed in place; volatile makes each new matcher visible to threads
	 * calling isTrusted without the class lock.
	 */
	private static volatile TrustedDomainMatcher matcher = new TrustedDomainMatcher(List.of());
	private static Path configPath;
	/**
	 * Normalized, free of duplicates and in first-seen order; it is only ever reassigned, so any
	 * earlier snapshot stays valid.
	 */
	private static List<String> trustedDomains = List.of();

	@Override
	public void onInitializeClient() {
		configPath = FabricLoader.getInstance().getConfigDir().resolve("trusted-links.json");
		// Entries whose normalization returns null are dropped, and entries that become equal
		// after normalization collapse into one.
		trustedDomains = sanitizeDomains(loadConfig(configPath).trustedDomains());
		matcher = new TrustedDomainMatcher(trustedDomains);
	}

	public static boolean isTrusted(URI uri) {
		return matcher.isTrusted(uri);
	}

	/**
	 * Only hierarchical URIs with an http or https scheme qualify, and the scheme check ignores
	 * case; an opaque URI such as a mailto: link is rejected before its host is looked at.
	 */
	public static boolean canTrustHostname(URI uri) {
		if (uri == null || uri.isOpaque()) {
			return false;
		}

		String protocol = uri.getScheme();
		return protocol != null
				&& (protocol.equalsIgnoreCase("http") || protocol.equalsIgnoreCase("https"))
				&& TrustedDomainMatcher.normalizeDomain(uri.getHost()) != null;
	}

	public static synchronized void trustHostname(URI uri) {
		if (!canTrustHostname(uri)) {
			return;
		}

		String hostname = TrustedDomainMatcher.normalizeDomain(uri.getHost());
		// The LinkedHashSet keeps the existing order and appends the new host; add returns false
		// when the host is already listed, and then nothing is written.
		Set<String> updated = new LinkedHashSet<>(trustedDomains);
		if (!updated.add(hostname)) {
			return;
		}

		List<String> domains = List.copyOf(updated);
		// Memory changes only after a successful save, so a failed write grants no trust that
		// would vanish on restart.
		if (saveConfig(configPath, new Config(domains))) {
			trustedDomains = domains;
			matcher = new TrustedDomainMatcher(domains);
			LOGGER.info("Added trusted hostname {} to {}", hostname, configPath);
		}
	}

	/**
	 * Returns an unmodifiable snapshot for callers such as the config screen.
	 */
	public static synchronized List<String> getTrustedHostnames() {
		return List.copyOf(trustedDomains);
	}

	public static synchronized boolean removeTrustedHostname(String hostname) {
		// The argument is normalized the way stored entries were, so it is compared in stored
		// form; a null result, an unlisted host or a failed save returns false and leaves memory
		// untouched.
		String normalized = TrustedDomainMatcher.normalizeDomain(hostname);
		if (normalized == null || !trustedDomains.contains(normalized)) {
			return false;
		}

		List<String> domains = trustedDomains.stream().filter(domain -> !domain.equals(normalized)).toList();
		if (!saveConfig(configPath, new Config(domains))) {
			return false;
		}

		trustedDomains = domains;
		matcher = new TrustedDomainMatcher(domains);
		LOGGER.info("Removed trusted hostname {} from {}", normalized, configPath);
		return true;
	}

	private static List<String> sanitizeDomains(List<String> domains) {
		if (domains == null) {
			return List.of();
		}

		Set<String> sanitized = new LinkedHashSet<>();
		for (String domain : domains) {
			String normalized = TrustedDomainMatcher.normalizeDomain(domain);
			if (normalized != null) {
				sanitized.add(normalized);
			}
		}
		return new ArrayList<>(sanitized);
	}

	/**
	 * A missing file is replaced by an empty config written to disk; an unreadable file, malformed
	 * JSON, a JSON null or a missing trustedDomains list all fall back to an empty allowlist
	 * instead of failing startup.
	 */
	private static Config loadConfig(Path path) {
		if (Files.notExists(path)) {
			Config config = new Config(List.of());
			if (saveConfig(path, config)) {
				LOGGER.info("Created empty trusted-links configuration at {}", path);
			}
			return config;
		}

		try (Reader reader = Files.newBufferedReader(path)) {
			Config config = GSON.fromJson(reader, Config.class);
			if (config == null || config.trustedDomains() == null) {
				LOGGER.warn("Configuration {} has no trustedDomains list; using an empty allowlist", path);
				return new Config(List.of());
			}

			LOGGER.info("Loaded {} trusted domain(s) from {}", config.trustedDomains().size(), path);
			return config;
		} catch (IOException | JsonParseException exception) {
			LOGGER.error("Could not read trusted-links configuration at {}; using an empty allowlist", path, exception);
			return new Config(List.of());
		}
	}

	private static boolean saveConfig(Path path, Config config) {
		if (path == null) {
			return false;
		}

		// Writing goes to a sibling ".tmp" file, which is then moved over the target, so a failed
		// write leaves the old config whole rather than half-written.
		Path temporary = path.resolveSibling(path.getFileName() + ".tmp");
		try {
			Files.createDirectories(path.getParent());
			try (Writer writer = Files.newBufferedWriter(temporary)) {
				GSON.toJson(config, writer);
			}

			try {
				Files.move(temporary, path, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
			} catch (IOException unsupportedAtomicMove) {
				// Fall back to a plain replace where atomic moves are not supported.
				Files.move(temporary, path, StandardCopyOption.REPLACE_EXISTING);
			}
			return true;
		} catch (IOException exception) {
			LOGGER.error("Could not save trusted-links configuration at {}", path, exception);
			return false;
		}
	}

	/**
	 * Gson maps the JSON field of the same name onto this component, for example
	 * {"trustedDomains": ["example.com"]}.
	 */
	private record Config(List<String> trustedDomains) {
	}
}
