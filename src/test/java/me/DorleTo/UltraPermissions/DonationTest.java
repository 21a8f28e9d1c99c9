/*
 * Drives the donation wall screen against a local HTTP service that serves the contents of
 * donors.json. Before each test the service starts on a free port, and the JVM's HTTP proxy
 * properties point at it so the wall's requests land there. After each test the service stops and
 * the previous proxy properties are restored. open rewrites the donor list, opens a fresh
 * DonationGUI for Steve and returns only the output printed since, with colour codes stripped. The
 * tests cover donor order and filtering, clicks, the per-tick refresh, failure and timeout
 * handling, and the head layout for each donor count.
 */
package me.DorleTo.UltraPermissions;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.DorleTo.UltraPermissions.tpl.donors.DonationGUI;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import stubs.donations.DonationServer;

public class DonationTest extends ServerTest {

    /**
     * Captured when the instance is built, before startApi overwrites the properties, so stopApi
     * can put them back. A null entry means the property was unset.
     */
    private final String[] proxy = {System.getProperty("http.proxyHost"), System.getProperty("http.proxyPort")};
    private final List<Player> backs = new ArrayList<>();
    private DonationServer api;
    private File donors;

    @Before
    public void startApi() throws Exception {
        donors = folder.newFile("donors.json");
        // Port 0 lets the system pick a free port, and getPort reports the chosen one to proxy.
        api = new DonationServer(0, donors);
        proxy(api.getPort());
        start();
        handle("join Steve");
    }

    @After
    public void stopApi() {
        api.stop();
        for (String key : new String[]{"http.proxyHost", "http.proxyPort"}) {
            // Index 0 holds the old host and index 1 the old port, matching the two keys in order.
            String old = proxy[key.endsWith("Host") ? 0 : 1];
            // Cleared rather than set, since System.setProperty throws on a null value.
            if (old == null) System.clearProperty(key); else System.setProperty(key, old);
        }
    }

    private static void proxy(int port) {
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    /**
     * Builds one donor entry in the JSON shape the service returns; the amount is written as a
     * string.
     */
    private static String donor(String userid, String name, int amount) {
        return "{\"userid\":\"" + userid + "\",\"donorName\":\"" + name + "\",\"donorLine\":\"Hi from " + name
                + "\",\"donorSkin\":\"" + name + "\",\"amount\":\"" + amount + "\"}";
    }

    /** Opens the wall on the given donors; returns what was printed from then on, colours stripped. */
    private String open(String... entries) throws Exception {
        Files.write(donors.toPath(), ("[" + String.join(",", entries) + "]").getBytes(UTF_8));
        // Output length before opening, so only what this open prints is returned.
        int from = output().length();
        // backs::add records every player that the Back button hands to the callback.
        new DonationGUI(host.getPlayer("Steve"), UltraPermissions.i, backs::add);
        return ChatColor.stripColor(output().substring(from));
    }

    @Test
    public void opensWithTheDonorsOfTenOrMoreHighestFirst() throws Exception {
        // Five donors listed out of order. Steve at 5 and Eve at 9 fall below 10 and get no head;
        // the rest appear highest first as 1. Carl, 2. Alex, 3. Dana. The title still reports
        // Steve's own 5.00.
        String out = open(donor("7", "Alex", 25), donor("1", "Steve", 5), donor("3", "Carl", 50), donor("4", "Dana", 10), donor("5", "Eve", 9));

        assertTrue(out, out.contains("Steve <- screen \"You donated 5.00 € Thank you\" (54 slots)\n"
                + "  slot 21: PLAYER_HEAD \"1. Carl\" lore: Hi from Carl /  / Donated 50.00 Euro skull: Carl\n"
                + "  slot 23: PLAYER_HEAD \"2. Alex\" lore: Hi from Alex /  / Donated 25.00 Euro skull: Alex\n"
                + "  slot 25: PLAYER_HEAD \"3. Dana\" lore: Hi from Dana /  / Donated 10.00 Euro skull: Dana\n"
                + "  slot 47: PAPER \"Page Views\" lore: This page has been viewed 1 times\n"
                + "  slot 50: ARROW \"Back\"\n"
                + "  slot 53: ANVIL \"Donate\" lore: Click to show Link /  / If you like UltraPermissions, consider"
                + " / donating to support future development /  / This GUI shows donations above 10.00 €\n"));
    }

    @Test
    public void backRunsTheCallbackDonateSendsTheLinkHeadsDoNothing() throws Exception {
        open(donor("2", "Alex", 20));
        // Marks the output after opening, so the assertion sees only the effects of the clicks.
        int from = output().length();

        // With one donor the head sits in slot 23 and must do nothing. Slot 50 is Back, which must
        // pass Steve to the callback exactly once.
        handle("click Steve 23", "click Steve 50");
        assertEquals(List.of(host.getPlayer("Steve")), backs);
        handle("click Steve 53");

        assertEquals("Steve <- screen closed\nSteve <- title: §bDonating | §7Thanks for consider donating!\n"
                + "Steve <- message: §bUltraPermissions §8» §7§7Donation Link:\n"
                + "Steve <- message: §bUltraPermissions §8» §7§ehttp://paypal.me/sampledev\n", output().substring(from));
        assertNull(host.getPlayer("Steve").getOpenScreen());
    }

    @Test
    public void theOpenWallIsRefilledEveryTickSoItsWaveRuns() throws Exception {
        open(donor("2", "Alex", 20));
        Set<String> frames = new HashSet<>();
        // Four ticks about 60 ms apart. The name on slot 47 must take more than one value, which
        // shows the open screen is rebuilt each tick rather than drawn once.
        for (int tick = 0; tick < 4; tick++) {
            Thread.sleep(60);
            handle("wait 1");
            frames.add(host.getPlayer("Steve").getOpenScreen().getItem(47).getItemMeta().getDisplayName());
        }

        assertTrue(frames.toString(), frames.size() > 1);
    }

    @Test
    public void unreachableOrSilentApiClosesTheScreenAndSaysSo() throws Exception {
        open(donor("2", "Alex", 20));
        // Binding a socket and closing it at once leaves a port with nothing listening, so the
        // next request is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            proxy(socket.getLocalPort());
        }

        // The screen from the first open is closed, then the failure message is sent.
        String out = open(donor("2", "Alex", 20));

        assertEquals("Steve <- screen closed\nSteve <- message: UltraPermissions » Failed to retrieve donors. Please retry later\n", out);

        try (ServerSocket silent = new ServerSocket(0)) {
            proxy(silent.getLocalPort());
            // Takes the request and answers nothing for 20 seconds, then stops listening
            Thread holder = new Thread(() -> { try (Socket s = silent.accept()) { Thread.sleep(20_000); silent.close(); } catch (Exception ignored) { } });
            holder.setDaemon(true);
            holder.start();
            long start = System.nanoTime();

            // No screen is open after the previous failure, so the expected text drops the "screen
            // closed" line. The open must give up on the silent service well before the holder's
            // 20 seconds, which the next line checks as under 15.
            assertEquals(out.substring(out.indexOf('\n') + 1), open(donor("2", "Alex", 20)));
            assertTrue(System.nanoTime() - start < 15_000_000_000L);
        }
    }

    @Test
    public void eachCountHasItsLayoutAndNoOwnAmountGivesTheGeneralTitle() throws Exception {
        // Expected head slots by rank for 1 to 11 heads; entry k is the layout for k + 1 heads.
        int[][] layouts = {{23}, {21, 25}, {21, 23, 25}, {20, 13, 15, 26}, {14, 20, 26, 31, 33}, {13, 15, 20, 26, 31, 33},
                {12, 14, 16, 29, 35, 48, 52}, {12, 14, 16, 29, 32, 35, 48, 52}, {12, 13, 15, 16, 20, 23, 26, 30, 34},
                {12, 13, 15, 16, 20, 23, 26, 30, 34, 41}, {12, 16, 20, 22, 24, 26, 28, 32, 36, 39, 43}};
        List<String> entries = new ArrayList<>();
        // Each round adds one donor with a smaller amount (99, 98, ...), so D1 always ranks first.
        // All use userid 9, so no donor is Steve and the general title is shown. At 12 donors only
        // 11 heads appear.
        for (int n = 1; n <= 12; n++) {
            entries.add(donor("9", "D" + n, 100 - n));
            String out = open(entries.toArray(new String[0]));

            assertTrue(out, out.contains("screen \"Donators of Sample Dev's Plugins\""));
            // Twelve donors still show 11 heads, so the array is capped there.
            int[] slots = new int[Math.min(n, 11)];
            Matcher head = Pattern.compile("slot (\\d+): PLAYER_HEAD \"(\\d+)\\. D(\\d+)\"").matcher(out);
            int heads = 0;
            for (; head.find(); heads++) {
                // Amounts fall as n grows, so rank n must be donor Dn.
                assertEquals(head.group(2), head.group(3));
                // Stores each head's slot at its rank index. For example, "2. D2" in slot 25 sets
                // slots[1] to 25.
                slots[Integer.parseInt(head.group(2)) - 1] = Integer.parseInt(head.group(1));
            }
            assertEquals(slots.length, heads);
            assertArrayEquals("layout for " + n, layouts[slots.length - 1], slots);
        }
    }
}
