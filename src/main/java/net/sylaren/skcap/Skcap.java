/*
 * Wraps the native skcap library in static Java calls: each public method forwards its arguments
 * to SkcapLibrary.INSTANCE. Calls that return an int status pass it to checkError, so a negative
 * result becomes a SkcapRuntimeException carrying the native error message and code. Calls
 * returning void, long or String, and isValidLicence, hand back the native result without that
 * check. skcodeCall is the only method that reads output, through a byte buffer whose size the
 * caller chooses.
 */
package net.sylaren.skcap;

import com.sun.jna.Platform;

import java.nio.ByteBuffer;

import net.sylaren.skcap.jna.SkcapLibrary;

/**
 * Skcap main class.
 */
public class Skcap {
    /**
     * Only static members exist, so instances are blocked.
     */
    private Skcap() {
    }

    /**
     * Zero and positive codes pass; for a negative code the message is read from the native side
     * right after the failing call.
     */
    private static void checkError(int code) throws SkcapRuntimeException {
        if (code < 0) {
            throw new SkcapRuntimeException(SkcapLibrary.INSTANCE.ap_error_message(), code);
        }
    }

    /**
     * Shared by the public overload, which passes a null host and port 0. On Android a null licDir
     * becomes java.io.tmpdir, or "." when that property is unset. debug crosses to native as byte
     * 1 or 0.
     */
    static void init(String host, int port, int connTimeout, int sendTimeout, int recvTimeout, String licDir, boolean debug, String companyId, String productSign, String tag)
            throws SkcapRuntimeException {
        if (null == licDir && Platform.isAndroid()) {
            licDir = System.getProperty("java.io.tmpdir", ".");
        }
        int code = SkcapLibrary.INSTANCE.ap_init(host, port, connTimeout, sendTimeout, recvTimeout, licDir, (byte) (debug ? 1 : 0), companyId, productSign, tag);
        checkError(code);
    }

    /**
     * 初始化并设置环境变量，必须首先调用.
     *
     * @param connTimeout    {@code connect()}的连接超时时间，单位是毫秒
     * @param sendTimeout    {@code connect()}后的发送超时时间，单位是毫秒
     * @param recvTimeout    {@code send()}后的接收超时时间，单位是毫秒
     * @param licDir         授权证书文件的目录，临时授权文件也会放到这个目录下，**必须可写**。以进程用户推出授权文件名
     * @param debug          是打印接口调试信息
     * @param companyId      公司编号，唯一标记申请者，这个检测不严格
     * @param productSign    产品标志，唯一标记生成产品，这个检测很严格
     * @param tag      (补充名称)
     * @throws SkcapRuntimeException 异常
     */
    public static void init(int connTimeout, int sendTimeout, int recvTimeout, String licDir, boolean debug, String companyId, String productSign,
                            String tag) throws SkcapRuntimeException {
        Skcap.init(null, 0, connTimeout, sendTimeout, recvTimeout, licDir, debug, companyId, productSign, tag);
    }

    /**
     * 设备信息要符合json格式，如{idfy : 1234567890或other_sn(字符串或base64), shdn : 服务域名, xxxxx :
     * ft}，idfy/shdn/disk_sn是特殊字段，其余都视为扩展字段. shdn:用户自定义服务系统,与进程用户类似，区分发送数据.
     */
    public static void defineDeviceInfo(String szDeviceJson) throws SkcapRuntimeException {
        int code = SkcapLibrary.INSTANCE.ap_define_device_info(szDeviceJson);
        checkError(code);
    }

    public static void aups() throws SkcapRuntimeException {
        int code = SkcapLibrary.INSTANCE.ap_aups();
        checkError(code);
    }

    public static void specialSerialNo(String sn) throws SkcapRuntimeException {
        int code = SkcapLibrary.INSTANCE.ap_special_sn(sn);
        checkError(code);
    }

    public static void ausn() throws SkcapRuntimeException {
        int code = SkcapLibrary.INSTANCE.ap_ausn();
        checkError(code);
    }

    /**
     * @return 如果成功返回true，其余原因返回false
     */
    public static boolean isValidLicence() {
        int code = SkcapLibrary.INSTANCE.ap_valid_licence();
        // Any nonzero code, negative or positive, yields false rather than an exception.
        return 0 == code;
    }

    /**
     * 发送数据返回数据的所有操作!.
     *
     * @param mode           模式
     * @param paramJson      参数，只能是json文本
     * @param returnBufferSize 接收到数据时存储数据的缓冲区最大长度
     * @return 执行成功后返回的数据
     * @throws SkcapRuntimeException 异常
     */
    public static String skcodeCall(String mode, String paramJson, int returnBufferSize) throws SkcapRuntimeException {

        // The native call fills this array through the wrapped ByteBuffer and is told its
        // capacity; a negative size throws NegativeArraySizeException here.
        byte[] buffer = new byte[returnBufferSize];
        int code = SkcapLibrary.INSTANCE.ap_skcode(ByteBuffer.wrap(buffer), buffer.length, mode, paramJson);
        // After this check code is non-negative, so if the native side returns 12, the first 12
        // bytes become the result.
        checkError(code);
        // A non-negative result is the number of bytes written, decoded with the platform default
        // charset.
        return new String(buffer, 0, code);
    }

    /**
     * 发送数据返回数据的所有操作!.默认接收缓冲区长度4096
     *
     * @param mode     模式
     * @param paramJson 参数，只能是json文本
     * @return 执行成功后返回的数据
     * @throws SkcapRuntimeException 异常
     */
    public static String skcodeCall(String mode, String paramJson) throws SkcapRuntimeException {
        return skcodeCall(mode, paramJson, 4096);
    }

    public static void setDeviceId(String deviceid) throws SkcapRuntimeException {
        int code = SkcapLibrary.INSTANCE.ap_set_deviceid(deviceid);
        checkError(code);
    }

    public static void setPhysicalAddress(String address, String addressType) throws SkcapRuntimeException {
        int code = SkcapLibrary.INSTANCE.ap_set_physical_address(address, addressType);
        checkError(code);
    }

    /**
     * No status is checked; flags are the SkcapLibrary AP_ constants, OR-combined.
     */
    public static void globalFlags(int flags) {
        SkcapLibrary.INSTANCE.ap_global_flags(flags);
    }

    public static void specialIfname(String ifname) {
        SkcapLibrary.INSTANCE.ap_special_ifname(ifname);
    }

    /**
     * The native long here, and the native string in valueOfLicense, are returned without any
     * status check.
     */
    public static long lasthitMillsOf(String mode) {
        return SkcapLibrary.INSTANCE.ap_lasthit_mills_of(mode);
    }

    public static String valueOfLicense(String path) {
        return SkcapLibrary.INSTANCE.ap_value_of_license(path);
    }
}
