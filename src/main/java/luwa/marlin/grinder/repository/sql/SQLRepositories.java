/*
 * Builds the SQL repositories over the single connection given to the constructor, so every
 * statement they run shares that connection and its transaction state. No accessor caches its
 * result: each call returns a new repository object, and two calls give distinct instances over
 * the same connection.
 */
package luwa.marlin.grinder.repository.sql;

import java.sql.Connection;

import luwa.marlin.grinder.repository.AbflussZeitreihenRepository;
import luwa.marlin.grinder.repository.BerechnungsanfragenRepository;
import luwa.marlin.grinder.repository.KorrekturwertRepository;
import luwa.marlin.grinder.repository.KurvengufcltigkeitenRepository;
import luwa.marlin.grinder.repository.MessstellenKonfigurationRepository;
import luwa.marlin.grinder.repository.Repositories;

public class SQLRepositories implements Repositories {

    /**
     * Shared by every repository this class creates; the class never closes it.
     */
    private final Connection connection;

    public SQLRepositories(Connection connection) {
        this.connection = connection;
    }

    @Override
    public BerechnungsanfragenRepository berechnungsanfragenRepository() {
        return new SQLBerechnungsanfragenRepository(connection);
    }

    @Override
    public KurvengufcltigkeitenRepository kurvengültigkeitenRepository() {
        return new SQLKurvenGufcltigkeitenRepository(connection);
    }

    @Override
    public MessstellenKonfigurationRepository messstellenKonfigurationRepository() {
        return new SQLMessstellenKonfigurationRepository(connection);
    }

    @Override
    public AbflussZeitreihenRepository abflussZeitreihenRepository() {
        return new SQLAbflussZeitreihenRepository(connection);
    }

    @Override
    public KorrekturwertRepository korrekturwertRepository() {
        return new SQLKorrekturwertRepository(connection);
    }

}
