// Stand-in for the Bukkit API: only what pq_locker calls.
package org.bukkit.command;

public interface CommandSender {
    void sendMessage(String message);
}
