package me.DorleTo.UltraPermissions.internal;

import java.lang.reflect.Field;

import org.bukkit.entity.Player;
import org.bukkit.permissions.PermissibleBase;

public class PermissibleInjector {

    /**
     * Puts the permissible into the "perm" field that the server's player class, or one of its
     * superclasses, keeps the player's permissible in.
     */
    public static void inject(Player player, PermissibleBase permissible) throws NoSuchFieldException, IllegalAccessException {
        for (Class<?> type = player.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField("perm");
                field.setAccessible(true);
                field.set(player, permissible);
                return;
            } catch (NoSuchFieldException e) {
                // not declared here, try the superclass
            }
        }

        throw new NoSuchFieldException("perm");
    }
}
