// Stand-in for the Bukkit API: only what pq_locker calls.
package org.bukkit;

public interface World {
    String getName();
}
