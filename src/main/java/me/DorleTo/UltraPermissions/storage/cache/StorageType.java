/*
 * Kinds of cached data a reload can target.
 */
package me.DorleTo.UltraPermissions.storage.cache;

public enum StorageType {

    PERMISSION, GROUP, USER

}
