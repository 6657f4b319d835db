/*
 * Groups the five repositories a calculation needs, so callers obtain each of them from a single
 * object.
 */
package luwa.marlin.grinder.repository;

public interface Repositories {
    BerechnungsanfragenRepository berechnungsanfragenRepository();

    KurvengufcltigkeitenRepository kurvengültigkeitenRepository();

    MessstellenKonfigurationRepository messstellenKonfigurationRepository();

    AbflussZeitreihenRepository abflussZeitreihenRepository();

    KorrekturwertRepository korrekturwertRepository();
}
