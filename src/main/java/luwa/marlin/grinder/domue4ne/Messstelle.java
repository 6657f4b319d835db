/*
 * Identifies a Messstelle by its number alone, so equality, hash and text form are all derived
 * from that single long.
 */
package luwa.marlin.grinder.domue4ne;

import java.util.Objects;

public class Messstelle {

	private final long messstellenNummer;

	public Messstelle(long messstellenNummer) {
		this.messstellenNummer = messstellenNummer;
	}

	public long messstellenNummer() {
		return messstellenNummer;
	}

	/**
	 * Both bounds are inclusive: 9800000 and 9899999 return true, while 9799999 and 9900000 return
	 * false.
	 */
	public boolean istSchulungspegel() {
		return messstellenNummer >= 9800000L && messstellenNummer <= 9899999L;
	}

	// CHECKSTYLE:OFF
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		Messstelle that = (Messstelle) o;
		return messstellenNummer == that.messstellenNummer;
	}

	@Override
	public int hashCode() {
		return Objects.hash(messstellenNummer);
	}
	// CHECKSTYLE:ON

	@Override
	public String toString() {
		return "Messstelle " + messstellenNummer;
	}
}
