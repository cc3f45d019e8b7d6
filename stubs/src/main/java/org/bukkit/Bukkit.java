// Stand-in for the Bukkit API: only what pq_locker calls.
package org.bukkit;

import java.util.Collection;
import java.util.Collections;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;

public final class Bukkit {
    static PluginManager pluginManager;
    static Collection<? extends Player> players = Collections.emptyList();

    /**
     * Null until ConsoleServer sets it; Bukkit asks its server.
     */
    public static PluginManager getPluginManager() {
        return pluginManager;
    }

    public static Collection<? extends Player> getOnlinePlayers() {
        return players;
    }
}
