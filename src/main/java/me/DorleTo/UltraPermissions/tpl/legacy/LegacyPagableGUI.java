/*
 * Paged GUI that spreads the objects from getObjects over the slots from getItemSlots, with
 * previous, next, optional search and back buttons. refresh rebuilds the view from the page and
 * searchTerm fields. The paging actions change page and call refresh again. The search dialog sets
 * the term, returns to the first page, refreshes and reopens the GUI. Paging and search items are
 * built from styles in the style file's Common.GUI-Items section.
 */
package me.DorleTo.UltraPermissions.tpl.legacy;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import me.DorleTo.UltraPermissions.tpl.Callback;
import me.DorleTo.UltraPermissions.tpl.TechClass;
import me.DorleTo.UltraPermissions.tpl.XMaterial;
import me.DorleTo.UltraPermissions.tpl.dialog.UserInput;
import me.DorleTo.UltraPermissions.tpl.gui.Action;
import me.DorleTo.UltraPermissions.tpl.gui.ActionType;
import me.DorleTo.UltraPermissions.tpl.gui.AnimatedGUIItem;
import me.DorleTo.UltraPermissions.tpl.gui.CustomItem;
import me.DorleTo.UltraPermissions.tpl.legacy.animatedString.AnimatedString;

import org.bukkit.entity.Player;

public abstract class LegacyPagableGUI<OBJ> extends EasyGUI {

    private TechClass tc;

    /**
     * Only refresh reads this, so disableSearch has to be called before the first refresh to keep
     * the search button from being placed.
     */
    private boolean searchEnabled = true;
    private String searchTerm = null;
    private int page;
    private Callback<Player> back;

    public LegacyPagableGUI(Player p, TechClass tc, String internalName, String defaultTitle, int slots) {
        super(p, tc, internalName,defaultTitle, slots);

        this.tc = tc;
        this.page = 0;
        this.back = null;
    }

    public void disableSearch(){
        this.searchEnabled = false;
    }

    public void setBack(Callback<Player> back) {
        this.back = back;
    }

    public abstract Integer[] getItemSlots();

    public abstract OBJ[] getObjects();

    public abstract AnimatedGUIItem getButton(OBJ obj);

    public abstract int getPreviousButtonSlot();
    public abstract int getNextButtonSlot();
    public abstract int getSearchButtonSlot();
    public abstract int getBackButtonSlot();

    public void refresh() {
        int itemsPerPage = getItemSlots().length;

        // A null term keeps every object. Otherwise each object's button is built and kept when
        // its display name contains the term, case-sensitively and including any colour codes.
        List<OBJ> search = Arrays.stream(getObjects())
                .filter(o -> searchTerm == null || getButton(o).getCurrentItem().getItemMeta().getDisplayName().contains(searchTerm))
                .collect(Collectors.toList());

        int startIndex = page * itemsPerPage;
        // The end index is clipped to the result size. With 20 results and 9 slots, page 2 gives
        // startIndex 18 and the sublist 18 to 20, which holds two items.
        List<OBJ> items = search.subList(startIndex, startIndex + itemsPerPage < search.size() ? startIndex + itemsPerPage : search.size());

        // Rounds up, so 20 results over 9 slots give 3 pages, and no results give 0.
        int maxPages = (int) Math.round(Math.ceil(search.size() / (double) itemsPerPage));

        for (int i = 0; i < items.size(); i++) {
            OBJ item = items.get(i);
            int slot = getItemSlots()[i];

            setButton(getButton(item), slot);
        }

        // Clears the slots this page leaves empty, working back from the end of getItemSlots. With
        // 9 slots and 2 items it removes slot indexes 8 down to 2.
        for (int i = 1; i < itemsPerPage - items.size() + 1; i++) {
            int slot = getItemSlots()[getItemSlots().length - i];

            removeButton(slot);
        }

        if (page != 0) {
            // Add Previous Page Button if above page 0
            setButton(getPreviousItem(), new Action() {
                @Override
                public void run(Player player, ActionType actionType) {
                    page--;
                    refresh();
                }
            },getPreviousButtonSlot());
        } else {
            // Remove Button, is first page
            removeButton(getPreviousButtonSlot());
        }

        // With maxPages 0 after an empty search this test is false on page 0, so no next button
        // shows.
        if (page + 1 < maxPages) {
            // Add Next Page Button if not reaching last page
            setButton(getNextItem(), new Action() {
                @Override
                public void run(Player player, ActionType actionType) {
                    page++;
                    refresh();
                }
            },getNextButtonSlot());
        } else {
            // Remove Button, is last page
            removeButton(getNextButtonSlot());
        }

        // When search is off, the search slot is never touched here.
        if(searchEnabled) {
            // Search Button
            if (searchTerm == null) {
                setButton(getSearchItem(), new Action() {
                    @Override
                    public void run(Player player, ActionType actionType) {
                        new UserInput(player, tc, "§bSearch", "§7Type in a search term", "") {
                            @Override
                            public boolean onResult(String s) {
                                LegacyPagableGUI.this.searchTerm = s;
                                // A new term resets to the first page because the old page index
                                // may lie past the end of a shorter result list.
                                LegacyPagableGUI.this.page = 0;
                                LegacyPagableGUI.this.refresh();
                                LegacyPagableGUI.this.openGUI();

                                return true;
                            }
                        };
                    }
                },getSearchButtonSlot());
            } else {
                setButton(getCloseSearchItem(), new Action() {
                    @Override
                    public void run(Player player, ActionType actionType) {
                        // Unlike a new search, closing the search keeps the current page.
                        searchTerm = null;
                        refresh();
                    }
                },getSearchButtonSlot());
            }
        }

        // Without a back callback, the back slot is left as it is.
        if (back != null)
            setButton(tc.getCommon().getBackItem(), new Action() {
                @Override
                public void run(Player player, ActionType actionType) {
                    back.run(player);
                }
            }, getBackButtonSlot());
    }

    private CustomItem getPreviousItem() {
        // Each call registers the default Previous style, then builds the item from whatever style
        // the style file returns for that section and name.
        tc.getStyleFile().register(new ButtonStyle("Previous")
                .material(XMaterial.ARROW)
                .title(AnimatedString.flashing("§b§l", 30, "§f§l", 5, "Previous"))
                .lore("§7Click to go to the previous page"), "Common.GUI-Items");

        return tc.getStyleFile().getButtonStyle("Common.GUI-Items", "Previous").toItem();
    }

    private CustomItem getNextItem() {
        tc.getStyleFile().register(new ButtonStyle("Next")
                .material(XMaterial.ARROW)
                .title(AnimatedString.flashing("§b§l", 30, "§f§l", 5, "Next"))
                .lore("§7Click to go to the next page"), "Common.GUI-Items");

        return tc.getStyleFile().getButtonStyle("Common.GUI-Items", "Next").toItem();
    }

    private CustomItem getSearchItem() {
        tc.getStyleFile().register(new ButtonStyle("Search")
                .material(XMaterial.COMPASS)
                .title(AnimatedString.flashing("§b§l", 30, "§f§l", 5, "Search"))
                .lore("§7Click to search"), "Common.GUI-Items");

        return tc.getStyleFile().getButtonStyle("Common.GUI-Items", "Search").toItem();
    }

    private CustomItem getCloseSearchItem() {
        tc.getStyleFile().register(new ButtonStyle("CloseSearch")
                .material(XMaterial.REDSTONE_BLOCK)
                .title(AnimatedString.flashing("§c§l", 30, "§f§l", 5, "Search"))
                .lore("§7Click to §cclose &7the search"), "Common.GUI-Items");

        return tc.getStyleFile().getButtonStyle("Common.GUI-Items", "CloseSearch").toItem();
    }

}
