package app.seal.config;

/**
 * One entry of a choice dialog: code holds the icon resource id, message the label.
 */
public class ApiResult {
    public int code;
    public String message;
}
