/*
 * Anything a pass can sample: a texture id and its size in texels, which passes turn into texel
 * steps.
 */
package telraria.fleya.experiment;

interface RenderTarget {
    int getHeight();

    int getWidth();

    int getTextureId();
}
