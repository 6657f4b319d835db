// Replacement of the Marlin shared library's class, written from grinder's calls.
package luwa.marlin.logging;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.time.Instant;

/**
 * Writes one line per message to standard output: time, level, message.
 */
public final class Logger {
    private static final Logger logger = new Logger();

    private Logger() {}

    public static Logger log() {
        return logger;
    }

    public void info(String message) {
        write("INFO", message);
    }

    public void warn(String message) {
        write("WARN", message);
    }

    public void stackTrace(Throwable throwable) {
        StringWriter trace = new StringWriter();
        throwable.printStackTrace(new PrintWriter(trace));
        write("ERROR", trace.toString());
    }

    private static void write(String level, String message) {
        System.out.println(Instant.now() + " " + level + " " + message);
    }
}
