/*
 * Builds a 54-slot chest menu that shows top donors as player heads, plus a page-view counter, a
 * back button and a donate button. The constructor starts a DonationFetcher. Its success callback
 * stores the viewer's own amount, the donors of at least 10 and the view count, then calls
 * openGUI, after which getGUIItems and getCurrentTitle read those fields. On failure the inventory
 * is closed, a chat message is sent and openGUI is not called. onEvent does nothing; clicks are
 * handled by each ClickableGUIItem.
 */
package me.DorleTo.UltraPermissions.tpl.donors;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import me.DorleTo.UltraPermissions.base.SpigotTechPlugin;
import me.DorleTo.UltraPermissions.tpl.Callback;
import me.DorleTo.UltraPermissions.tpl.Common;
import me.DorleTo.UltraPermissions.tpl.XMaterial;
import me.DorleTo.UltraPermissions.tpl.animations.WaveEffect;
import me.DorleTo.UltraPermissions.tpl.gui.ActionType;
import me.DorleTo.UltraPermissions.tpl.gui.ClickableGUIItem;
import me.DorleTo.UltraPermissions.tpl.gui.CustomItem;
import me.DorleTo.UltraPermissions.tpl.gui.GUI;
import me.DorleTo.UltraPermissions.tpl.gui.GUIItem;
import me.DorleTo.UltraPermissions.tpl.gui.NonInteractableGUIItem;
import me.DorleTo.UltraPermissions.tpl.gui.guiEvents.GUIEvent;
import me.DorleTo.UltraPermissions.tpl.titleAndActionbar.Title;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

public class DonationGUI extends GUI {

    private SpigotTechPlugin plugin;
    private Callback<Player> back;
    /**
     * Stays 0 unless the fetched list holds an entry whose userid is "1"; a value of 0 selects the
     * generic title.
     */
    private long moneyDonated = 0;
    private Donator[] donators;
    private long views;

    public DonationGUI(Player opener, SpigotTechPlugin plugin, Callback<Player> back) {
        super(opener, plugin);

        this.plugin = plugin;
        this.back = back;

        new DonationFetcher() {

            @Override
            public void onSuccess(Donator[] donators, long views) {
                // Taken from the full list before the 10-or-more filter, so an amount of any size
                // changes the title.
                Donator yourself = Arrays.stream(donators).filter(d -> d.getUserid().equals("1")).findFirst().orElse(null);
                if(yourself != null) moneyDonated = yourself.getAmount();

                // Keeps the descending order from the fetcher, so rank 1 in the menu is the
                // largest qualifying donor.
                DonationGUI.this.donators = Arrays.stream(donators).filter(donator -> donator.getAmount()>=10.0).toArray(Donator[]::new);
                DonationGUI.this.views = views;

                openGUI();
            }

            @Override
            public void onFailure() {
                opener.closeInventory();
                opener.sendMessage(plugin.getPrefix() + "§cFailed §7to retrieve donors. Please retry later");
            }
        };
    }

    /**
     * Row i holds the slots for exactly i+1 donors, from 1 up to 11; getGUIItems picks the row
     * whose length equals the donor count.
     */
    private final int[][] layouts =
            {
                {23},

                {21, 25},
                {21, 23, 25},

                {20, 13, 15, 26},
                {14, 20, 26, 31, 33},
                {13, 15, 20, 26, 31, 33},

                {12, 14, 16, 29, 35, 48, 52},
                {12, 14, 16, 29, 32, 35, 48, 52},

                {12, 13, 15, 16, 20, 23, 26, 30, 34},
                {12, 13, 15, 16, 20, 23, 26, 30, 34, 41},
                {12, 16, 20, 22, 24, 26, 28, 32, 36, 39, 43},
        };

    @Override
    public void onEvent(GUIEvent e) {
        
    }

    @Override
    public int getCurrentSlots() {
        return 54;
    }

    @Override
    public String getCurrentTitle() {
        // Example: an own amount of 25 shows "You donated 25.00 € Thank you"; the amount is a
        // whole number, so ".00" is added as text.
        return moneyDonated == 0 ? "Donators of Sample Dev's Plugins" : "You donated " + moneyDonated + ".00 € Thank you";
    }

    @Override
    public GUIItem[] getGUIItems() {
        List<GUIItem> items = new ArrayList<>();

        // Example: 3 donors choose {21, 23, 25}. With 0 or with more than 11 donors no row matches
        // and the 11-slot row is used; the loop below then places nothing or stops after 11 heads.
        int[] layout = Arrays.stream(layouts).filter(l -> l.length == donators.length).findFirst().orElse(layouts[layouts.length-1]);

        int i = 0;
        for (Donator donator : donators) {
            // The largest layout has a limited number of slots
            if (i >= layout.length) break;

            // The 1-based rank shown at the start of the item name.
            int position = i+1;
            int slot = layout[i];

            ChatColor[] colors = {
                    ChatColor.AQUA,
                    ChatColor.BLUE,
                    ChatColor.DARK_AQUA,
                    ChatColor.DARK_BLUE,
                    ChatColor.DARK_GREEN,
                    ChatColor.DARK_PURPLE,
                    ChatColor.DARK_RED,
                    ChatColor.GOLD,
                    ChatColor.YELLOW,
                    ChatColor.RED,
            };

            // A new Random picks each name colour, so colours can differ every time the items are
            // built.
            ChatColor chatColor = colors[new Random().nextInt(colors.length)];

            CustomItem donatorHead = new CustomItem(XMaterial.PLAYER_HEAD)
                    .name("§f" + position + ". " + chatColor + "§l" + donator.getDonorName())
                    .lore(
                            "§7" + donator.getDonorLine(),
                            "",
                            "§7Donated §e" + donator.getAmount() + ".00 Euro"
                    )
                    .skull(donator.getDonorSkin());

            items.add(new NonInteractableGUIItem(donatorHead, slot));
            i++;
        }

        /*
        ====================
        Views Item
        ====================
         */
        CustomItem viewsItem = new CustomItem(XMaterial.PAPER)
                .name(new WaveEffect("§b§l", "§f§l", 3, "Page Views").getCurrentFrame())
                .lore(
                        "§7This page has been viewed §a" + views + " times"
                );
        // None of the layout rows use slots 47, 50 or 53, so the three fixed items never overlap a
        // donor head.
        items.add(new NonInteractableGUIItem(viewsItem, 47));

        /*
        ====================
        Back Item
        ====================
         */
        items.add(new ClickableGUIItem(Common.getBackButton(), 50) {
            @Override
            public void onClick(Player clicker, ActionType clickType) {
                // Leaves navigation to the callback given at construction and passes it whoever
                // clicked.
                back.run(clicker);
            }
        });

        /*
        ====================
        Donate Item
        ====================
         */
        CustomItem donateItem = new CustomItem(XMaterial.ANVIL)
                .name("§b§lDonate")
                .lore("§7Click to show Link",
                        "",
                        "§7If you like " + plugin.getName() + ", consider",
                        "§7donating to support future development",
                        "",
                        "§7This GUI shows donations above §e10.00 €");
        items.add(new ClickableGUIItem(donateItem, 53) {
            @Override
            public void onClick(Player clicker, ActionType clickType) {
                clicker.closeInventory();
                Title.sendFullTitle(clicker, 3, 60, 3, "§bDonating", "§7Thanks for consider donating!");
                clicker.sendMessage(plugin.getPrefix() + "§7Donation Link:");
                clicker.sendMessage(plugin.getPrefix() + "§ehttp://paypal.me/sampledev");
            }
        });

        return items.toArray(new GUIItem[items.size()]);
    }
}
