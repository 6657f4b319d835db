package luwa.marlin.grinder.repository;

import luwa.marlin.grinder.domue4ne.Abflusskurve;
import luwa.marlin.grinder.domue4ne.Kurvenufcbergang;
import luwa.marlin.grinder.domue4ne.Messstelle;
import luwa.marlin.grinder.domue4ne.WKorrektur;
import luwa.marlin.grinder.domue4ne.Zeitreihe;
import luwa.marlin.grinder.time.Interval;

/**
 * Implementations only insert Q values where no row exists yet for the same station and time, so
 * whatever leereAbfluss removes beforehand decides which values get recomputed. In the transition
 * formula the two weights always add up to 1. Example: t_von = 10:00, t_bis = 11:00, t = 10:15
 * gives 0.25 for curve 2 and 0.75 for curve 1. At t_von curve 1 counts alone, and at t_bis curve 2
 * counts alone.
 */
public interface AbflussZeitreihenRepository {
    /**
     * Leert die Q-Zeitreihe der Messstelle, um sie neu zu berechnen.
     *
     * @param messstelle
     *     Messstelle, deren Q-Zeitreihe geleert werden soll
     * @param zeitreihe
     *     Zeitreihe, deren Q-Reihe gelöscht werden soll
     * @param zeitbereich
     *     Zeitbereich, der neu berechnet werden soll
     * @param leereBearbeitet
     *     Flag, ob bearbeitete Abflusswerte gelöscht werden sollen oder nicht. Ob bearbeitete Werte gelöscht werden
     *     sollen, haengt davon ab, ob die Q-Neu-Berechnung ueberschreibt_bearbeitet gesetzt hatte.
     * @param leereGemessen
     *     Flag, ob gemessene Abflusswerte gelöscht werden sollen oder nicht. Ob gemessene Werte gelöscht werden
     *     sollen, haengt davon ab, ob die Q-Neu-Berechnung ueberschreibt_gemessen gesetzt hatte.
     */
    void leereAbfluss(Messstelle messstelle, Zeitreihe zeitreihe, Interval zeitbereich, boolean leereBearbeitet,
                             boolean leereGemessen) throws Exception;

    /**
     * Fuege in die Abflusszeitreihe Luecken ein, fuer die der Abfluss berechnet werden soll aber noch kein Abflusswert
     * in der Datenbank existiert.
     *
     * @param messstelle
     *     Messstelle, fuer die die Abfluss-Luecken eingefuegt werden sollen
     * @param zeitreihe
     *     Zeitreihe, in die Luecken eingefuegt werden sollen
     * @param zeitbereich
     *     Zeitbereich, fuer den die Abfluss-Luecken eingefuegt werden sollen
     */
    void schreibeAbflussLücken(Messstelle messstelle, Zeitreihe zeitreihe, Interval zeitbereich)
            throws Exception;

    /**
     * Berechne den Abflusses für eine Messstelle in einem bestimmten Zeitbereich durch eine Nicht-Übergangs-Abflusskurve.
     * <p>
     * Sollen Werte im Abfluss überschrieben werden dürfen (z.B. bei einer möglichen Neuberechnung des Abflusses,
     * Messübertragung etc.), müssen diese vorher gelöscht werden.
     *
     * @param zeitreihe
     *     Zeitreihe, für die der Abfluss berechnet werden soll
     * @param messstelle
     *     Messstelle, für die der Abfluss berechnet werden soll
     * @param zeitbereich
     *     Anfang und Ende des Zeitbereichs (jeweils inklusive), für den der Abfluss berechnet werden soll
     * @param abflusskurve
     *     Abflusskurve, die verwendet werden soll
     * @param W_korrektur
     *     W-Korrektur, die auf die Wasserstände vor der Abflussberechnung angewendet werden soll
     */
    void berechneAbfluss(Messstelle messstelle, Zeitreihe zeitreihe, Interval zeitbereich,
                               Abflusskurve abflusskurve, WKorrektur W_korrektur) throws Exception;

    /**
     * Berechnet den Abfluss für eine Messstelle in einem bestimmten Zeitbereich; bei sich überlappenden
     * Kurvengültigkeiten wird der Übergang zwischen den Abflusskurven linear gewichtet berechnet.
     * <p>
     * Im Folgenden bezeichnen t_von & t_bis Anfangs- und Endzeitpunkt der Kurven-Übergangsphase sowie w_von & w_bis die
     * Wasserstände zu diesen Zeitpunkten. Sei w_kurve(w_eingabe) eine Funktion, die für einen gegebenen Wasserstand
     * w_eingabe mithilfe einer Abflusskurve den daraus berechneten Abfluss zurückliefert. Man berechnet den Abfluss
     * dann als
     * <pre>
     *        (t-t_von)                                  (t_bis-t)
     * q = --------------- * w_kurve_2(w_eingabe_2) + --------------- * w_kurve_1(w_eingabe_1)
     *     (t_bis - t_von)                            (t_bis - t_von)
     * </pre>
     * <p>
     * Sollen Werte im Abfluss überschrieben werden dürfen (z.B. bei einer möglichen Neuberechnung des Abflusses,
     * Messübertragung etc.), müssen diese vorher gelöscht werden.
     *
     * @param zeitreihe
     *     Zeitreihe, für die der Abfluss berechnet werden soll
     * @param messstelle
     *     Messstelle, für die der Abfluss berechnet werden soll
     * @param zeitbereich
     *     Anfang und Ende des Zeitbereichs (jeweils inklusive), für den der Abfluss berechnet werden soll
     * @param kurvenübergang
     *     Kurvenübergang, über dem der Abfluss berechnet werden soll
     * @param W_korrektur
     *     W-Korrektur, die auf die Wasserstände vor der Abflussberechnung angewendet werden soll
     */
    void berechneAbflussMitKurvenübergang(Messstelle messstelle, Zeitreihe zeitreihe, Interval zeitbereich,
                                                Kurvenufcbergang kurvenübergang, WKorrektur W_korrektur)
            throws Exception;
}
