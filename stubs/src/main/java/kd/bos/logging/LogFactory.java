// Stand-in for the platform's logger factory: "{}" placeholders filled in, lines written to stderr.
package kd.bos.logging;

/**
 * In this stub, log lines are written straight to standard error, unlike the platform's logger,
 * which passes them to its configured logging backend. Each {} takes the next argument. A
 * Throwable that no placeholder takes has its stack trace printed after the line. Other extra
 * arguments are appended after a space.
 */
public final class LogFactory {
    private LogFactory() {
    }

    public static Log getLog(Class<?> type) {
        String name = type.getSimpleName();
        return new Log() {
            @Override
            public void info(String message, Object... args) {
                write("INFO", name, message, args);
            }

            @Override
            public void warn(String message, Object... args) {
                write("WARN", name, message, args);
            }

            @Override
            public void error(String message, Object... args) {
                write("ERROR", name, message, args);
            }
        };
    }

    private static void write(String level, String name, String message, Object... args) {
        StringBuilder b = new StringBuilder(String.valueOf(message));
        Throwable t = null;
        for (Object a : args == null ? new Object[0] : args) {
            int i = b.indexOf("{}");
            if (i >= 0) {
                b.replace(i, i + 2, String.valueOf(a));
            } else if (a instanceof Throwable) {
                t = (Throwable) a;
            } else {
                b.append(' ').append(a);
            }
        }
        System.err.println("[" + level + "] " + name + ": " + b);
        if (t != null) {
            t.printStackTrace();
        }
    }
}
