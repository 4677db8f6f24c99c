// Stand-in for the Bukkit API (not served on Maven Central): static access to the running stand-in Server.
package org.bukkit;

import java.util.logging.Logger;

public final class Bukkit {
    private static Server server;

    /**
     * Can be set again, while Bukkit throws.
     */
    public static void setServer(Server server) { Bukkit.server = server; }

    public static OfflinePlayer[] getOfflinePlayers() { return server.getOfflinePlayers(); }

    public static Logger getLogger() { return server.getLogger(); }
}
