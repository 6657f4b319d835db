/*
 * Converts between JDBC timestamps and ZonedDateTime, reading and writing every timestamp through
 * a calendar in the MEZ zone from Zeitzone, and reports SQL NULL as an empty Optional.
 */
package luwa.marlin.grinder.repository.sql;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.ZonedDateTime;
import java.util.Calendar;
import java.util.Optional;

import luwa.marlin.grinder.time.Zeitzone;

public final class SQLHelpers {
    public static Optional<Long> getNullableLong(ResultSet rs, String columnName) throws SQLException {
        // getLong returns 0 for SQL NULL, so wasNull is checked after the read to tell NULL from a
        // stored 0.
        final long value = rs.getLong(columnName);
        if (rs.wasNull())
            return Optional.empty();

        return Optional.of(value);
    }

    public static ZonedDateTime getDateTime(ResultSet resultSet, String columnName) throws SQLException {
        // Requires a non-NULL column; NULL makes get() throw NoSuchElementException.
        return getNullableDateTime(resultSet, columnName).get();
    }

    public static Optional<ZonedDateTime> getNullableDateTime(ResultSet resultSet, String columnName) throws SQLException {
        final Timestamp timestamp = resultSet.getTimestamp(columnName, calendar());
        if (resultSet.wasNull())
            return Optional.empty();

        return Optional.of(timestamp.toInstant().atZone(Zeitzone.zeitzoneMEZ));
    }

    public static void setDateTime(final PreparedStatement statement, final int parameterIndex,
                                   final ZonedDateTime dateTime) throws SQLException {
        statement.setTimestamp(parameterIndex, timestamp(dateTime), calendar());
    }

    private static Timestamp timestamp(ZonedDateTime dateTime) {
        // A null date maps to a null Timestamp instead of failing in toInstant.
        if (null == dateTime)
            return null;

        return Timestamp.from(dateTime.toInstant());
    }

    private static Calendar calendar() {
        // A new Calendar is created for each call, so no Calendar instance is shared between
        // statements.
        return Calendar.getInstance(Zeitzone.calendarZeitzoneMEZ);
    }
}
