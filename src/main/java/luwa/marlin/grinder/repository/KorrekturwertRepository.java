package luwa.marlin.grinder.repository;

import java.util.List;

import luwa.marlin.grinder.domue4ne.Messstelle;
import luwa.marlin.grinder.domue4ne.WKorrektur;

/**
 * W-Korrekturen are sorted ascending by start of validity, unlike the Kurvengültigkeiten, which
 * are sorted descending.
 */
public interface KorrekturwertRepository {
    /**
     * Liefert alle W-Korrekturen für eine Messstelle zurück.
     * <p>
     * Die zurückgelieferte Liste ist aufsteigend nach dem Gültigkeitsstart sortiert.
     * @param messstelle
     *     Messstelle, für die W-Korrekturen ermittelt werden sollen
     * @return Liste der W-Korrekturen in aufsteigender Reihenfolge des Gültigkeitsstarts
     *
     * @throws Exception Wenn beim Laden der W-Korrekturen ein SQLException auftritt
     */
    List<WKorrektur> W_korrekturen(Messstelle messstelle) throws Exception;

}
