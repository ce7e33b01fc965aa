/*
 * Runs each wrapper call in turn against the licence library, taking the licence directory,
 * product sign and device JSON from the command line. For each call it prints either the returned
 * value or the failure message and code.
 */
import net.sylaren.skcap.Skcap;
import net.sylaren.skcap.SkcapRuntimeException;

/**
 * Example: SkcapExample LIC_DIR PRODUCT_SIGN DEVICE_JSON. Prints the outcome of each call.
 */
public class SkcapExample {
    interface Call {
        Object run();
    }

    /**
     * Only SkcapRuntimeException is caught. Any other exception, such as a missing command-line
     * argument, ends the program before the later calls run.
     */
    static void show(String name, Call call) {
        try {
            System.out.println(name + ": " + call.run());
        } catch (SkcapRuntimeException e) {
            System.out.println(name + " failed: " + e.getMessage() + " (code " + e.getCode() + ")");
        }
    }

    public static void main(String[] args) {
        show("init", () -> {
            Skcap.init(3000, 3000, 3000, args[0], true, "example", args[1], null);
            return "ok";
        });
        show("defineDeviceInfo", () -> {
            Skcap.defineDeviceInfo(args[2]);
            return "ok";
        });
        show("isValidLicence", Skcap::isValidLicence);
        show("aups", () -> {
            Skcap.aups();
            return "ok";
        });
        show("skcodeCall", () -> Skcap.skcodeCall("query", "{}"));
    }
}
