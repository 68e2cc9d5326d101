/*
 * Uploads a full-screen quad, two triangles with positions in -1..1 and texture coordinates in
 * 0..1, to a static vertex buffer once, then draws it with any program that declares aPosition,
 * aTexCoord0 and uMVPMatrix. Construction and drawing need a current GL context.
 */
package telraria.fleya.experiment;

import static android.opengl.GLES20.*;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

class QuadMesh
{
	/**
	 * Interleaved floats at 16 bytes per vertex; v is 0 on the top edge (y = 1) and 1 on the
	 * bottom.
	 */
	private static float[] VERTICES = {

			// x, y, u, v

			-1, 1, 0, 0,
			-1, -1, 0, 1,
			1, 1, 1, 0,

			1, 1, 1, 0,
			-1, -1, 0, 1,
			1, -1, 1, 1,
	};

	private final int vertexCount;
	private final int vertexBuffer;

	QuadMesh()
	{
		// 24 floats at 4 per vertex gives 6 vertices.
		vertexCount = VERTICES.length / 4;

		// Four bytes per float; native byte order because GL reads the raw bytes.
		ByteBuffer bb = ByteBuffer.allocateDirect( VERTICES.length * 4 );
		bb.order( ByteOrder.nativeOrder() );

		FloatBuffer vertices = bb.asFloatBuffer();
		vertices.put( VERTICES );
		vertices.position( 0 );

		int vbos[] = new int[1];
		glGenBuffers( 1, vbos, 0 );

		vertexBuffer = vbos[0];

		glBindBuffer( GL_ARRAY_BUFFER, vertexBuffer );
		glBufferData( GL_ARRAY_BUFFER, VERTICES.length * 4, vertices, GL_STATIC_DRAW );
		glBindBuffer( GL_ARRAY_BUFFER, 0 );

		vertices.limit( 0 );
	}

	void draw( int program, float[] mvpMatrix )
	{
		int aPosition = glGetAttribLocation( program, "aPosition" );
		int aTextureCoord = glGetAttribLocation( program, "aTexCoord0" );
		int uMVPMatrix = glGetUniformLocation( program, "uMVPMatrix" );

		glUniformMatrix4fv( uMVPMatrix, 1, false, mvpMatrix, 0 );

		glBindBuffer( GL_ARRAY_BUFFER, vertexBuffer );

		glEnableVertexAttribArray( aPosition );
		// Stride 16 is four floats; texture coordinates start 8 bytes in, after x and y.
		glVertexAttribPointer( aPosition, 2, GL_FLOAT, false, 16, 0 );
		glEnableVertexAttribArray( aTextureCoord );
		glVertexAttribPointer( aTextureCoord, 2, GL_FLOAT, false, 16, 8 );

		// Unbinding here is allowed because each attribute pointer keeps the buffer that was bound
		// when it was set.
		glBindBuffer( GL_ARRAY_BUFFER, 0 );

		glDrawArrays( GL_TRIANGLES, 0, vertexCount );

		glDisableVertexAttribArray( aTextureCoord );
		glDisableVertexAttribArray( aPosition );
	}
}
