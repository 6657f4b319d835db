/*
 * Value object for a change from one Abflusskurve to another over an Interval, with equality and
 * hash over all three fields. It is either built directly or derived from a Kurvengufcltigkeit
 * through ausKurvengültigkeit.
 */
package luwa.marlin.grinder.domue4ne;

import java.util.Objects;

import luwa.marlin.grinder.time.Interval;

public class Kurvenufcbergang {

	private final Abflusskurve vonKurve;
	private final Abflusskurve zuKurve;
	private final Interval übergangsZeitraum;

	public Kurvenufcbergang(Abflusskurve vonKurve, Abflusskurve zuKurve, Interval übergangsZeitraum) {
		this.vonKurve = vonKurve;
		this.zuKurve = zuKurve;
		this.übergangsZeitraum = übergangsZeitraum;
	}

	public Abflusskurve vonKurve() {
		return vonKurve;
	}

	public Abflusskurve zuKurve() {
		return zuKurve;
	}

	public Interval übergangsZeitraum() {
		return übergangsZeitraum;
	}

	/**
	 * Precondition: the validity must be a transition (kurve and zuKurve present) and must have a
	 * gültigBis. Otherwise Optional.get throws NoSuchElementException. The resulting interval runs
	 * from gültigVon to gültigBis.
	 */
	public static Kurvenufcbergang ausKurvengültigkeit(Kurvengufcltigkeit gültigkeit) {
		return new Kurvenufcbergang(
				gültigkeit.kurve().get(),
				gültigkeit.zuKurve().get(),
				new Interval(gültigkeit.gültigVon(), gültigkeit.gültigBis().get()));
	}

	// CHECKSTYLE:OFF
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		Kurvenufcbergang that = (Kurvenufcbergang) o;
		return Objects.equals(vonKurve, that.vonKurve) && Objects.equals(zuKurve, that.zuKurve) && Objects.equals(übergangsZeitraum, that.übergangsZeitraum);
	}
	// CHECKSTYLE:ON

	@Override
	public int hashCode() {
		return Objects.hash(vonKurve, zuKurve, übergangsZeitraum);
	}

	@Override
	public String toString() {
		return "Kurvenübergang{" +
				"vonKurve=" + vonKurve +
				", zuKurve=" + zuKurve +
				", übergangsZeitraum=" + übergangsZeitraum +
				'}';
	}
}
