// Stand-in for the platform's LogFactory: logs to standard error; warnings and errors always, info and debug when
// the system property kd.log is "info" or "debug".
package kd.bos.logging;

import org.slf4j.helpers.MessageFormatter;

/**
 * Each getLog call builds a new logger that prints one line per entry to standard error. The
 * kd.log property is read again on every call, so changing it takes effect at once. A Throwable
 * given last to the format forms of warn and error prints its stack trace.
 */
public class LogFactory {

    public static Log getLog(Class<?> cls) {
        return getLog(cls.getName());
    }

    public static Log getLog(String name) {
        return new StdErrLog(name);
    }

    private static final class StdErrLog implements Log {

        private final String name;

        StdErrLog(String name) {
            this.name = name;
        }

        private static int level() {
            String l = System.getProperty("kd.log", "warn");
            return "debug".equals(l) ? 0 : "info".equals(l) ? 1 : 2;
        }

        private void write(int lvl, String tag, String msg, Throwable t) {
            if (lvl >= level()) {
                System.err.println(tag + " " + name + " - " + msg);
                if (t != null) {
                    t.printStackTrace();
                }
            }
        }

        private static String format(String format, Object... args) {
            return MessageFormatter.arrayFormat(format, args).getMessage();
        }

        private static Throwable lastThrowable(Object... args) {
            return args != null && args.length > 0 && args[args.length - 1] instanceof Throwable
                    ? (Throwable) args[args.length - 1] : null;
        }

        public void info(String msg) { write(1, "INFO", msg, null); }
        public void info(String format, Object... args) { write(1, "INFO", format(format, args), null); }
        public void debug(String msg) { write(0, "DEBUG", msg, null); }
        public void debug(String format, Object... args) { write(0, "DEBUG", format(format, args), null); }
        public void warn(String msg) { write(2, "WARN", msg, null); }
        public void warn(String format, Object... args) { write(2, "WARN", format(format, args), lastThrowable(args)); }
        public void warn(String msg, Throwable t) { write(2, "WARN", msg, t); }
        public void error(String msg) { write(3, "ERROR", msg, null); }
        public void error(Throwable t) { write(3, "ERROR", String.valueOf(t), t); }
        public void error(String msg, Throwable t) { write(3, "ERROR", msg, t); }
        public void error(String format, Object... args) { write(3, "ERROR", format(format, args), lastThrowable(args)); }
        public boolean isInfoEnabled() { return level() <= 1; }
        public boolean isDebugEnabled() { return level() == 0; }
    }
}
