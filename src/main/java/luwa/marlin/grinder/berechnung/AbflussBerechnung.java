/*
 * Recomputes the derived series Q, Q_MAX and Q_SCHEITEL for one measuring site over a request's
 * time range, from stored curve validities and W corrections. bearbeiteBerechnungsanfrage runs
 * execute once per series, with the request range made inclusive by dropping its last millisecond.
 * execute clears the whole range and splits it into one piece per overlapping curve validity. Each
 * piece is first written without a correction. Then every overlapping correction clears and
 * rewrites its own part of the piece. All deletes and writes go through
 * AbflussZeitreihenRepository.
 */
package luwa.marlin.grinder.berechnung;

import static java.time.temporal.ChronoUnit.MILLIS;
import static javax.measure.MetricPrefix.CENTI;
import static luwa.marlin.grinder.domue4ne.QuelleQ.QausW;
import static luwa.marlin.grinder.domue4ne.Zeitreihe.Q;
import static luwa.marlin.grinder.domue4ne.Zeitreihe.Q_MAX;
import static luwa.marlin.grinder.domue4ne.Zeitreihe.Q_SCHEITEL;
import static luwa.marlin.grinder.time.Zeitzone.zeitzoneMEZ;
import static luwa.marlin.logging.Logger.log;
import static tech.units.indriya.unit.Units.METRE;

import java.time.Instant;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import luwa.marlin.grinder.domue4ne.Kurvengufcltigkeit;
import luwa.marlin.grinder.domue4ne.Kurvenufcbergang;
import luwa.marlin.grinder.domue4ne.Messstelle;
import luwa.marlin.grinder.domue4ne.WKorrektur;
import luwa.marlin.grinder.domue4ne.Zeitreihe;
import luwa.marlin.grinder.repository.AbflussZeitreihenRepository;
import luwa.marlin.grinder.repository.KorrekturwertRepository;
import luwa.marlin.grinder.repository.KurvengufcltigkeitenRepository;
import luwa.marlin.grinder.repository.MessstellenKonfigurationRepository;
import luwa.marlin.grinder.repository.Repositories;
import luwa.marlin.grinder.time.Interval;

/**
 * Aktualisiert alle abgeleiteten Werte in einem Zeitbereich für die Berechnung von einem Zeitbereich aus den
 * Eingangsgrößen.
 * Löscht zunächst den alten Bestand an Ableitungen, um danach von Grund auf neu zu berechnen.
 * Schreibt für Ausfall-Zeiträume Lücken in kontinuierliche Zeitreihen.
 */
public class AbflussBerechnung {
    /**
     * Used only for log output; instants are shown in the zeitzoneMEZ zone, whatever zone the
     * interval values carry.
     */
    private static final DateTimeFormatter zeitformat = DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm").withZone(zeitzoneMEZ);

    /**
     * All four come from the one Repositories object passed in; when Poll builds this object, they
     * share Poll's single transaction.
     */
    private final KurvengufcltigkeitenRepository kurvengültigkeitenRepository;
    private final KorrekturwertRepository korrekturwertRepository;
    private final MessstellenKonfigurationRepository messstellenKonfigurationRepository;
    private final AbflussZeitreihenRepository abflussZeitreihenRepository;

    public AbflussBerechnung(Repositories repositories) {
        this.kurvengültigkeitenRepository = repositories.kurvengültigkeitenRepository();
        this.korrekturwertRepository = repositories.korrekturwertRepository();
        this.messstellenKonfigurationRepository = repositories.messstellenKonfigurationRepository();
        this.abflussZeitreihenRepository = repositories.abflussZeitreihenRepository();
    }

    /**
     * The three series are handled one after another. An exception in one series stops the rest
     * and reaches the caller.
     */
    public void bearbeiteBerechnungsanfrage(Berechnungsanfrage berechnungsanfrage) throws Exception {
        for (Zeitreihe zeitreihe : List.of(Q, Q_MAX, Q_SCHEITEL)) {
            log().info(
                "Neuberechnung von Q aus W (Zeitreihe '"
                    + zeitreihe + "') für "
                    + berechnungsanfrage.messstelle()
                    + " im Zeitbereich "
                    + berechnungsanfrage.zeitbereich()
            );
            // Example: a request for 10:00 to 11:00 becomes the inclusive range 10:00:00.000 to
            // 10:59:59.999, so the inclusive comparisons below never touch 11:00.
            execute(
                berechnungsanfrage.messstelle(),
                zeitreihe,
                new Interval(
                    berechnungsanfrage.zeitbereich().getStart(),
                    berechnungsanfrage.zeitbereich().getEnd().minus(1, MILLIS) // exklusiver Bereich
                ),
                berechnungsanfrage.überschreibtBearbeitet(),
                berechnungsanfrage.überschreibtGemessen()
            );
        }
    }

    private void execute(Messstelle messstelle, Zeitreihe zeitreihe, Interval zeitbereich, boolean überschreibeBearbeitet, boolean überschreibeGemessen) throws Exception {
        // The check runs once per series, so a site that is not configured logs this warning three
        // times per request, and none of its data is cleared.
        if (!messstellenKonfigurationRepository.istQuelleQausW(messstelle)) {
            log().warn(
                "Die Q-Quelle für " + messstelle
                    + " ist nicht als 'Q aus W' (Datenbank-Schlüssel '"
                    + QausW.databaseId() + "') konfiguriert. Daher wurde nichts berechnet."
            );
            return;
        }

        log().info(
            "Leere Zeitreihe '" + zeitreihe + "' für " + messstelle + " von "
                + zeitformat.format(zeitbereich.getStart())
                + " bis " + zeitformat.format(zeitbereich.getEnd())
        );
        // The whole range is cleared before any writing, so times covered by no curve validity end
        // up empty rather than keeping old values.
        abflussZeitreihenRepository.leereAbfluss(messstelle, zeitreihe, zeitbereich, überschreibeBearbeitet, überschreibeGemessen);

        // All validities and corrections of the site are loaded, then narrowed to those
        // overlapping the range.
        List<Kurvengufcltigkeit> kurvengültigkeiten = kurvengültigkeitenRepository.kurvengültigkeiten(messstelle);
        List<WKorrektur> W_korrekturen = korrekturwertRepository.W_korrekturen(messstelle);

        schreibeAbfluss(
            messstelle,
            zeitreihe,
            zeitbereich,
            überschreibeBearbeitet,
            überschreibeGemessen,
            kurvengültigkeitenIn(kurvengültigkeiten, zeitbereich),
            korrekturenIn(W_korrekturen, zeitbereich)
        );
    }

    private void schreibeAbfluss(Messstelle messstelle, Zeitreihe zeitreihe, Interval zeitbereich, boolean überschreibeBearbeitet, boolean überschreibeGemessen, Iterable<Kurvengufcltigkeit> kurvengültigkeiten, List<WKorrektur> W_korrekturen) throws Exception {
        for (Kurvengufcltigkeit kurvengültigkeit : kurvengültigkeiten) {

            // The piece is clipped to the range. It starts at the later of the two starts. It ends
            // one millisecond before gültigBis, which is treated as exclusive, or at the range end
            // if that is earlier. An open-ended validity runs to the range end. Example: a range
            // of 00:00 to 23:59:59.999 and a validity from 12:00 to 06:00 next day give the piece
            // 12:00 to 23:59:59.999.
            long von = Math.max(kurvengültigkeit.gültigVon().toInstant().toEpochMilli(), zeitbereich.getStart().toInstant().toEpochMilli());
            long bis = kurvengültigkeit.gültigBis().isEmpty()
                ? zeitbereich.getEnd().toInstant().toEpochMilli()
                : Math.min(
                    kurvengültigkeit.gültigBis().get().toInstant().toEpochMilli() - 1,
                    zeitbereich.getEnd().toInstant().toEpochMilli());
            // Skips empty pieces. A validity ending exactly at the range start passes
            // intervalsOverlap, which counts touching at its end, but yields bis one millisecond
            // before von.
            if (bis < von) {
                continue;
            }

            Interval interval = new Interval(
                ZonedDateTime.ofInstant(Instant.ofEpochMilli(von), zeitzoneMEZ),
                ZonedDateTime.ofInstant(Instant.ofEpochMilli(bis), zeitzoneMEZ)
            );
            // The whole piece is written with a zero correction first, so any part not covered by
            // a correction still gets values.
            WKorrektur keineWKorrektur = WKorrektur.keine(messstelle, interval.getStart(), Optional.of(interval.getEnd()));

            schreibeAbfluss(zeitreihe, messstelle, kurvengültigkeit, keineWKorrektur, interval);

            // jetzt alle Korrekturwerte in dem Zeitbereich nachschauen
            for (WKorrektur W_korrektur : korrekturenIn(W_korrekturen, interval)) {
                // Clips each correction to the piece the same way validities are clipped to the
                // range, with gültigBis again exclusive.
                long korrekturVon = Math.max(W_korrektur.gültigVon().toInstant().toEpochMilli(), interval.getStart().toInstant().toEpochMilli());
                long korrekturBis = W_korrektur.gültigBis().isEmpty()
                    ? interval.getEnd().toInstant().toEpochMilli()
                    : Math.min(W_korrektur.gültigBis().get().toInstant().toEpochMilli() - 1, interval.getEnd().toInstant().toEpochMilli());
                // A correction ending exactly at the piece's start is admitted by the overlap check
                // but leaves nothing to write.
                if (korrekturBis < korrekturVon) {
                    continue;
                }
                Interval korrekturInterval = new Interval(
                    ZonedDateTime.ofInstant(Instant.ofEpochMilli(korrekturVon), zeitzoneMEZ),
                    ZonedDateTime.ofInstant(Instant.ofEpochMilli(korrekturBis), zeitzoneMEZ)
                );

                // Removes the values just written with the zero correction on this part before
                // rewriting it. Where corrections overlap, the later one in the list decides the
                // values, because its clear removes the earlier one's output on the shared span.
                abflussZeitreihenRepository.leereAbfluss(messstelle, zeitreihe, korrekturInterval, überschreibeBearbeitet, überschreibeGemessen);

                // jetzt mit diesem Korrekturwert neu berechnen:
                schreibeAbfluss(zeitreihe, messstelle, kurvengültigkeit, W_korrektur, korrekturInterval);
            }
        }
    }

    /**
     * Writes one piece with one curve validity and one correction. Outages produce gaps only in
     * continuous series; other series stay empty from the earlier clear. Curve transitions use the
     * transition computation. Every other validity must carry a curve, because kurve().get() is
     * called without a check.
     */
    private void schreibeAbfluss(Zeitreihe zeitreihe, Messstelle messstelle, Kurvengufcltigkeit gültigkeit, WKorrektur W_korrektur, Interval zeitbereich) throws Exception {
        log().info(
            "Schreibe Zeitreihe " + zeitreihe + " für " + messstelle + " von "
                + zeitformat.format(zeitbereich.getStart())
                + " bis " + zeitformat.format(zeitbereich.getEnd())
                + " mit " + gültigkeit.beschreibung()
                + " + " + W_korrektur.deltaW().to(CENTI(METRE)).getValue().doubleValue() + " cm"
        );

        if (gültigkeit.istAusfall()) {
            if (zeitreihe.istKontinuierlich()) {
                abflussZeitreihenRepository.schreibeAbflussLücken(messstelle, zeitreihe, zeitbereich);
            }
            return;
        }

        if (gültigkeit.istKurvenübergang()) {
            Kurvenufcbergang kurvenübergang = Kurvenufcbergang.ausKurvengültigkeit(gültigkeit);
            abflussZeitreihenRepository.berechneAbflussMitKurvenübergang(messstelle, zeitreihe, zeitbereich, kurvenübergang, W_korrektur);
            return;
        }

        abflussZeitreihenRepository.berechneAbfluss(messstelle, zeitreihe, zeitbereich, gültigkeit.kurve().get(), W_korrektur);
    }

    /**
     * Keeps, in input order, the validities that intervalsOverlap reports as overlapping the
     * range.
     */
    private static List<Kurvengufcltigkeit> kurvengültigkeitenIn(List<Kurvengufcltigkeit> gültigkeiten, Interval zeitbereich) {
        List<Kurvengufcltigkeit> result = new ArrayList<>();
        for (Kurvengufcltigkeit gültigkeit : gültigkeiten) {
            ZonedDateTime startOfInterval = gültigkeit.gültigVon();
            Optional<ZonedDateTime> endOfInterval = gültigkeit.gültigBis();

            if (intervalsOverlap(zeitbereich.getStart(), zeitbereich.getEnd(), startOfInterval, endOfInterval)) {
                result.add(gültigkeit);
            }
        }

        return result;
    }

    /**
     * Same filter for W corrections, used both for the whole range and again for each validity
     * piece.
     */
    private static List<WKorrektur> korrekturenIn(List<WKorrektur> korrekturen, Interval zeitbereich) {
        List<WKorrektur> result = new ArrayList<>();
        for (WKorrektur korrektur : korrekturen) {
            ZonedDateTime startOfInterval = korrektur.gültigVon();
            Optional<ZonedDateTime> endOfInterval = korrektur.gültigBis();

            if (intervalsOverlap(zeitbereich.getStart(), zeitbereich.getEnd(), startOfInterval, endOfInterval)) {
                result.add(korrektur);
            }
        }

        return result;
    }

    /**
     * The first interval is inclusive at both ends, and the second may be open-ended. Touching at
     * the second interval's end counts as overlap, while the first ending exactly at the second's
     * start does not. The callers' minus-one clipping and empty-piece checks rely on this.
     */
    private static boolean intervalsOverlap(
        ZonedDateTime interval1Start,
        ZonedDateTime interval1End,
        ZonedDateTime interval2Start,
        Optional<ZonedDateTime> interval2End
    ) {
        return (!interval1Start.isBefore(interval2Start) || interval1End.isAfter(interval2Start))
            && (interval2End.isEmpty() || !interval1Start.isAfter(interval2End.get()));
    }
}
