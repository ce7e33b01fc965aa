package net.sylaren.skcap;

/**
 * A failed native call: the library's error message and its negative result code.
 */
public class SkcapRuntimeException extends RuntimeException {
    private final int code;

    public SkcapRuntimeException(String message, int code) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
