/*
 * Runs one pass over the pending calculation requests on a single database connection with
 * auto-commit switched off. perform opens the connection and handles failures.
 * bearbeiteBerechnungsanfragen builds SQL repositories on that connection and loads the pending
 * list. For each request in list order it runs AbflussBerechnung, marks the request done and
 * commits. A failure rolls back what is not yet committed and ends the pass. Exceptions are only
 * logged, so the caller's polling loop keeps running.
 */
package luwa.marlin.grinder;

import static java.lang.System.nanoTime;
import static luwa.marlin.logging.Logger.log;

import java.sql.Connection;
import java.util.List;

import javax.sql.DataSource;

import luwa.marlin.grinder.berechnung.AbflussBerechnung;
import luwa.marlin.grinder.berechnung.Berechnungsanfrage;
import luwa.marlin.grinder.repository.BerechnungsanfragenRepository;
import luwa.marlin.grinder.repository.sql.SQLRepositories;

/**
 * Fragt Liste der ausstehenden Berechnungen ab und bearbeitet diese.
 */
public class Poll {
    private final DataSource dataSource;

    public Poll(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    public void perform() {
        log().info("Überprüfe Liste für abzuarbeitende Q-Berechnungs-Anfragen");

        // Jede Berechnungsanfrage wird einzeln committet; bei einem Fehler wird der offene Rest zurückgerollt.
        try (Connection connection = dataSource.getConnection()) {
            // Without this, each write by the calculation would be committed on its own, and a
            // failed request could leave partly rewritten series behind.
            connection.setAutoCommit(false);
            try {
                bearbeiteBerechnungsanfragen(connection);
            } catch (Exception e) {
                log().stackTrace(e);
                connection.rollback();
                // The rethrown exception is caught and logged a second time by the outer catch,
                // which also catches a failing rollback; perform itself does not throw Exceptions.
                throw e;
            }
        } catch (Exception e) {
            log().stackTrace(e);
        }
    }

    private void bearbeiteBerechnungsanfragen(Connection connection) throws Exception {
        SQLRepositories repositories = new SQLRepositories(connection);
        BerechnungsanfragenRepository berechnungsanfragenRepository = repositories.berechnungsanfragenRepository();

        List<Berechnungsanfrage> berechnungsanfragen = berechnungsanfragenRepository.anstehendeBerechnungsanfragen();
        if (berechnungsanfragen.isEmpty()) {
            log().info("Liste der abzuarbeitenden Q-Berechnungs-Anfragen ist leer. Nichts zu tun.");
            return;
        }

        // Created only when there is work, and shared by all requests of this pass because it
        // keeps only the repositories.
        AbflussBerechnung berechnung = new AbflussBerechnung(repositories);

        log().info(berechnungsanfragen.size() + " Q-Berechnungs-Anfragen abzuarbeiten.");
        for (Berechnungsanfrage berechnungsanfrage : berechnungsanfragen) {
            long startTime = nanoTime();
            berechnung.bearbeiteBerechnungsanfrage(berechnungsanfrage);
            // Marking the request done inside the same transaction as its results means both are
            // committed together, or both are rolled back and the request stays pending for the
            // next poll.
            berechnungsanfragenRepository.markiereAlsErledigt(berechnungsanfrage.id());
            connection.commit();
            long endTime = nanoTime();
            // The time covers calculation, marking and commit; for example, a difference of
            // 2_500_000 ns is logged as 2.5 ms.
            log().info(
                "[Benchmark] Q-Berechnung für " + berechnungsanfrage.messstelle()
                    + " dauerte " + ((endTime - startTime) / 1_000_000.0) + " ms"
            );
        }
    }
}
