package luwa.marlin.grinder.repository;

import java.util.List;

import luwa.marlin.grinder.domue4ne.Kurvengufcltigkeit;
import luwa.marlin.grinder.domue4ne.Messstelle;

/**
 * Kurvengültigkeiten are sorted descending by start of validity, newest first; the W-Korrekturen
 * in KorrekturwertRepository are sorted the opposite way.
 */
public interface KurvengufcltigkeitenRepository {
    /**
     * Liefert alle Kurvengültigkeiten für eine Messstelle zurück.
     * <p>
     * Die zurückgelieferte Liste ist absteigend nach dem Gültigkeitsstart sortiert.
     *
     * @param messstelle
     *     Messstelle, für die Kurvengültigkeiten ermittelt werden sollen
     * @return Liste der Kurvengültigkeiten in absteigender Reihenfolge des Gültigkeitsstarts
     *
     * @throws Exception Wenn beim Laden der Kurvengültigkeiten ein SQLException auftritt
     */
    List<Kurvengufcltigkeit> kurvengültigkeiten(Messstelle messstelle)
            throws Exception;

}
