package me.DorleTo.UltraPermissions;

import me.DorleTo.UltraPermissions.storage.objects.Group;
import me.DorleTo.UltraPermissions.storage.objects.User;

import net.md_5.bungee.api.event.PermissionCheckEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.event.EventHandler;
import net.md_5.bungee.event.EventPriority;

/**
 * A proxy plugin that uses the proxy's API as others would (ProxyTest puts it in a jar of its own), and grants every
 * "given." permission before the proxy's plugin answers.
 */
public class ProxyCaller extends Plugin implements Listener {

    @Override
    public void onEnable() {
        UpermsPlugin api = UltraPermissionsBungee.getAPI();
        User alice = api.getUser("ALICE");
        getLogger().info("running " + (api == getProxy().getPluginManager().getPlugin("UltraPermissions")) + ", found "
                + api.getGroup("Staff").getName() + " and " + alice.getActiveGroups().get(0).getName());

        Group made = api.createGroup("made").create();
        made.createPermission("BungeeCord:made.node").create();
        alice.addGroup(made);
        alice.save();
        getProxy().getPluginManager().registerListener(this, this);
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void grant(PermissionCheckEvent e) {
        if (e.getPermission().startsWith("given."))
            e.setHasPermission(true);
    }
}
