/*
 * Holds a correction deltaW of the length type for one Messstelle, valid from gültigVon with an
 * optional gültigBis. The factory keine builds the zero correction for a given period, so callers
 * can treat the case without a correction like any other WKorrektur.
 */
package luwa.marlin.grinder.domue4ne;

import java.time.ZonedDateTime;
import java.util.Optional;

import javax.measure.MetricPrefix;
import javax.measure.Quantity;
import javax.measure.quantity.Length;

import tech.units.indriya.quantity.Quantities;
import tech.units.indriya.unit.Units;

public class WKorrektur {

	private final Messstelle messstelle;
	/**
	 * Quantity carries its own unit, so values in different length units can be held here.
	 */
	private final Quantity<Length> deltaW;
	private final ZonedDateTime gültigVon;
	private final Optional<ZonedDateTime> gültigBis;

	public WKorrektur(
			Messstelle messstelle,
			Quantity<Length> deltaW,
			ZonedDateTime gültigVon,
			Optional<ZonedDateTime> gültigBis) {
		this.messstelle = messstelle;
		this.deltaW = deltaW;
		this.gültigVon = gültigVon;
		this.gültigBis = gültigBis;
	}

	public Messstelle messstelle() {
		return messstelle;
	}

	public Quantity<Length> deltaW() {
		return deltaW;
	}

	public ZonedDateTime gültigVon() {
		return gültigVon;
	}

	public Optional<ZonedDateTime> gültigBis() {
		return gültigBis;
	}

	/**
	 * Zero is given as a real quantity in centimetres via Indriya's Quantities, so deltaW is never
	 * null even when there is no correction.
	 */
	public static WKorrektur keine(Messstelle messstelle, ZonedDateTime gültigVon, Optional<ZonedDateTime> gültigBis) {
		return new WKorrektur(
				messstelle,
				Quantities.getQuantity(0, MetricPrefix.CENTI(Units.METRE)),
				gültigVon,
				gültigBis);
	}
}
