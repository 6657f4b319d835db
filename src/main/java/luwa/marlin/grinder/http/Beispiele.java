/*
 * Builds a start page once as a shared static OutputView, with a title and a single example link
 * to the request queue at /queue.
 */
package luwa.marlin.grinder.http;

import java.util.List;

import luwa.marlin.web.OutputView;
import luwa.marlin.web.beispielseite.Einstiegsseite;

public class Beispiele {

	public static final OutputView Seite = new Einstiegsseite(
			"Server-Komponente für die Berechnung von Wasserstand (W) zu Abfluss (Q)",
			List.of(Einstiegsseite.BeispielLink.link(
					"Wartschlange der Berechnungsanfragen",
					"/queue")));
}
