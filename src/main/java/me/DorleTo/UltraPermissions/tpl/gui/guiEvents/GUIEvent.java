package me.DorleTo.UltraPermissions.tpl.gui.guiEvents;

/**
 * Tells a GUI that its player acted on it; GUI.onEvent receives one for every click.
 */
public class GUIEvent {
}
