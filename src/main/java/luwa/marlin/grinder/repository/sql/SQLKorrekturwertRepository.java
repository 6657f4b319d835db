/*
 * Loads all W corrections of a station from w_korrektur in ascending order of their start, turning
 * each row into a WKorrektur with a centimetre offset, a required start and an optional end. SQL
 * errors propagate to the caller, and statement and result set are closed in both outcomes.
 */
package luwa.marlin.grinder.repository.sql;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.measure.MetricPrefix;
import javax.measure.quantity.Length;

import luwa.marlin.grinder.domue4ne.Messstelle;
import luwa.marlin.grinder.domue4ne.WKorrektur;
import luwa.marlin.grinder.repository.KorrekturwertRepository;

import tech.units.indriya.ComparableQuantity;
import tech.units.indriya.quantity.Quantities;
import tech.units.indriya.unit.Units;

public class SQLKorrekturwertRepository implements KorrekturwertRepository {
    private final Connection connection;

    public SQLKorrekturwertRepository(Connection connection) {
        this.connection = connection;
    }

    @Override
    public List<WKorrektur> W_korrekturen(Messstelle messstelle) throws SQLException {
        try (final PreparedStatement query = connection.prepareStatement(
                "select delta_w, von, bis from w_korrektur where messtellen_nr=? order by von asc")) {
            query.setLong(1, messstelle.messstellenNummer());

            try (final ResultSet rs = query.executeQuery()) {
                List<WKorrektur> korrekturen = new ArrayList<>();
                while (rs.next()) {
                    // delta_w is read as centimetres; getDouble yields 0 for SQL NULL, which gives
                    // a zero correction.
                    ComparableQuantity<Length> deltaW = Quantities.getQuantity(rs.getDouble("delta_w"),
                            MetricPrefix.CENTI(Units.METRE));
                    final ZonedDateTime gültigVon = SQLHelpers.getDateTime(rs, "von");
                    // A NULL bis becomes an empty Optional, a correction without an end, whereas a
                    // NULL von makes getDateTime throw.
                    final Optional<ZonedDateTime> gültigBis = SQLHelpers.getNullableDateTime(rs, "bis");
                    korrekturen.add(new WKorrektur(messstelle, deltaW, gültigVon, gültigBis));
                }
                return korrekturen;
            }
        }
    }
}
