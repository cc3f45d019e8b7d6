// Stand-in for the Bukkit API: only what pq_locker calls.
package org.bukkit.event.player;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;

public class PlayerInteractEvent extends Event {
    public PlayerInteractEvent(Player player, Block clicked) {
        super(clicked, player);
    }

    public Block getClickedBlock() {
        return getBlock();
    }
}
