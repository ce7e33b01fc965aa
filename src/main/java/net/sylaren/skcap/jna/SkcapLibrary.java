/*
 * Declares the JNA binding to the native library named skcap: each method maps to the C function
 * of the same name, and INSTANCE is the proxy that Skcap calls through.
 */
package net.sylaren.skcap.jna;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.NativeLibrary;

import java.nio.ByteBuffer;

public interface SkcapLibrary extends Library {

    String JNA_LIBRARY_NAME = "skcap";
    NativeLibrary JNA_NATIVE_LIB = NativeLibrary
            .getInstance(SkcapLibrary.JNA_LIBRARY_NAME);
    /**
     * Loaded once when the interface is initialized; JNA throws UnsatisfiedLinkError if the
     * library cannot be found.
     */
    SkcapLibrary INSTANCE = Native.loadLibrary(
            SkcapLibrary.JNA_LIBRARY_NAME, SkcapLibrary.class);
    /**
     * The flags are distinct bits, so they can be OR-combined for ap_global_flags.
     */
    int AP_AUPS_AND_RETRY_ON_REJECT_MULTI_ADDR = 1;
    int AP_AUPS_AND_RETRY_ON_INVALID_TOKEN = 2;
    int AP_DISABLE_RETRY_ON_CONNECT_FAIL = 4;

    /**
     * debug is declared as a byte, and Skcap passes it as 1 or 0.
     */
    int ap_init(String host, int port, int connTimeout, int sendTimeout, int recvTimeout, String licDir, byte debug, String companyId, String productSign, String tag);

    int ap_define_device_info(String szDeviceJson);

    int ap_aups();

    int ap_special_sn(String serialno);

    int ap_ausn();

    int ap_valid_licence();

    /**
     * bufSize tells the native side how many bytes it may write into buffer.
     */
    int ap_skcode(ByteBuffer buffer, int bufSize, String mode, String paramJson);

    String ap_error_message();

    int ap_set_deviceid(String deviceid);

    int ap_set_physical_address(String address, String addressType);

    void ap_global_flags(int flags);

    void ap_special_ifname(String ifname);

    long ap_lasthit_mills_of(String mode);

    String ap_value_of_license(String name);

    void ap_backup_host(String host, int port);

    void ap_authkernel_host(String host, String option, byte thumbprint, byte optional_thumbprint);
}
