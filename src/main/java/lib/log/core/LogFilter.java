package lib.log.core;

/**
 * Decides whether a line of the given priority (android.util.Log levels) and tag is written.
 */
public interface LogFilter {

    boolean isLoggable(int priority, String tag);
}
