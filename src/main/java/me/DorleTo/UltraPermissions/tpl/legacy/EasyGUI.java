/*
 * Base for fixed-size GUIs whose title and button styles come from the style file's GUI-Settings
 * section, keyed by an internal name. The constructor registers the GUI, reads back its settings
 * and sets the title and slot count. Subclasses then look up styles by name and place them as
 * buttons.
 */
package me.DorleTo.UltraPermissions.tpl.legacy;

import me.DorleTo.UltraPermissions.tpl.TechClass;
import me.DorleTo.UltraPermissions.tpl.gui.Action;
import me.DorleTo.UltraPermissions.tpl.gui.AnimatedGUIItem;
import me.DorleTo.UltraPermissions.tpl.gui.CustomItem;
import me.DorleTo.UltraPermissions.tpl.gui.FixedGUI;

import org.bukkit.entity.Player;

public abstract class EasyGUI extends FixedGUI implements GUISettingsProvider {

    private TechClass tc;
    private String internalName;
    private String defaultTitle;
    private GUISettings guiSettings;

    public EasyGUI(Player p, TechClass tc, String internalName, String defaultTitle, int slots) {
        super(p, tc);

        this.tc = tc;
        this.internalName = internalName;
        this.defaultTitle = defaultTitle;

        tc.getStyleFile().register(this, "GUI-Settings");

        // The title comes from the loaded settings; within this class, defaultTitle is only stored
        // for getDefaultTitle.
        this.guiSettings = tc.getStyleFile().getGUISettings("GUI-Settings", internalName);

        setTitle(guiSettings.getTitle());
        setSlots(slots);
    }

    public String getInternalName() {
        return internalName;
    }

    public String getDefaultTitle() {
        return defaultTitle;
    }

    public ButtonStyle getStyle(String name) {
        for (ButtonStyle style : guiSettings.getButtonStyles())
            if (style.getName().equals(name))
                return style;

        // Names must match exactly. On a miss the name is logged and null is returned, and getItem
        // then calls toItem on that null.
        tc.log("§cCannot get " + name + " in " + internalName);
        return null;
    }

    public CustomItem getItem(String name) {
        return getStyle(name).toItem();
    }

    public void setButton(CustomItem i, Action a, int slot) {
        super.addButton(new AnimatedGUIItem(i, a, slot));
    }

    public void setButton(CustomItem i, Action a) {
        super.addButton(new AnimatedGUIItem(i, a, 0));
    }
}
