package dev.solvalor.trustedlinks;

import java.net.URI;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public final class TrustedDomainMatcher {
	// Dot-separated labels of letters, digits and hyphens, none of them empty.
	private static final Pattern DOMAIN = Pattern.compile("[a-z0-9-]+(\\.[a-z0-9-]+)*");

	private final List<String> domains;

	public TrustedDomainMatcher(List<String> domains) {
		this.domains = List.copyOf(domains);
	}

	/** Trimmed, lower case, less one trailing dot; null if no hostname. */
	public static String normalizeDomain(String domain) {
		String normalized = domain == null ? "" : domain.trim().toLowerCase(Locale.ROOT).replaceFirst("\\.$", "");
		return DOMAIN.matcher(normalized).matches() ? normalized : null;
	}

	/** example.com trusts docs.example.com, not badexample.com. */
	public boolean isTrusted(URI uri) {
		String host = TrustedLinksClient.canTrustHostname(uri) ? normalizeDomain(uri.getHost()) : null;
		return host != null && domains.stream().anyMatch(domain -> host.equals(domain) || host.endsWith("." + domain));
	}
}
