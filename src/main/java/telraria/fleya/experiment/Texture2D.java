/*
 * Wraps a GL 2D texture id with its size, made either from a drawable resource or as empty 8-bit
 * RGBA storage to render into. Each factory binds the texture, sets filtering and repeat wrapping,
 * uploads, then binds texture 0 again, so nothing is left bound. A GL context must be current.
 */
package telraria.fleya.experiment;

import static android.opengl.GLES20.*;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;

class Texture2D implements RenderTarget {
    private final int textureId;
    private int width;
    private int height;

    /**
     * An id of 0 means generation failed; the factories check it only after uploading.
     */
    private Texture2D(int width, int height) {
        int[] temp = new int[1];
        glGenTextures(1, temp, 0);
        this.textureId = temp[0];
        this.width = width;
        this.height = height;
    }

    static Texture2D fromResource(Context context, int resource) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Turning off density scaling keeps the bitmap at the file's pixel size, so the recorded
        // width and height match the image.
        options.inScaled = false;

        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resource, options);

        // Bind the texture.
        Texture2D texture = new Texture2D(bitmap.getWidth(), bitmap.getHeight());
        glBindTexture(GL_TEXTURE_2D, texture.getTextureId());

        texture.setParameters(GL_NEAREST, GL_REPEAT);

        // Load the bitmap into the bound texture.
        GLUtils.texImage2D(GL_TEXTURE_2D, 0, bitmap, 0);

        // Bitmap is loaded, we can recycle it to free up native memory
        bitmap.recycle();

        glBindTexture(GL_TEXTURE_2D, 0);

        if (texture.getTextureId() == 0) {
            throw new RuntimeException("Error loading texture.");
        }

        return texture;
    }

    @Override
    public int getTextureId() {
        return textureId;
    }

    static Texture2D createEmpty(int width, int height, int filter) {
        Texture2D texture = new Texture2D(width, height);
        glBindTexture(GL_TEXTURE_2D, texture.getTextureId());

        // There are no mipmaps, so the min filter must be a non-mipmap mode such as GL_NEAREST or
        // GL_LINEAR for the texture to be usable.
        texture.setParameters(filter, GL_REPEAT);

        // Null data reserves storage without contents: width times height times 4 bytes, so 270 by
        // 396 takes 427,680 bytes.
        glTexImage2D(
                GL_TEXTURE_2D,
                0,
                GL_RGBA,
                width,
                height,
                0,
                GL_RGBA,
                GL_UNSIGNED_BYTE,
                null
        );

        glBindTexture(GL_TEXTURE_2D, 0);

        if (texture.getTextureId() == 0) {
            throw new RuntimeException("Error creating texture.");
        }

        return texture;
    }

    /**
     * Applies to whichever texture is bound to GL_TEXTURE_2D, so callers bind first.
     */
    private void setParameters(int filter, int wrap) {
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, filter);
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, filter);
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_S, wrap);
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_T, wrap);
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

}
