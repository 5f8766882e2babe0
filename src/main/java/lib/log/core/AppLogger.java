package lib.log.core;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Registry of the log filters of {@link app.log.Logger}: a line is written when one of the
 * registered filters lets it through, so with none registered nothing is written.
 */
public class AppLogger {

    public static class LogRegistryHolder {
        public static final List<LogFilter> filters = new CopyOnWriteArrayList<>();
    }
}
