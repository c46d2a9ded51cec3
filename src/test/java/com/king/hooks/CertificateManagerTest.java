/*
 * Checks that CertificateManager.Init builds an SSL context from a PEM bundle and returns false
 * for a missing file, an empty path or null. The certificate is made fresh by running the JDK's
 * keytool in a temporary folder, so the tests need a full JDK at java.home.
 */
package com.king.hooks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CertificateManagerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** A PEM certificate that the JDK's keytool makes. */
    private String makeCertificate() throws Exception {
        String keytool = System.getProperty("java.home") + "/bin/keytool";
        File store = new File(folder.getRoot(), "store.p12");
        File pem = new File(folder.getRoot(), "ca.pem");
        // Makes an RSA 2048 key pair with a self-signed certificate; -rfc then exports it
        // PEM-encoded.
        run(keytool, "-genkeypair", "-keystore", store.getPath(), "-storepass", "secret", "-alias", "ca",
                "-dname", "CN=Test CA", "-keyalg", "RSA", "-keysize", "2048");
        run(keytool, "-exportcert", "-rfc", "-keystore", store.getPath(), "-storepass", "secret", "-alias", "ca",
                "-file", pem.getPath());
        return new String(Files.readAllBytes(pem.toPath()), StandardCharsets.UTF_8);
    }

    private static void run(String... command) throws Exception {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        // Output is drained before waitFor, so a full pipe cannot stall keytool.
        process.getInputStream().readAllBytes();
        assertEquals(0, process.waitFor());
    }

    @Test
    public void aPemBundleGivesAnSslContext() throws Exception {
        File bundle = folder.newFile("bundle.pem");
        // The leading line checks that Init ignores text outside the certificate block.
        Files.write(bundle.toPath(), ("Text outside any block\n" + makeCertificate()).getBytes(StandardCharsets.UTF_8));

        assertTrue(CertificateManager.GetInstance().Init(bundle.getPath()));
        assertNotNull(CertificateManager.GetInstance().getSSLContext());
    }

    @Test
    public void aMissingOrEmptyPathGivesFalse() {
        // Each of the three inputs has to fail by returning false rather than by throwing.
        assertFalse(CertificateManager.GetInstance().Init(new File(folder.getRoot(), "none.pem").getPath()));
        assertFalse(CertificateManager.GetInstance().Init(""));
        assertFalse(CertificateManager.GetInstance().Init(null));
    }
}
