// Replacement of the Marlin shared library's class, written from grinder's calls.
package luwa.marlin.web;

/**
 * A view that renders itself as an HTML document.
 */
public interface OutputView {
    String html();
}
