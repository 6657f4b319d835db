/*
 * now() returns the time set by setFixed until clearFixed is called, otherwise the system clock's
 * time in the default zone.
 */
package luwa.marlin.grinder.time;

import java.time.ZonedDateTime;
import java.util.Optional;

public final class Clock {

    private Clock() {
    }

    private static Optional<ZonedDateTime> fixedTime = Optional.empty();

    public static ZonedDateTime now() {
        return fixedTime.orElse(ZonedDateTime.now());
    }

    public static void setFixed(ZonedDateTime dateTime) {
        // The fixed time is static, so it holds for every caller in the JVM; a null argument
        // throws NullPointerException from Optional.of.
        fixedTime = Optional.of(dateTime);
    }

    public static void clearFixed() {
        fixedTime = Optional.empty();
    }

}
