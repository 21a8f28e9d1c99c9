/*
 * Holds an array of permissions and narrows it through chained filters. Each filter replaces the
 * held array with the matches and returns the same collection, so the order of filters does not
 * change the result, but filtering cannot be undone. has then answers whether the remaining
 * permissions grant a node. It expands the requested node into the wildcard forms that would cover
 * it and expands each stored permission into its children. Any overlap counts as a match, and a
 * negative match overrides positive ones. On a server named BungeeCord, stored permissions are not
 * expanded into children.
 */
package me.DorleTo.UltraPermissions.utility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.stream.Stream;

import me.DorleTo.UltraPermissions.UpermsPlugin;
import me.DorleTo.UltraPermissions.storage.objects.Group;
import me.DorleTo.UltraPermissions.storage.objects.Permission;
import me.DorleTo.UltraPermissions.storage.objects.User;

import org.apache.commons.lang.ArrayUtils;

public class PermissionCollection {

    public UpermsPlugin upermsPlugin;
    public Permission[] permissions;

    public PermissionCollection(UpermsPlugin upermsPlugin, Permission[] permissions){
        this.upermsPlugin = upermsPlugin;
        this.permissions = permissions;
    }

    public PermissionCollection(UpermsPlugin upermsPlugin, ArrayList<Permission> permissions){
        this.upermsPlugin = upermsPlugin;
        // The list is copied into an array, so later changes to the list do not reach this
        // collection.
        this.permissions = permissions.toArray(new Permission[permissions.size()]);
    }

    public PermissionCollection users(User... users){
        // Drops permissions that have no player holder, as well as those whose holder is not among
        // the given users.
        permissions = getStream().filter(permission -> permission.getPlayerHolder() != null ? ArrayUtils.contains(users, permission.getPlayerHolder()) : false).toArray(size -> new Permission[size]);
        return this;
    }

    public PermissionCollection groups(Group... groups){
        permissions = getStream().filter(permission -> permission.getGroupHolder() != null ? ArrayUtils.contains(groups, permission.getGroupHolder()) : false).toArray(size -> new Permission[size]);
        return this;
    }

    public PermissionCollection holders(String... holders){
        // Matches the plain holder string; PermissionCreator stores a group's id as text or a
        // player's UUID there.
        permissions = getStream().filter(permission -> ArrayUtils.contains(holders, permission.getHolder())).toArray(size -> new Permission[size]);
        return this;
    }

    public PermissionCollection servers(boolean includeGlobal, String... servers){
        permissions = getStream().filter(permission -> (includeGlobal && permission.getServer().equals("*")) || ArrayUtils.contains(servers, permission.getServer())).toArray(size -> new Permission[size]);
        return this;
    }

    public PermissionCollection worlds(boolean includeGlobal, String... worlds){
        permissions = getStream().filter(permission -> (includeGlobal && permission.getWorld().equals("*")) || ArrayUtils.contains(worlds, permission.getWorld())).toArray(size -> new Permission[size]);
        return this;
    }

    public PermissionCollection bungee(){
        // Compares the server with "BungeeCord" exactly, including case; spigot keeps the exact
        // complement.
        permissions = getStream().filter(permission -> permission.getServer().equals("BungeeCord")).toArray(size -> new Permission[size]);
        return this;
    }

    public PermissionCollection spigot(){
        permissions = getStream().filter(permission -> !permission.getServer().equals("BungeeCord")).toArray(size -> new Permission[size]);
        return this;
    }

    public PermissionCollection ids(Integer... ids){
        permissions = getStream().filter(permission -> ArrayUtils.contains(ids, permission.getId())).toArray(size -> new Permission[size]);
        return this;
    }

    public PermissionCollection exact(String permission){
        // Keeps every permission whose name equals the given one ignoring case, not just the
        // first.
        permissions = getStream().filter(perm -> perm.getName().equalsIgnoreCase(permission)).toArray(size -> new Permission[size]);
        return this;
    }

    public PermissionCollection thisServer(boolean includeGlobal){
        // Global "*" permissions are kept only when includeGlobal is true.
        return servers(includeGlobal, upermsPlugin.getServerName());
    }

    public PermissionCollection negatives(){
        permissions = getStream().filter(permission -> !permission.isPositive()).toArray(size -> new Permission[size]);
        return this;
    }

    public PermissionCollection positives(){
        permissions = getStream().filter(permission -> permission.isPositive()).toArray(size -> new Permission[size]);
        return this;
    }

    public PermissionCollection polarity(boolean polarity){
        permissions = getStream().filter(permission -> permission.isPositive() == polarity).toArray(size -> new Permission[size]);
        return this;
    }

    public boolean has(String perm){
        perm = perm.toLowerCase(); // we dont want to fail because of cases
        // For "a.b.c" this yields "*", "a.b.c", "a.*", "a.b.*" and "a.b.c.*".
        String[] permissionNodeWithWildcards = getNodeWithWildcards(perm);

        // Stays false for an empty collection or when nothing matches.
        boolean has = false;

        for(Permission permission : permissions){
            String[] permissionNodeWithChildren = getNodeWithChildren(permission.getName());

            for(String s : permissionNodeWithChildren){
                // The stored node is lowercased too, so a stored "Fly.Use" matches a request for
                // "fly.use".
                if(ArrayUtils.contains(permissionNodeWithWildcards, s.toLowerCase())){
                    if(!permission.isPositive()) return false; // a matching negative permission always wins
                    // A positive match does not return at once, because a later negative match
                    // must still be able to deny.
                    has = true;
                }
            }
        }

        return has;
    }

    private String[] getNodeWithChildren(String node){
        // On a server named BungeeCord, in any case, only the node itself is compared, without its
        // children.
        if(upermsPlugin.getServerName().equalsIgnoreCase("BungeeCord")) return new String[]{node};
        return new BukkitChildrenResolver().getNodeWithChildren(node);
    }

    private String[] getNodeWithWildcards(String permission){
        ArrayList<String> permissions = new ArrayList<>();
        permissions.add("*");
        permissions.add(permission);

        String incremental = "";
        for(String node : permission.split("\\.")){
            // The dot goes before every segment but the first, so the prefixes build as "a", "a.b"
            // and "a.b.c".
            if(!incremental.equals("")) incremental += ".";
            incremental += node;
            permissions.add(incremental + ".*");
        }

        return permissions.toArray(new String[permissions.size()]);
    }

    public Permission[] get(){
        return permissions;
    }

    public ArrayList<Permission> getList(){
        // Returns a new list on each call, so adding to or removing from it leaves this collection
        // unchanged.
        return new ArrayList<>(Arrays.asList(permissions));
    }

    public Stream<Permission> getStream(){
        return Arrays.stream(permissions);
    }
}
