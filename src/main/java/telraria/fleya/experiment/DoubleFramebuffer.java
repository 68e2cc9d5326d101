/*
 * Keeps one or two textures, each attached as the colour buffer of its own framebuffer object, and
 * rotates among them so a pass can write one texture while sampling the one written last.
 * ShaderPass draws into getCurrentFramebuffer and then calls swap, after which getTextureId names
 * the texture just written. Every call here needs a current GL context.
 */
package telraria.fleya.experiment;

import static android.opengl.GLES20.*;

public class DoubleFramebuffer implements RenderTarget
{
	private int count;

	private int currentIndex;
	private int previousIndex;

	private Texture2D textures[];
	private final int framebuffers[];

	/**
	 * Framebuffer and texture are unbound after each attachment so later GL calls start from the
	 * default target; an incomplete framebuffer throws at once, leaving the objects made so far
	 * allocated.
	 */
	private DoubleFramebuffer( int width, int height, int count, int filter )
	{
		this.count = count;

		framebuffers = new int[this.count];
		textures = new Texture2D[this.count];

		// Create the framebuffer objects
		glGenFramebuffers( this.count, framebuffers, 0 );

		for ( int i = 0; i < this.count; i++ )
		{
			textures[i] = Texture2D.createEmpty( width, height, filter );

			glBindTexture( GL_TEXTURE_2D, textures[i].getTextureId() );
			glBindFramebuffer( GL_FRAMEBUFFER, framebuffers[i] );
			glFramebufferTexture2D( GL_FRAMEBUFFER, GL_COLOR_ATTACHMENT0, GL_TEXTURE_2D, textures[i].getTextureId(), 0 );

			int result = glCheckFramebufferStatus( GL_FRAMEBUFFER );

			if ( result != GL_FRAMEBUFFER_COMPLETE )
			{
				throw new RuntimeException( "Failed to initialize framebuffer object " + i +
						" (glCheckFramebufferStatus returned " + result + " )" );
			}

			glBindFramebuffer( GL_FRAMEBUFFER, 0 );
			glBindTexture( GL_TEXTURE_2D, 0 );
		}
	}

	static DoubleFramebuffer createSingle( int width, int height, int filter )
	{
		return new DoubleFramebuffer( width, height, 1, filter );
	}

	static DoubleFramebuffer createDouble( int width, int height, int filter )
	{
		return new DoubleFramebuffer( width, height, 2, filter );
	}

	/**
	 * Reads the previous slot, which after a draw's swap is the texture that draw just wrote.
	 */
	@Override
	public int getTextureId()
	{
		return getPrevious().getTextureId();
	}

	public Texture2D getCurrent()
	{
		return textures[currentIndex];
	}

	public Texture2D getPrevious()
	{
		return textures[previousIndex];
	}

	public int getCurrentFramebuffer()
	{
		return framebuffers[currentIndex];
	}

	/**
	 * With count 2, current goes 0 to 1 with previous 0, then 1 to 0 with previous 1; with count 1
	 * both stay 0, so reads and writes hit one texture.
	 */
	public void swap()
	{
		previousIndex = currentIndex;
		currentIndex++;
		currentIndex %= count;
	}

	@Override
	public int getHeight()
	{
		return getCurrent().getHeight();
	}

	@Override
	public int getWidth()
	{
		return getCurrent().getWidth();
	}
}
