// Stand-in for the Bukkit API: only what pq_locker calls.
package org.bukkit.entity;

import java.util.Set;
import java.util.UUID;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;

public interface Player extends CommandSender {
    String getName();

    UUID getUniqueId();

    boolean hasPermission(String permission);

    Block getTargetBlock(Set<Material> transparent, int maxDistance);
}
