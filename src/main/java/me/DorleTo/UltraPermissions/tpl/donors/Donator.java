/*
 * Holds one donor entry as parsed from the API: an id, a display name, a text line, a skin value
 * and a whole-number amount, none of which change after construction. DonationFetcher builds and
 * sorts these; DonationGUI filters and shows them.
 */
package me.DorleTo.UltraPermissions.tpl.donors;

public class Donator {

    private String userid;
    private String donorName;
    private String donorLine;
    private String donorSkin;
    private long amount;

    public Donator(String userid, String donorName, String donorLine, String donorSkin, long amount) {
        this.userid = userid;
        this.donorName = donorName;
        this.donorLine = donorLine;
        this.donorSkin = donorSkin;
        this.amount = amount;
    }

    public String getUserid() {
        return userid;
    }

    public String getDonorName() {
        return donorName;
    }

    public String getDonorLine() {
        return donorLine;
    }

    public String getDonorSkin() {
        return donorSkin;
    }

    public long getAmount() {
        return amount;
    }
}
