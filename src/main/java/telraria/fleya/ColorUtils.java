package telraria.fleya;

/**
 * A class of static helper functions for working with colors
 *
 */
public class ColorUtils
{
    /**
     * Gradient stops as ARGB ints. Each array needs at least two entries, because
     * AppSettings.buildPalette reads colors[i + 1].
     */
    public final static class DEFAULTS
    {
        public static final int palettePrimary[] =
                {0xff00ffff, 0xff0000ff, 0xff000000, 0xffff0000, 0xffffff00};

        public static final int[] paletteNight =
                {0xff7fffff, 0xff007fff, 0xff0020ff, 0xff000000, 0xffff0000, 0xffffff00, 0xffffffff};

        public static final int paletteRainbow[] =
                {0xff00ffff, 0xff0000ff, 0xff000000, 0xff00ff00, 0xffffff00};

        public static final int paletteMonochrome[] =
                {0xff000000, 0xffffffff};

        public static final int paletteTwoTone[] =
                {0xff006db9, 0xffffffff, 0xffffffff};

        public static final int paletteWarm[] =
                {0xff000000, 0xffff0000, 0xffffff00, 0xffffffaf};

        public static final int paletteCool[] =
                {0xffffffff, 0xff64ffff, 0xff0000ff, 0xff000000};

        public static final int paletteBlueWhite[] =
                {0xffffffff, 0xff2244ff, 0xff00003f};

        public static final int paletteEarth[] =
                {0xff56ffd0, 0xff1bf0ff, 0xff20ff20, 0xff0f1f56, 0xff7d00b2, 0xffff0000, 0xffffff00};

        public static final int paletteSunset[] =
                {0xffaffff0, 0xff00ff00, 0xff000000, 0xffff0000, 0xffffffb2};

        /**
         * Order matters: AppSettings builds each palette by this index. Index 0 is built from the
         * "paletteJSON_29" preference instead of palettePrimary.
         */
        public static int[][] palettes = {palettePrimary, paletteWarm, paletteCool, paletteNight, paletteSunset,
                paletteEarth, paletteRainbow, paletteBlueWhite, paletteMonochrome, paletteTwoTone};

    }

    public final static class PrefDefaults
    {
        /**
         * Kept as a string because the fluid color preference is read with getString and then
         * parsed with Integer.parseInt.
         */
        public static final String defaultFluidColor = Integer.toString(3);
    }

    /**
     * Linearly interpolate between two ints.
     *
     * @param start The integer at 0.0
     * @param end   the integer at 1.0
     * @param t     The float to evaluate the lerp function at.
     * @return The interpolated value for t.
     */
    public static int lerp(int start, int end, float t)
    {
        // Rounds the offset, e.g. lerp(0, 255, 0.5f) = 0 + round(127.5) = 128.
        return start + Math.round(t * (end - start));
    }

    public static int canvasWidth = 400;
    public static int canvasHeight = 320;

    /**
     * Generates a String containing a CSS hex color from the lower 24 bits of a color.
     *
     * @param color Integer containing RGB color in the lower 24 bits.
     * @return String containing a CSS hex color in the form "#RRGGBB".
     */
    public static String toHexColor(int color)
    {
        // Alpha is dropped, e.g. 0x80ff0a00 gives "#ff0a00".
        return "#" + padHex(Integer.toHexString((color >> 16) & 0xff))
                + padHex(Integer.toHexString((color >> 8) & 0xff))
                + padHex(Integer.toHexString(color & 0xff));

    }

    /**
     * Pad a short hex string to two characters with leading zeroes.
     *
     * @param hex String containing unpadded hex representation of a color component.
     * @return Same string padded to 2 characters.
     */
    private static String padHex(String hex)
    {
        StringBuilder sb = new StringBuilder(hex);
        // Only pads. The 0xff masks in toHexColor guarantee at most two digits.
        while (sb.length() < 2)
            sb.insert(0, '0');
        return sb.toString();
    }

    /**
     * Calculate the luminance of a color and return either black or white for the opposite, thereby giving a high
     * contrast.
     *
     * @param color The color to be contrasted against
     * @return -1 (white) if color is dark otherwise opaque black
     */
    public static int contrastColor(int color)
    {
        // Weighted sum of the bytes at bits 16, 8 and 0, with alpha ignored. Below 127 the color
        // counts as dark and gets white (-1 is 0xffffffff). For example, 0xff0000ff gives 255 *
        // 0.114 = 29.07, so white.
        return ((color >> 16) & 0xff) * 0.299f + ((color >> 8) & 0xff) * 0.587f + (color & 0xff) * 0.114f < 127f ?
                -1 : 0xff000000;
    }

    /**
     * Pack separate ints in the range 0-255 into a single color, with alpha in the top byte followed by blue, green
     * and red.
     *
     * @param a Alpha component
     * @param r Red component
     * @param g Green component
     * @param b Blue component
     * @return The color packed into an integer
     */
    public static int argb(int a, int r, int g, int b)
    {
        // Puts r in the low byte and b above g, the reverse of android.graphics.Color's layout,
        // e.g. argb(255, 1, 2, 3) = 0xff030201.
        int rgb = a;
        rgb = rgb << 8;
        rgb |= b;
        rgb = rgb << 8;
        rgb |= g;
        rgb = rgb << 8;
        rgb |= r;
        return rgb;
    }


}
