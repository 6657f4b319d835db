// Replacement of the Marlin shared library's class, written from grinder's calls.
package luwa.marlin.database;

import java.sql.SQLException;

import javax.sql.DataSource;

import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;

/**
 * Connection settings of the Pegeldaten database, read from PEGELDATEN_DB_URL,
 * PEGELDATEN_DB_USER and PEGELDATEN_DB_PASSWORD.
 */
public final class PegeldatenDatenbank {
    private final String url;
    private final String user;
    private final String password;

    private PegeldatenDatenbank(String url, String user, String password) {
        this.url = url;
        this.user = user;
        this.password = password;
    }

    public static PegeldatenDatenbank fromSystemEnvironment() {
        return new PegeldatenDatenbank(
            System.getenv("PEGELDATEN_DB_URL"),
            System.getenv("PEGELDATEN_DB_USER"),
            System.getenv("PEGELDATEN_DB_PASSWORD"));
    }

    /**
     * A connection pool on the URL. Throws if the database cannot be reached.
     */
    public DataSource createAsDataSource() throws SQLException {
        HikariConfig config = new HikariConfig();
        config.setJdbcUrl(url);
        config.setUsername(user);
        config.setPassword(password);
        return new HikariDataSource(config);
    }
}
