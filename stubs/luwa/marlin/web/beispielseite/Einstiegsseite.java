// Replacement of the Marlin shared library's class, written from grinder's calls.
package luwa.marlin.web.beispielseite;

import java.util.List;

import luwa.marlin.web.OutputView;

/**
 * Entry page of a component: its title and a list of example links.
 */
public class Einstiegsseite implements OutputView {
    private final String titel;
    private final List<BeispielLink> links;

    public Einstiegsseite(String titel, List<BeispielLink> links) {
        this.titel = titel;
        this.links = links;
    }

    @Override
    public String html() {
        StringBuilder html = new StringBuilder("<!DOCTYPE html>\n<html><head><meta charset=\"UTF-8\"><title>")
            .append(titel).append("</title></head>\n<body><h1>").append(titel).append("</h1>\n<ul>\n");
        for (BeispielLink link : links)
            html.append("<li><a href=\"").append(link.href).append("\">").append(link.text).append("</a></li>\n");
        return html.append("</ul></body></html>\n").toString();
    }

    public static final class BeispielLink {
        private final String text;
        private final String href;

        private BeispielLink(String text, String href) {
            this.text = text;
            this.href = href;
        }

        public static BeispielLink link(String text, String href) {
            return new BeispielLink(text, href);
        }
    }
}
