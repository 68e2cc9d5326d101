/*
 * Builds a GL program from two asset names: the loader expands includes, each source is compiled,
 * both are linked, and the shader objects are flagged for deletion. A compile or link throws a
 * RuntimeException with the GL log only when its status is 0 and that log is non-empty. Callers
 * need a current GL context.
 */
package telraria.fleya.experiment;

import static android.opengl.GLES20.*;

import android.text.TextUtils;

class ShaderCompiler
{
	static int createProgram( String vertexSourceName, String fragmentSourceName )
	{
		String vertexSource = ShaderSourceLoader.load( vertexSourceName );
		String fragmentSource = ShaderSourceLoader.load( fragmentSourceName );

		int vertexShader = compileShader( GL_VERTEX_SHADER, vertexSource );
		int fragmentShader = compileShader( GL_FRAGMENT_SHADER, fragmentSource );

		int program = glCreateProgram();
		// When glCreateProgram returns 0, that 0 is returned and the shaders are neither attached
		// nor deleted.
		if ( program != 0 )
		{
			glAttachShader( program, vertexShader );
			glAttachShader( program, fragmentShader );
			glLinkProgram( program );
			// Attached shaders are only flagged here; they go with the program.
			glDeleteShader( vertexShader );
			glDeleteShader( fragmentShader );

			int linkStatus[] = new int[1];
			glGetProgramiv( program, GL_LINK_STATUS, linkStatus, 0 );
			String error = glGetProgramInfoLog( program );

			if ( linkStatus[0] == 0 && !TextUtils.isEmpty( error ) )
			{
				// The program is deleted before throwing so its id is released.
				glDeleteProgram( program );
				throw new RuntimeException( "Could not link program: " + error );
			}
		}
		return program;
	}

	private static int compileShader( int shaderType, String source )
	{
		// readAsset yields an empty string for an unreadable file, so a missing top-level asset
		// throws here.
		if ( TextUtils.isEmpty( source ) )
		{
			throw new RuntimeException( "can't compile an empty source" );
		}

		int shader = glCreateShader( shaderType );
		if ( shader != 0 )
		{
			glShaderSource( shader, source );
			glCompileShader( shader );

			// read the compilation error, if any.
			int compileStatus[] = new int[1];
			glGetShaderiv( shader, GL_COMPILE_STATUS, compileStatus, 0 );
			String error = glGetShaderInfoLog( shader );
			if ( compileStatus[0] == 0 && !TextUtils.isEmpty( error ) )
			{
				glDeleteShader( shader );
				throw new RuntimeException( "Could not compile program: " + "(error=" + error + " )" );
			}
		}

		return shader;
	}
}
