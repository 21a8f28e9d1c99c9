/*
 * Empty marker type; OldStorage picks a storage backend from its concrete class.
 */
package me.DorleTo.UltraPermissions.tpl.legacy.storage;

public interface SaveMethod {
}
