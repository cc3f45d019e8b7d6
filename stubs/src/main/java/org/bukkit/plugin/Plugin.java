// Stand-in for the Bukkit API: only what pq_locker calls.
package org.bukkit.plugin;

public interface Plugin {
}
