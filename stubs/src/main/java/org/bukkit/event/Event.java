// Stand-in for the Bukkit API: only what pq_locker calls.
package org.bukkit.event;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;

/** What a player does to a block; a cancelled event leaves the world as it was. */
public abstract class Event {
    private final Block block;
    private final Player player;
    private boolean cancelled;

    protected Event(Block block, Player player) {
        this.block = block;
        this.player = player;
    }

    public Block getBlock() {
        return block;
    }

    public Player getPlayer() {
        return player;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }
}
