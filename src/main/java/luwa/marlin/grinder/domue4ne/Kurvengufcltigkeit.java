/*
 * Holds one validity period of an Abflusskurve assignment for a Messstelle: an optional curve, an
 * optional target curve, a start time and an optional end time. The two curve fields decide the
 * kind of period. An empty kurve marks an outage, and kurve plus zuKurve together mark a
 * transition. beschreibung picks its text from these checks in that order, and equality and hash
 * cover all five fields.
 */
package luwa.marlin.grinder.domue4ne;

import java.time.ZonedDateTime;
import java.util.Objects;
import java.util.Optional;

public class Kurvengufcltigkeit {

	private final Messstelle messstelle;
	private final Optional<Abflusskurve> kurve;
	private final Optional<Abflusskurve> zuKurve;
	private final ZonedDateTime gültigVon;
	private final Optional<ZonedDateTime> gültigBis;

	public Kurvengufcltigkeit(Messstelle messstelle, Optional<Abflusskurve> kurve, Optional<Abflusskurve> zuKurve,
			ZonedDateTime gültigVon, Optional<ZonedDateTime> gültigBis) {
		this.messstelle = messstelle;
		this.kurve = kurve;
		this.zuKurve = zuKurve;
		this.gültigVon = gültigVon;
		this.gültigBis = gültigBis;
	}

	public Messstelle messstelle() {
		return messstelle;
	}

	public Optional<Abflusskurve> kurve() {
		return kurve;
	}

	public Optional<Abflusskurve> zuKurve() {
		return zuKurve;
	}

	public ZonedDateTime gültigVon() {
		return gültigVon;
	}

	public Optional<ZonedDateTime> gültigBis() {
		return gültigBis;
	}

	/**
	 * Looks only at kurve, so a period with no kurve counts as an outage even when zuKurve is set.
	 */
	public boolean istAusfall() {
		return kurve.isEmpty();
	}

	public boolean istKurvenübergang() {
		return kurve.isPresent() && zuKurve.isPresent();
	}

	/**
	 * The outage check must come first: it guarantees kurve is present for both get() calls below,
	 * and zuKurve.get() runs only after istKurvenübergang has confirmed it.
	 */
	public String beschreibung() {
		if (istAusfall())
			return "Ausfall";

		if (istKurvenübergang())
			return "Übergang von Abflusskurve " + kurve().get() + " zu " + zuKurve().get();

		return "Abflusskurve " + kurve().get();
	}

	@Override
	public String toString() {
		return "Kurvengültigkeit{" +
				"messstelle=" + messstelle +
				", kurve=" + kurve +
				", zuKurve=" + zuKurve +
				", gültigVon=" + gültigVon +
				", gültigBis=" + gültigBis +
				'}';
	}

	// CHECKSTYLE:OFF
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		Kurvengufcltigkeit that = (Kurvengufcltigkeit) o;
		return Objects.equals(messstelle, that.messstelle) && Objects.equals(kurve, that.kurve) && Objects.equals(zuKurve, that.zuKurve) && Objects.equals(gültigVon, that.gültigVon) && Objects.equals(gültigBis, that.gültigBis);
	}
	// CHECKSTYLE:ON

	@Override
	public int hashCode() {
		return Objects.hash(messstelle, kurve, zuKurve, gültigVon, gültigBis);
	}
}
