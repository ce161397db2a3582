/*
 * Tests of DeepLinkSanitizer's rules, grouped by public method.
 */
package ai.torsalin.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DeepLinkSanitizerTest {

    @Test
    public void isVerifiedAppUrlNeedsTheExactAppAuthority() {
        assertTrue(DeepLinkSanitizer.isVerifiedAppUrl("https://app.acme.example/chat"));
        assertFalse(DeepLinkSanitizer.isVerifiedAppUrl("https://APP.acme.example/chat"));
        assertFalse(DeepLinkSanitizer.isVerifiedAppUrl("https://app.acme.example:/chat"));
        assertFalse(DeepLinkSanitizer.isVerifiedAppUrl("https://app.acme.example//chat"));
        assertFalse(DeepLinkSanitizer.isVerifiedAppUrl("https://app.acme.example/a'b"));
    }

    @Test
    public void isSafeDownloadUrlTakesAnyHttpsHost() {
        assertTrue(DeepLinkSanitizer.isSafeDownloadUrl("HTTPS://cdn.other.example:8443/a.pdf"));
        assertFalse(DeepLinkSanitizer.isSafeDownloadUrl("http://app.acme.example/a.pdf"));
        assertFalse(DeepLinkSanitizer.isSafeDownloadUrl("https://user@cdn.other.example/a.pdf"));
        assertFalse(DeepLinkSanitizer.isSafeDownloadUrl("https:///a.pdf"));
        assertFalse(DeepLinkSanitizer.isSafeDownloadUrl("https://cdn.other.example/" + "a".repeat(2048)));
    }

    @Test
    public void resolveDeepLinkUrlMapsActionsToAppPaths() {
        assertEquals("https://app.acme.example/login?next=%2Fchat",
            DeepLinkSanitizer.resolveDeepLinkUrl("acme://auth/?next=%2Fchat"));
        assertEquals("https://app.acme.example/", DeepLinkSanitizer.resolveDeepLinkUrl("acme://open"));
        assertEquals("https://app.acme.example/Chat/",
            DeepLinkSanitizer.resolveDeepLinkUrl("ACME://Open/Chat/"));
    }

    @Test
    public void resolveDeepLinkUrlRefusesUnsafeLinks() {
        String[] refused = {
            "acme://auth/chat",
            "acme://admin/chat",
            "https://open/chat",
            "acme://open:80/chat",
            "acme://user@open/chat",
            "acme://open/admin",
            "acme://open/chat/../x",
            "acme://open/chat/%2e%2e/x",
            "acme://open/chat/./x",
            "acme://open/chat?a=%0d",
            "acme://open/chat#a@b",
            "acme://open/chat one",
        };
        for (String link : refused) {
            assertNull(link, DeepLinkSanitizer.resolveDeepLinkUrl(link));
        }
    }

    @Test
    public void sanitizeDownloadFilenameKeepsABareName() {
        assertEquals("b.pdf", DeepLinkSanitizer.sanitizeDownloadFilename("../a\\b.pdf"));
        assertEquals("report.pdf", DeepLinkSanitizer.sanitizeDownloadFilename("re:p*o|rt\u0007.pdf"));
        assertEquals("hidden", DeepLinkSanitizer.sanitizeDownloadFilename(". ..hidden. "));
        assertEquals("download", DeepLinkSanitizer.sanitizeDownloadFilename("..."));
        assertEquals("download", DeepLinkSanitizer.sanitizeDownloadFilename(null));
        assertEquals(180, DeepLinkSanitizer.sanitizeDownloadFilename("?" + "a".repeat(200)).length());
    }
}
