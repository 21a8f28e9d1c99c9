package me.DorleTo.UltraPermissions.tpl.animations;

/**
 * Text in one colour with a band of width characters in another colour that runs across it, one
 * character per frame and one frame per server tick (50 ms). The colours may hold formatting
 * codes, e.g. "§b§l".
 */
public class WaveEffect {

    private String color;
    private String waveColor;
    private int width;
    private String text;

    public WaveEffect(String color, String waveColor, int width, String text) {
        this.color = color;
        this.waveColor = waveColor;
        this.width = width;
        this.text = text;
    }

    public String getCurrentFrame() {
        // The band enters on the left and leaves on the right, then starts again
        int start = (int) (System.currentTimeMillis() / 50 % (text.length() + width)) - width;
        int from = Math.max(0, start);
        int to = Math.min(text.length(), start + width);

        return color + text.substring(0, from) + waveColor + text.substring(from, Math.max(from, to)) + color + text.substring(Math.max(from, to));
    }
}
