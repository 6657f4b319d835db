package luwa.marlin.grinder.json;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.util.DefaultPrettyPrinter;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Generischer Serialisierer zu JSON.  Verwendet die Tokenstream-API von Jackson.
 *
 * @param <T> der serialisierte Typ.
 */
public interface JsonSerializer<T> {

	default void write(OutputStream out, Iterable<? extends T> items) throws IOException {
		// Closing the generator also closes the given OutputStream under Jackson's default
		// settings, so callers cannot write to it afterwards.
		try (JsonGenerator json = new JsonFactory().createGenerator(out)) {
			json.setPrettyPrinter(new DefaultPrettyPrinter());
			write(json, items);
		}
	}

	default void write(OutputStream out, T item) throws IOException {
		try (JsonGenerator json = new JsonFactory().createGenerator(out)) {
			json.setPrettyPrinter(new DefaultPrettyPrinter());
			write(json, item);
		}
	}

	/**
	 * Serialisiere mehrere Objekte als JSON-Array.
	 *
	 * @param json JsonGenerator.
	 * @param items zu serialisierende Objekte.
	 * @throws IOException bei Schreibfehlern.
	 */
	default void write(JsonGenerator json, Iterable<? extends T> items) throws IOException {
		// An empty iterable yields "[]". Each element is written through the single-item write as
		// a complete value inside the array.
		json.writeStartArray();
		for (T item : items)
			write(json, item);
		json.writeEndArray();
	}

	/**
	 * Serialisiere ein einzelnes Objekt.
	 *
	 * @param json JsonGenerator.
	 * @param item Zu serialisierende Entity.
	 * @throws IOException bei Schreibfehlern.
	 */
	void write(JsonGenerator json, T item) throws IOException;
}
