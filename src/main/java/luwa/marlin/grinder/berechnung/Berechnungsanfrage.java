/*
 * Holds one recalculation request in final fields: id, measuring site, time range, creation and
 * completion times, and two overwrite flags. Poll uses id and messstelle to mark the request done
 * and to log it. AbflussBerechnung uses messstelle, zeitbereich and both flags.
 */
package luwa.marlin.grinder.berechnung;

import java.time.ZonedDateTime;
import java.util.Optional;

import luwa.marlin.grinder.domue4ne.Messstelle;
import luwa.marlin.grinder.time.Interval;

public class Berechnungsanfrage {
    /**
     * Key that Poll passes to markiereAlsErledigt after the calculation succeeds.
     */
    private final long id;
    private final Messstelle messstelle;
    /**
     * The end is exclusive; AbflussBerechnung subtracts one millisecond before calculating.
     */
    private final Interval zeitbereich;
    private final ZonedDateTime zeitpunktErstellt;
    /**
     * An empty Optional means the request has not been completed.
     */
    private final Optional<ZonedDateTime> zeitpunktErledigt;
    /**
     * Both flags are passed unchanged to every leereAbfluss call in AbflussBerechnung.
     */
    private final boolean überschreibtBearbeitet;
    private final boolean überschreibtGemessen;

    /**
     * Nothing is checked. zeitpunktErledigt must be an Optional rather than null, because
     * istErledigt calls isPresent on it.
     */
    public Berechnungsanfrage(
            long id,
            Messstelle messstelle,
            Interval zeitbereich,
            ZonedDateTime zeitpunktErstellt,
            Optional<ZonedDateTime> zeitpunktErledigt,
            boolean überschreibtBearbeitet,
            boolean überschreibtGemessen
    ) {
        this.id = id;
        this.messstelle = messstelle;
        this.zeitbereich = zeitbereich;
        this.zeitpunktErstellt = zeitpunktErstellt;
        this.zeitpunktErledigt = zeitpunktErledigt;
        this.überschreibtBearbeitet = überschreibtBearbeitet;
        this.überschreibtGemessen = überschreibtGemessen;
    }

    public long id() {
        return id;
    }

    public Messstelle messstelle() {
        return messstelle;
    }

    public Interval zeitbereich() {
        return zeitbereich;
    }

    public ZonedDateTime zeitpunktErstellt() {
        return zeitpunktErstellt;
    }

    public Optional<ZonedDateTime> zeitpunktErledigt() {
        return zeitpunktErledigt;
    }

    /**
     * True exactly when a completion time is present.
     */
    public boolean istErledigt() {
        return zeitpunktErledigt.isPresent();
    }

    public boolean überschreibtBearbeitet() {
        return überschreibtBearbeitet;
    }

    public boolean überschreibtGemessen() {
        return überschreibtGemessen;
    }

    @Override
    public String toString() {
        return "Berechnungsanfrage{" +
            "id=" + id +
            ", messstelle=" + messstelle +
            ", zeitbereich=" + zeitbereich +
            ", zeitpunktErstellt=" + zeitpunktErstellt +
            ", zeitpunktErledigt=" + zeitpunktErledigt +
            ", überschreibtBearbeitet=" + überschreibtBearbeitet +
            ", überschreibtGemessen=" + überschreibtGemessen +
        "}";
    }
}
