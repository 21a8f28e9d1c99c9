// Stand-in for the Bukkit server API (not the real server): fired before a player is let in.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class PlayerLoginEvent extends Event {
    private static final HandlerList handlers = new HandlerList();

    public enum Result { ALLOWED, KICK_FULL, KICK_BANNED, KICK_WHITELIST, KICK_OTHER }

    private final Player player;
    private volatile Result result = Result.ALLOWED;
    private volatile String message = "";

    /**
     * Bukkit's constructor also takes the hostname and address the player connected with; this
     * stub takes only the player.
     */
    public PlayerLoginEvent(Player player) { this.player = player; }

    public Player getPlayer() { return player; }
    public Result getResult() { return result; }
    public String getKickMessage() { return message; }

    public void allow() {
        result = Result.ALLOWED;
        message = "";
    }

    public void disallow(Result result, String message) {
        this.result = result;
        this.message = message;
    }

    @Override public HandlerList getHandlers() { return handlers; }
    public static HandlerList getHandlerList() { return handlers; }
}
