package me.DorleTo.UltraPermissions.tpl;

import me.DorleTo.UltraPermissions.tpl.gui.CustomItem;

/**
 * Items that look the same on every screen.
 */
public class Common {

    public static CustomItem getBackButton() {
        return new CustomItem(XMaterial.ARROW).name("§cBack");
    }
}
