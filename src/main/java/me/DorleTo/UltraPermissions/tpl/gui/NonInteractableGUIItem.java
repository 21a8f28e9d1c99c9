package me.DorleTo.UltraPermissions.tpl.gui;

/**
 * An item that only shows something; clicking it does nothing.
 */
public class NonInteractableGUIItem extends GUIItem {

    public NonInteractableGUIItem(CustomItem item, int slot) {
        super(item, slot);
    }
}
