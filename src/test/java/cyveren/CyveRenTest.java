package cyveren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.security.Security;

import org.junit.BeforeClass;
import org.junit.Test;

/* Runs against the card's stand-in, stubs/etoken.sh (token SC_Reader, PIN 1234, CN=Test Signer).
   One applet for both tests: as in a page, init() runs once in the JVM. */
public class CyveRenTest {
    static CyveRen applet;

    @BeforeClass
    public static void start() {
        applet = new CyveRen();
        applet.init();
    }

    @Test
    public void initAddsCardProviderAndPaintsBlack() {
        assertNotNull(Security.getProvider("SunPKCS11-SC_Reader"));
        assertEquals(Color.black, applet.getBackground());
    }

    @Test
    public void authenticateRefusesWrongPinThenSignsWithRightPin() {
        String refused = applet.authenticate("0000");
        assertTrue(refused, refused.startsWith("java.security.KeyStoreException"));
        String signed = applet.authenticate("1234");
        assertTrue(signed, signed.startsWith("ok>"));
        assertTrue(signed, signed.contains("CN=Test Signer"));
    }
}
