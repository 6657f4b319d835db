/*
 * Writes one Berechnungsanfrage as a JSON object through Jackson's token API. The inherited
 * JsonSerializer defaults wrap it for output streams and arrays. Times become text at minute
 * precision without zone, and a missing completion time becomes an explicit JSON null.
 */
package luwa.marlin.grinder.json;

import com.fasterxml.jackson.core.JsonGenerator;

import java.io.IOException;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Optional;

import luwa.marlin.grinder.berechnung.Berechnungsanfrage;

/** Serialisiert Berechnungsanfragen zu JSON. */
public final class BerechnungsanfrageSerializer implements JsonSerializer<Berechnungsanfrage> {

	/**
	 * Seconds and zone are left out, so two times a few seconds apart in the same minute print the
	 * same text.
	 */
	private static final DateTimeFormatter datumsformat = DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm");

	@Override
	public void write(JsonGenerator json, Berechnungsanfrage berechnungsanfrage) throws IOException {
		json.writeStartObject();
		json.writeNumberField("id", berechnungsanfrage.id());
		json.writeNumberField("messstellenNummer", berechnungsanfrage.messstelle().messstellenNummer());
		// von and bis are the start and end of the request's zeitbereich.
		writeDateTimeField(json, "von", berechnungsanfrage.zeitbereich().getStart());
		writeDateTimeField(json, "bis", berechnungsanfrage.zeitbereich().getEnd());
		writeDateTimeField(json, "zeitpunktErstellt", berechnungsanfrage.zeitpunktErstellt());
		writeOptionalDateTimeField(json, "zeitpunktErledigt", berechnungsanfrage.zeitpunktErledigt());
		json.writeBooleanField("istErledigt", berechnungsanfrage.istErledigt());
		json.writeEndObject();
	}

	/**
	 * Public and static so other serializers can reuse the same date format.
	 */
	public static void writeDateTimeField(JsonGenerator json, String fieldName, ZonedDateTime dateTime) throws IOException {
		json.writeStringField(fieldName, dateTime.format(datumsformat));
	}

	/**
	 * An empty Optional still writes the key with null instead of omitting it, so
	 * zeitpunktErledigt always appears in the object.
	 */
	public static void writeOptionalDateTimeField(JsonGenerator json, String fieldName, Optional<ZonedDateTime> dateTime) throws IOException {
		if (dateTime.isEmpty()) {
			json.writeNullField(fieldName);
			return;
		}
		writeDateTimeField(json, fieldName, dateTime.get());
	}
}
