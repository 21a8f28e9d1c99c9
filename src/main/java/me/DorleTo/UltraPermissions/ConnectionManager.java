/*
 * Makes sure each player has a stored user record and swaps in the plugin's own permissible when
 * they log in. The constructor first runs the login path for players who are already online. It
 * then registers the class, so later PlayerLoginEvents reach login(Player) through the event
 * handler. login keeps the stored name in step with the player, or creates a user holding every
 * default group.
 */
package me.DorleTo.UltraPermissions;

import me.DorleTo.UltraPermissions.internal.ModifiedPermissible;
import me.DorleTo.UltraPermissions.internal.PermissibleInjector;
import me.DorleTo.UltraPermissions.storage.objects.User;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerLoginEvent;

public class ConnectionManager implements Listener {

    public ConnectionManager() {
        for(Player player : Bukkit.getOnlinePlayers())
            login(player);

        Bukkit.getPluginManager().registerEvents(this, UltraPermissions.i);
    }

    public void login(Player player) {
        User user = UltraPermissions.i.getUser(player);

        if (user != null) {
            // The user is found by player, so a renamed player keeps the record and only the
            // stored name is rewritten and saved.
            if(!user.getName().equals(player.getName())) {
                user.setPlayerName(player.getName());
                user.save();
            }
        } else {
            // New users get each default group before the single save, so the first stored state
            // already includes them.
            user = UltraPermissions.i.createUser(player.getUniqueId(), player.getName(), true);

            UltraPermissions.i.getGroups().defaults().getStream().forEach(user::addGroup);
            user.save();
        }

        try {
            //Replace the player's permissible with the plugin's own implementation
            PermissibleInjector.inject(player, new ModifiedPermissible(player));
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs at LOW priority, before handlers at NORMAL and higher see the event.
     */
    @EventHandler(priority = EventPriority.LOW)
    public void login(PlayerLoginEvent e) {
        login(e.getPlayer());
    }

}
