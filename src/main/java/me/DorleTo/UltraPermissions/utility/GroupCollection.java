/*
 * Holds an array of groups and narrows it through chained calls. Each filter replaces the held
 * array with a new array of the matches and returns the same collection, while the two sort
 * methods reorder the current array in place. The constructor sorts by ascending priority, so
 * results come out lowest priority first unless bestToWorst is called. Filtering cannot be undone,
 * so call clone first when the unfiltered set is still needed.
 */
package me.DorleTo.UltraPermissions.utility;

import java.util.Arrays;
import java.util.Comparator;
import java.util.stream.Stream;

import me.DorleTo.UltraPermissions.UpermsPlugin;
import me.DorleTo.UltraPermissions.storage.objects.Group;

import org.apache.commons.lang.ArrayUtils;

public class GroupCollection {

    private UpermsPlugin upermsPlugin;
    private Group[] groups;

    /**
     * The caller's own array is sorted here, not a copy, so its order changes too.
     */
    public GroupCollection(UpermsPlugin upermsPlugin, Group[] groups){
        this.upermsPlugin = upermsPlugin;
        this.groups = groups;

        worstToBest();
    }

    public GroupCollection worstToBest(){
        Arrays.sort(groups, new Comparator<Group>() {
            @Override
            public int compare(Group o1, Group o2) {
                return o1.getPriority() - o2.getPriority();
            }
        });
        return this;
    }

    public GroupCollection bestToWorst(){
        Arrays.sort(groups, new Comparator<Group>() { @Override public int compare(Group o1, Group o2) { return o2.getPriority() - o1.getPriority(); } });
        return this;
    }

    public GroupCollection servers(boolean includeGlobal, String... servers){
        // A group on server "*" passes only when includeGlobal is true, or when "*" is itself one
        // of the given servers; for example servers(false, "lobby") keeps "lobby" groups and drops
        // "*" groups.
        this.groups = getStream().filter(group -> (includeGlobal && group.getServer().equals("*")) || ArrayUtils.contains(servers, group.getServer())).toArray(size -> new Group[size]);
        return this;
    }

    public GroupCollection thisServer(){
        // Unlike servers, this always keeps global "*" groups.
        this.groups = getStream().filter(group -> group.getServer().equals("*") || group.getServer().equals(upermsPlugin.getServerName())).toArray(size -> new Group[size]);
        return this;
    }

    public GroupCollection worlds(boolean includeGlobal, String... worlds){
        this.groups = getStream().filter(group -> (includeGlobal && group.getWorld().equals("*")) || ArrayUtils.contains(worlds, group.getWorld())).toArray(size -> new Group[size]);
        return this;
    }

    public GroupCollection ids(Integer... ids){
        this.groups = getStream().filter(group -> ArrayUtils.contains(ids, group.getId())).toArray(size -> new Group[size]);
        return this;
    }

    public GroupCollection defaults(){
        this.groups = getStream().filter(group -> group.isDefault()).toArray(size -> new Group[size]);
        return this;
    }

    public Group exact(String name){
        // Returns the first name match in the current order, or null when none matches.
        return getStream().filter(group -> group.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    public Group[] get(){
        return groups;
    }

    public Stream<Group> getStream(){
        return Arrays.stream(groups);
    }

    public GroupCollection clone(){
        // The copy is re-sorted lowest priority first by the constructor, so a bestToWorst order
        // is not carried over.
        return new GroupCollection(upermsPlugin, groups.clone());
    }
}
