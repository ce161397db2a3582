/*
 * Static checks that turn outside input into values the app will load or save. resolveDeepLinkUrl
 * parses an acme link, uses its host as an action (auth or open) to pick a path, appends the
 * checked query and fragment to APP_BASE_URL, and returns the result only if isVerifiedAppUrl
 * accepts it. isSafeDownloadUrl and sanitizeDownloadFilename vet WebView downloads. Each public
 * entry point first runs containsUnsafeChars, which rejects whitespace, control codes, quotes,
 * angle brackets and backslashes.
 */
package ai.torsalin.app;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Pattern;

public final class DeepLinkSanitizer {

    public static final String APP_SCHEME = "https";
    public static final String APP_HOST = "app.acme.example";
    /**
     * Joined with no trailing slash, so any path appended to it must begin with /.
     */
    public static final String APP_BASE_URL = APP_SCHEME + "://" + APP_HOST;

    /**
     * Cap in chars for deep links and download URLs; isVerifiedAppUrl applies no length limit.
     */
    private static final int MAX_URI_LENGTH = 2048;
    /**
     * Compared with the first path segment after lowercasing it, so /Chat/42 passes; the returned
     * path keeps its original case.
     */
    private static final Set<String> ALLOWED_OPEN_TOP_SEGMENTS = new HashSet<>(Arrays.asList(
        "app",
        "chat",
        "login",
        "settings",
        "spaces",
        "workspaces",
        "onboarding"
    ));
    /**
     * One leading slash, then only unreserved characters, slashes and percent signs; @, ?, # and
     * spaces cannot match.
     */
    private static final Pattern SAFE_PATH_PATTERN = Pattern.compile("^/[A-Za-z0-9._~/%-]*$");
    /**
     * # is not in the class, so a query or fragment can never contain a second #; the single quote
     * and @ are also absent.
     */
    private static final Pattern SAFE_QUERY_OR_FRAGMENT_PATTERN = Pattern.compile(
        "^[A-Za-z0-9._~:/?\\[\\]!$&()*+,;=%-]*$"
    );

    private DeepLinkSanitizer() {}

    public static boolean isVerifiedAppUrl(String url) {
        // Scheme and host must match exactly, so an uppercase host fails; the raw authority must
        // equal the bare host, which also rejects an empty port like host: where getPort still
        // returns -1.
        if (url == null || url.isEmpty() || containsUnsafeChars(url)) {
            return false;
        }

        try {
            URI uri = new URI(url);
            return !uri.isOpaque()
                && APP_SCHEME.equals(uri.getScheme())
                && APP_HOST.equals(uri.getHost())
                && uri.getUserInfo() == null
                && uri.getPort() == -1
                && uri.getRawAuthority() != null
                && APP_HOST.equals(uri.getRawAuthority())
                && uri.getRawPath() != null
                && uri.getRawPath().startsWith("/")
                && !uri.getRawPath().startsWith("//");
        } catch (URISyntaxException ignored) {
            return false;
        }
    }

    public static boolean isSafeDownloadUrl(String url) {
        // Looser than isVerifiedAppUrl: any https host passes, scheme case is ignored and ports
        // are allowed; only opaque, host-less or userinfo forms are refused.
        if (url == null || url.isEmpty() || url.length() > MAX_URI_LENGTH || containsUnsafeChars(url)) {
            return false;
        }

        try {
            URI uri = new URI(url);
            String host = uri.getHost();
            return !uri.isOpaque()
                && APP_SCHEME.equalsIgnoreCase(uri.getScheme())
                && host != null
                && !host.isEmpty()
                && uri.getUserInfo() == null;
        } catch (URISyntaxException ignored) {
            return false;
        }
    }

    public static String resolveDeepLinkUrl(String deepLink) {
        if (deepLink == null || deepLink.isEmpty() || deepLink.length() > MAX_URI_LENGTH) {
            return null;
        }
        if (containsUnsafeChars(deepLink)) {
            return null;
        }

        URI uri;
        try {
            uri = new URI(deepLink);
        } catch (URISyntaxException ignored) {
            return null;
        }

        if (uri.isOpaque()) {
            return null;
        }

        String scheme = uri.getScheme();
        // The scheme is matched ignoring case; the host of the link names the action, not a
        // server.
        if (!"acme".equalsIgnoreCase(scheme)) {
            return null;
        }

        String rawAuthority = uri.getRawAuthority();
        String host = uri.getHost();
        if (
            rawAuthority == null
            || host == null
            || host.isEmpty()
            || uri.getUserInfo() != null
            || uri.getPort() != -1
            || rawAuthority.contains("@")
            || rawAuthority.contains(":")
        ) {
            return null;
        }

        String normalizedAction = host.toLowerCase(Locale.ROOT);
        String rawPath = uri.getRawPath();
        if (rawPath == null) {
            rawPath = "";
        }
        String rawQuery = uri.getRawQuery();
        String rawFragment = uri.getRawFragment();
        // Both parts are checked before the action branch and later appended still
        // percent-encoded, without decoding.
        if (!isSafeQueryOrFragment(rawQuery) || !isSafeQueryOrFragment(rawFragment)) {
            return null;
        }

        String path;
        if ("auth".equals(normalizedAction)) {
            if (!rawPath.isEmpty() && !"/".equals(rawPath)) {
                return null;
            }
            path = "/login";
        } else if ("open".equals(normalizedAction)) {
            // A null result from sanitizeOpenPath rejects the whole link; an empty path comes back
            // as /.
            path = sanitizeOpenPath(rawPath);
            if (path == null) {
                return null;
            }
        } else {
            return null;
        }

        StringBuilder resolvedUrl = new StringBuilder(APP_BASE_URL).append(path);
        if (rawQuery != null && !rawQuery.isEmpty()) {
            resolvedUrl.append('?').append(rawQuery);
        }
        if (rawFragment != null && !rawFragment.isEmpty()) {
            resolvedUrl.append('#').append(rawFragment);
        }

        String candidate = resolvedUrl.toString();
        // The rebuilt string is parsed again and must pass the strict host check before it is
        // returned.
        if (!isVerifiedAppUrl(candidate)) {
            return null;
        }
        return candidate;
    }

    public static String sanitizeDownloadFilename(String fileName) {
        // Null, empty or fully stripped names fall back to download, so callers always get a
        // non-empty name.
        if (fileName == null || fileName.isEmpty()) {
            return "download";
        }

        // Keeps only the text after the last slash or backslash, so ../a/b.pdf becomes b.pdf.
        int separator = Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\'));
        if (separator >= 0) {
            fileName = fileName.substring(separator + 1);
        }

        StringBuilder sanitized = new StringBuilder();
        // The 180 limit counts kept characters, not input ones, so skipped characters do not use
        // up the budget.
        for (int i = 0; i < fileName.length() && sanitized.length() < 180; i++) {
            char character = fileName.charAt(i);
            if (
                character < 32
                || character == 127
                || character == '/'
                || character == '\\'
                || character == ':'
                || character == '*'
                || character == '?'
                || character == '"'
                || character == '<'
                || character == '>'
                || character == '|'
            ) {
                continue;
            }
            sanitized.append(character);
        }

        String candidate = sanitized.toString().trim();
        // Dots and spaces are removed from both ends one at a time, so ..hidden. becomes hidden
        // and a name made only of dots ends up empty.
        while (candidate.startsWith(".") || candidate.startsWith(" ")) {
            candidate = candidate.substring(1);
        }
        while (candidate.endsWith(".") || candidate.endsWith(" ")) {
            candidate = candidate.substring(0, candidate.length() - 1);
        }

        if (candidate.isEmpty() || ".".equals(candidate) || "..".equals(candidate)) {
            return "download";
        }
        return candidate;
    }

    private static String sanitizeOpenPath(String rawPath) {
        // A missing or root path maps to / and skips the top-segment allow-list.
        if (rawPath == null || rawPath.isEmpty() || "/".equals(rawPath)) {
            return "/";
        }
        if (!rawPath.startsWith("/")
            || rawPath.startsWith("//")
            || rawPath.contains("//")
            || rawPath.contains("..")
            || rawPath.contains("@")
        ) {
            return null;
        }

        String lower = rawPath.toLowerCase(Locale.ROOT);
        // rawPath is still percent-encoded, so these checks catch forms like %2e%2e that the
        // literal .. and // checks above cannot see.
        if (
            lower.contains("%2e")
            || lower.contains("%2f")
            || lower.contains("%5c")
            || lower.contains("%00")
        ) {
            return null;
        }
        if (!SAFE_PATH_PATTERN.matcher(rawPath).matches()) {
            return null;
        }

        // /chat/42 splits into chat and 42; split drops trailing empty strings, so /chat/ is
        // accepted as if it were /chat.
        String[] segments = rawPath.substring(1).split("/");
        if (segments.length == 0 || segments[0].isEmpty()) {
            return null;
        }
        if (!ALLOWED_OPEN_TOP_SEGMENTS.contains(segments[0].toLowerCase(Locale.ROOT))) {
            return null;
        }

        // This catches single-dot segments such as /chat/./x, which the earlier .. check misses.
        for (String segment : segments) {
            if (segment.isEmpty() || ".".equals(segment) || "..".equals(segment)) {
                return null;
            }
        }

        return rawPath;
    }

    private static boolean isSafeQueryOrFragment(String value) {
        // Missing or empty parts pass; encoded NUL, CR and LF are refused because the pattern
        // allows % followed by anything in its class.
        if (value == null || value.isEmpty()) {
            return true;
        }
        if (containsUnsafeChars(value)) {
            return false;
        }

        String lower = value.toLowerCase(Locale.ROOT);
        if (
            lower.contains("%00")
            || lower.contains("%0d")
            || lower.contains("%0a")
        ) {
            return false;
        }

        return SAFE_QUERY_OR_FRAGMENT_PATTERN.matcher(value).matches();
    }

    /**
     * Any char at or below space (all whitespace and control codes), DEL, backslash, angle
     * brackets or either quote makes callers reject the whole value.
     */
    private static boolean containsUnsafeChars(String value) {
        for (int i = 0; i < value.length(); i++) {
            char character = value.charAt(i);
            if (
                character <= 32
                || character == 127
                || character == '\\'
                || character == '<'
                || character == '>'
                || character == '"'
                || character == '\''
            ) {
                return true;
            }
        }
        return false;
    }
}
