// Stand-in for the host platform: loggers writing through java.util.logging.
package kd.bos.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

public final class LogFactory {
    private LogFactory() {
    }

    public static Log getLog(Class<?> type) {
        Logger logger = Logger.getLogger(type.getName());
        return new Log() {
            @Override
            public void info(String message, Object... args) {
                logger.log(Level.FINE, () -> format(message, args));
            }

            @Override
            public void warn(String message, Object... args) {
                // warn logs at FINE just like info, below the INFO level that java.util.logging
                // prints by default, unlike a platform logger, whose warn writes at warning level.
                logger.log(Level.FINE, () -> format(message, args));
            }

            @Override
            public void error(String message, Object... args) {
                logger.log(Level.WARNING, () -> format(message, args));
            }

            @Override
            public void error(Throwable e) {
                logger.log(Level.WARNING, e.getMessage(), e);
            }
        };
    }

    private static String format(String message, Object... args) {
        String text = message;
        for (Object arg : args) {
            text = text.replaceFirst("\\{}", java.util.regex.Matcher.quoteReplacement(String.valueOf(arg)));
        }
        return text;
    }
}
