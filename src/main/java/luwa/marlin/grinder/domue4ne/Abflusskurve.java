package luwa.marlin.grinder.domue4ne;

import java.util.Objects;

/**
 * Discharge curve, identified by its id in ak_wert. Equality and hash depend only on the id.
 */
public class Abflusskurve {

	private final long id;

	public Abflusskurve(long id) {
		this.id = id;
	}

	public long id() {
		return id;
	}

	// CHECKSTYLE:OFF
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		Abflusskurve that = (Abflusskurve) o;
		return id == that.id;
	}

	@Override
	public int hashCode() {
		return Objects.hash(id);
	}
	// CHECKSTYLE:ON

	/**
	 * Only the id, because Kurvengufcltigkeit.beschreibung() writes "Abflusskurve " in front of it.
	 */
	@Override
	public String toString() {
		return String.valueOf(id);
	}
}
