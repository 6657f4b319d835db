// Replacement of the Marlin shared library's class, written from grinder's calls.
package luwa.marlin.configuration;

import java.util.Locale;
import java.util.Optional;

import luwa.marlin.component.Component;

/**
 * Host and port of a component, read from <COMPONENT>_HOST and <COMPONENT>_PORT, e.g.
 * GRINDER_HOST and GRINDER_PORT. Unset, they are localhost and 8080.
 */
public final class ConfiguredNetwork {
    private final String host;
    private final int port;

    private ConfiguredNetwork(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public static ConfiguredNetwork forService(Component component) {
        String prefix = component.name().toUpperCase(Locale.ROOT);
        return new ConfiguredNetwork(
            Optional.ofNullable(System.getenv(prefix + "_HOST")).orElse("localhost"),
            Integer.parseInt(Optional.ofNullable(System.getenv(prefix + "_PORT")).orElse("8080")));
    }

    public String host() {
        return host;
    }

    public int port() {
        return port;
    }
}
