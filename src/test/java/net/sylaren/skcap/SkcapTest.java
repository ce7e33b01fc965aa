/*
 * Checks the Skcap wrapper against a native library whose licence server refuses requests.
 * Argument checks fail with the library's message and a negative code, and server calls fail with
 * a refusal message. Queries return false, null or zero without throwing. init runs once before
 * any test, so all tests share that initialised library state.
 */
package net.sylaren.skcap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import net.sylaren.skcap.jna.SkcapLibrary;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Runs against the stand-in in stubs/skcap.c, a licence server that refuses every request.
 */
public class SkcapTest {
    /**
     * The JVM's temporary directory serves as the licence directory, so nothing has to be prepared
     * on disk.
     */
    private static final String LIC_DIR = System.getProperty("java.io.tmpdir");

    @BeforeClass
    public static void init() {
        Skcap.init(1000, 1000, 1000, LIC_DIR, true, "company", "product", "tag");
    }

    @Test
    public void initRejectsEmptyProductSign() {
        SkcapRuntimeException e = assertThrows(SkcapRuntimeException.class,
                () -> Skcap.init(1000, 1000, 1000, LIC_DIR, true, "company", "", "tag"));
        // The empty product sign is caught by the library itself, which also supplies a negative
        // result code.
        assertEquals("productSign is empty", e.getMessage());
        assertTrue(e.getCode() < 0);
    }

    @Test
    public void defineDeviceInfoTakesOnlyJson() {
        // A JSON object is accepted, while a key=value string is refused.
        Skcap.defineDeviceInfo("{\"idfy\": \"1234567890\", \"shdn\": \"example\"}");
        assertThrows(SkcapRuntimeException.class, () -> Skcap.defineDeviceInfo("idfy=1234567890"));
    }

    @Test
    public void aupsRefusalCarriesTheLibraryMessageAndCode() {
        // The exception passes on the library's exact message and result code unchanged.
        SkcapRuntimeException e = assertThrows(SkcapRuntimeException.class, Skcap::aups);
        assertEquals("licence server refused aups", e.getMessage());
        assertEquals(-8, e.getCode());
    }

    @Test
    public void specialSerialNoRejectsEmptyValue() {
        Skcap.specialSerialNo("SN-1");
        assertThrows(SkcapRuntimeException.class, () -> Skcap.specialSerialNo(""));
    }

    @Test
    public void ausnWithSerialNoIsRefusedByTheServer() {
        // A serial number is set first, so ausn fails with the server's refusal message.
        Skcap.specialSerialNo("SN-1");
        SkcapRuntimeException e = assertThrows(SkcapRuntimeException.class, Skcap::ausn);
        assertEquals("licence server refused ausn", e.getMessage());
    }

    @Test
    public void isValidLicenceIsFalseWithoutException() {
        assertFalse(Skcap.isValidLicence());
    }

    @Test
    public void skcodeCallRecordsLastHitAndIsRefused() {
        // The last hit for a code name is recorded even though the call is refused. Its timestamp
        // must therefore fall between this moment and the end of the call.
        long before = System.currentTimeMillis();
        SkcapRuntimeException e = assertThrows(SkcapRuntimeException.class,
                () -> Skcap.skcodeCall("query", "{\"a\": 1}", 256));
        assertEquals("licence server refused skcode", e.getMessage());
        long hit = Skcap.lasthitMillsOf("query");
        assertTrue(hit >= before && hit <= System.currentTimeMillis());
    }

    @Test
    public void skcodeCallWithDefaultBufferChecksParamJson() {
        // Without a buffer size the default one is used, and a non-JSON parameter is rejected with
        // its own message instead of the server refusal.
        SkcapRuntimeException e = assertThrows(SkcapRuntimeException.class, () -> Skcap.skcodeCall("query", "a=1"));
        assertEquals("paramJson is not a JSON object", e.getMessage());
    }

    @Test
    public void negativeBufferSizeFailsBeforeTheNativeCall() {
        // A negative size throws while the buffer is allocated, before the native call. No last
        // hit is recorded, so the lookup returns zero.
        assertThrows(NegativeArraySizeException.class, () -> Skcap.skcodeCall("unsent", "{}", -1));
        assertEquals(0, Skcap.lasthitMillsOf("unsent"));
    }

    @Test
    public void setDeviceIdRejectsEmptyValue() {
        Skcap.setDeviceId("device-1");
        assertThrows(SkcapRuntimeException.class, () -> Skcap.setDeviceId(""));
    }

    @Test
    public void setPhysicalAddressRejectsEmptyAddress() {
        Skcap.setPhysicalAddress("00:11:22:33:44:55", "mac");
        assertThrows(SkcapRuntimeException.class, () -> Skcap.setPhysicalAddress("", "mac"));
    }

    @Test
    public void globalFlagsAndSpecialIfnameReachTheLibrary() {
        // Only checks that combined flags and an interface name are accepted without an exception.
        Skcap.globalFlags(SkcapLibrary.AP_AUPS_AND_RETRY_ON_REJECT_MULTI_ADDR | SkcapLibrary.AP_DISABLE_RETRY_ON_CONNECT_FAIL);
        Skcap.specialIfname("eth0");
    }

    @Test
    public void valueOfLicenseIsNullWithoutLicence() {
        // Without a licence the lookup yields null instead of throwing.
        assertNull(Skcap.valueOfLicense("expire"));
    }
}
