/*
 * An Exception that carries a string error code beside the usual message and cause, so callers can
 * branch on getCode() instead of parsing text. The public static S_ fields name the codes used
 * across the library, each a negative number in string form, and none of them is final. Every
 * constructor stores the code exactly as given, null included.
 */
package cfca.mobile.exception;

public class CodeException extends Exception {
    public static String S_CONTAINER_ISFULL = "-11";
    public static String S_DEVICE_FAILURE = "-1";
    public static String S_DEVICE_LOCK = "-3";
    public static String S_INVALID_ALGORITHM = "-6";
    public static String S_INVALID_CERTIFICATE = "-5";
    public static String S_INVALID_PARAMETER = "-7";
    public static String S_INVALID_PASSWORD = "-2";
    public static String S_LIB_INITIALIZATION_FAILED = "-12";
    public static String S_NOT_ENOUGH_MEMORY = "-4";
    public static String S_TIME_OUT = "-10";
    public static String S_UNKOWN_ERROR = "-8";
    public static String S_USER_CANCEL = "-9";
    private static final long serialVersionUID = -4250114006581270822L;
    private String code;

    public CodeException(String code) {
        this.code = code;
    }

    public CodeException(String code, String message) {
        super(message);
        this.code = code;
    }

    public CodeException(String code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    public CodeException(String code, Throwable cause) {
        super(cause);
        this.code = code;
    }

    public String getCode() {
        return this.code;
    }
}
