/*
 * Builds the network configuration for the grinder component and starts the web server, which also
 * starts the background poller, on it.
 */
package luwa.marlin.grinder;

import luwa.marlin.component.Component;
import luwa.marlin.configuration.ConfiguredNetwork;

public final class Main {
    private Main() {}

    public static void main(String[] args) throws Exception {
        ConfiguredNetwork network = ConfiguredNetwork.forService(Component.grinder);
        new WebServer().startFor(network);
    }
}
