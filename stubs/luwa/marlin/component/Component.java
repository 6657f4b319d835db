// Replacement of the Marlin shared library's class, written from grinder's calls.
package luwa.marlin.component;

/**
 * The server components of the Marlin system; only grinder is named here.
 */
public enum Component {
    grinder
}
