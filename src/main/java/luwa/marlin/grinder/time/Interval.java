package luwa.marlin.grinder.time;

import java.time.ZonedDateTime;
import java.util.Objects;

/**
 * Time span from start to end. Whether the end is inclusive is up to the user of the interval.
 */
public final class Interval {

    private final ZonedDateTime start;
    private final ZonedDateTime end;

    public Interval(ZonedDateTime start, ZonedDateTime end) {
        this.start = start;
        this.end = end;
    }

    public ZonedDateTime getStart() {
        return start;
    }

    public ZonedDateTime getEnd() {
        return end;
    }

    // CHECKSTYLE:OFF
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Interval that = (Interval) o;
        return Objects.equals(start, that.start) && Objects.equals(end, that.end);
    }
    // CHECKSTYLE:ON

    @Override
    public int hashCode() {
        return Objects.hash(start, end);
    }

    @Override
    public String toString() {
        return "Interval{" +
            "start=" + start +
            ", end=" + end +
            '}';
    }
}
