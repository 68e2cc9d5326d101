/*
 * Helpers for padding a pixel grid into a power-of-two texture.
 */
package telraria.fleya.graphics;

public class TextureUtils {
    public static void copyRows(int[] source, int sourceWidth, int numRows,
                                int[] dest, int destWidth) {
        for (int y = 0; y < numRows; y++)
            System.arraycopy(source, y * sourceWidth,
                    dest, y * destWidth,
                    sourceWidth);
    }

    /**
     * Copies the highest set bit into every lower bit, then adds one: 100 becomes 99, then 127,
     * then 128. An exact power such as 128 stays 128, and 0 gives 0.
     */
    public static int nextPowerOfTwo(int v) {
        v--;
        v |= v >> 1;
        v |= v >> 2;
        v |= v >> 4;
        v |= v >> 8;
        v |= v >> 16;
        v++;
        return v;
    }
}
