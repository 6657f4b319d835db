package luwa.marlin.grinder.repository;

import luwa.marlin.grinder.domue4ne.Messstelle;

/**
 * A single yes/no flag per station, loaded per call.
 */
public interface MessstellenKonfigurationRepository {
    /**
     * Gibt an, ob der Abfluss dieser Messstelle aus den Wasserständen berechnet werden soll oder nicht.
     */
    boolean istQuelleQausW(Messstelle messstelle) throws Exception;
}
