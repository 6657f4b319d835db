/*
 * Fixed offset one hour ahead of GMT, with no daylight saving, in ZoneId and TimeZone form.
 */
package luwa.marlin.grinder.time;

import java.time.ZoneId;
import java.util.TimeZone;

public final class Zeitzone {

    public static final ZoneId zeitzoneMEZ = ZoneId.of("GMT+1");
    public static final TimeZone calendarZeitzoneMEZ = TimeZone.getTimeZone(zeitzoneMEZ);

}
