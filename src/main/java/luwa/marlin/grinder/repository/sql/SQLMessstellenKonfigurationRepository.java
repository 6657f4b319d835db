/*
 * Decides whether a Messstelle takes its Q from QausW. A Schulungspegel station answers true with
 * no database access. Any other station answers true only if station_imports holds a row for its
 * number with the QausW database id.
 */
package luwa.marlin.grinder.repository.sql;

import java.sql.Connection;
import java.sql.SQLException;

import luwa.marlin.grinder.domue4ne.Messstelle;
import luwa.marlin.grinder.domue4ne.QuelleQ;
import luwa.marlin.grinder.repository.MessstellenKonfigurationRepository;

public class SQLMessstellenKonfigurationRepository implements MessstellenKonfigurationRepository {

    private final Connection connection;

    public SQLMessstellenKonfigurationRepository(Connection connection) {
        this.connection = connection;
    }

    @Override
    public boolean istQuelleQausW(Messstelle messstelle) throws SQLException {
        if (messstelle.istSchulungspegel()) {
            return true;
        }
        try (var query = connection.prepareStatement(
                "select * from station_imports where messtellen_nr=? and q_quelle=?"
        )) {
            query.setLong(1, messstelle.messstellenNummer());
            query.setInt(2, QuelleQ.QausW.databaseId());
            try (var resultSet = query.executeQuery()) {
                // Only the existence of a first row matters: the selected columns are never read,
                // and several matching rows still give true.
                return resultSet.next();
            }
        }
    }

}
