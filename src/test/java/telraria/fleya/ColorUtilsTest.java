/*
 * Plain JUnit checks of ColorUtils' pure helpers: packing with red in the low byte, rounded
 * interpolation, six-digit hex text without alpha, and black or white as the contrast colour.
 */
package telraria.fleya;

import static org.junit.Assert.*;

import org.junit.Test;

public class ColorUtilsTest
{
    @Test
    public void argbPutsRedInTheLowByte()
    {
        assertEquals(0xff030201, ColorUtils.argb(255, 1, 2, 3));
    }

    @Test
    public void lerpRoundsTheOffset()
    {
        // Halfway from 0 to 255 is 127.5, which rounds up to 128.
        assertEquals(128, ColorUtils.lerp(0, 255, 0.5f));
        assertEquals(200, ColorUtils.lerp(200, 100, 0f));
    }

    @Test
    public void hexColorDropsAlphaAndPads()
    {
        assertEquals("#ff0a00", ColorUtils.toHexColor(0x80ff0a00));
        assertEquals("#000001", ColorUtils.toHexColor(1));
    }

    @Test
    public void contrastIsWhiteOnDarkAndBlackOnLight()
    {
        assertEquals(-1, ColorUtils.contrastColor(0xff0000ff));
        assertEquals(0xff000000, ColorUtils.contrastColor(0xffffff00));
    }
}
