/*
 * One full-screen draw of a fixed program into a DoubleFramebuffer. draw binds the target's
 * current framebuffer, gives the inputs to texture units in order, uploads the stored float
 * uniforms, draws the quad and swaps, so getTarget then reads the new result. Values given to
 * setUniform stay until the same name is set again.
 */
package telraria.fleya.experiment;

import static android.opengl.GLES20.*;

import android.opengl.Matrix;

import java.util.HashMap;
import java.util.Map;

public class ShaderPass
{
	private final DoubleFramebuffer target;

	private final int program;

	/**
	 * Both arrays are sized by the constructor's count, so draw must get no more inputs than that
	 * or the index runs past them.
	 */
	private final int[] textureLocations;
	private final int[] radiusLocations;

	private float[] projection = new float[16];
	private Map<String, float[]> uniforms = new HashMap<>();

	private float[] texelSize = new float[2];

	public ShaderPass( int program, DoubleFramebuffer target, int textures )
	{
		this.program = program;
		this.target = target;

		textureLocations = new int[textures];
		radiusLocations = new int[textures];

		for ( int i = 0; i < textures; i++ )
		{
			textureLocations[i] = glGetUniformLocation( program, "uTexture" + i );
			radiusLocations[i] = glGetUniformLocation( program, "radx" + i );
		}

		// Bottom 1 and top -1 mirror y against drawPass's matrix, which passes -1 and 1.
		Matrix.orthoM( projection, 0, -1, 1, 1, -1, -1, 1 );
	}

	public void draw( QuadMesh quad, RenderTarget... textures )
	{
		// set the render target
		glBindFramebuffer( GL_FRAMEBUFFER, target.getCurrentFramebuffer() );
		// The viewport follows the target, for example 67 by 99 for velocity.
		glViewport( 0, 0, target.getWidth(), target.getHeight() );

		glClearColor( 0.8f, 0.4f, 0.9f, 1.0f );
		glClear( GL_COLOR_BUFFER_BIT );

		glUseProgram( program );

		// bind texture uniforms
		for ( int i = 0; i < textures.length; i++ )
		{
			glActiveTexture( GL_TEXTURE0 + i );
			glBindTexture( GL_TEXTURE_2D, textures[i].getTextureId() );
			glUniform1i( textureLocations[i], i );

			// send an approximate texture radius
			texelSize[0] = 1f / textures[i].getWidth();
			texelSize[1] = 1f / textures[i].getHeight();
			glUniform2fv( radiusLocations[i], 1, texelSize, 0 );
		}

		// bind other uniforms
		if ( uniforms.size() > 0 )
		{
			for ( Map.Entry<String, float[]> entry : uniforms.entrySet() )
			{
				int location = glGetUniformLocation( program, entry.getKey() );

				float[] values = entry.getValue();

				switch ( values.length )
				{
					case 1:
						glUniform1f( location, values[0] );
						break;
					case 2:
						glUniform2f( location, values[0], values[1] );
						break;
					case 3:
						glUniform3f( location, values[0], values[1], values[2] );
						break;
					case 4:
						glUniform4f( location, values[0], values[1], values[2], values[3] );
						break;
				}
			}
		}

		quad.draw( program, projection );

		// restore the default render target
		glBindFramebuffer( GL_FRAMEBUFFER, 0 );

		// Swapping after the draw lets an input that is also the target read its last output while
		// the other texture is written.
		target.swap();
	}

	public RenderTarget getTarget()
	{
		return target;
	}

	/**
	 * When an array is passed directly, the varargs array is that same object, so changes the
	 * caller makes later, as with touchPoints, show up on the next draw.
	 */
	public void setUniform( String uniform, float... values )
	{
		uniforms.put( uniform, values );
	}

}
