package luwa.marlin.grinder.repository;

import java.util.List;

import luwa.marlin.grinder.berechnung.Berechnungsanfrage;

/**
 * Access to recalculation requests; marking one done removes it from the pending list.
 */
public interface BerechnungsanfragenRepository {
    /**
     * Liste aller noch zu erledigenden Berechnungsanfragen
     */
    List<Berechnungsanfrage> anstehendeBerechnungsanfragen();

    /**
     * @param berechnungsanfrageId
     *     ID der Berechnungsanfrage, die als erledigt markiert werden soll
     */
    void markiereAlsErledigt(long berechnungsanfrageId);
}
