/*
 * Reads shader text from the app's assets and splices in #include "path" directives recursively. A
 * single static instance holding the application context is made by initialize and used by load,
 * so initialize must run first. An include resolves against the including file's folder when such
 * an asset exists, otherwise as written; a stack of files still being expanded turns a repeat into
 * an empty string.
 */
package telraria.fleya.experiment;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ShaderSourceLoader
{
	private static ShaderSourceLoader instance;

	/**
	 * The greedy group reaches the last quote on the line, since . stops at line breaks; #include
	 * "a.glsl" captures a.glsl.
	 */
	private static final Pattern INCLUDE_PATTERN = Pattern.compile( "#include\\s+\"(.*)\"" );

	private final Context context;

	private ShaderSourceLoader( Context context )
	{
		this.context = context;
	}

	/**
	 * Only the first call has an effect; storing the application context keeps the instance from
	 * holding the caller's own context.
	 */
	public static void initialize( Context context )
	{
		if ( instance == null )
		{
			instance = new ShaderSourceLoader( context.getApplicationContext() );
		}
	}

	/**
	 * Read a file from the assets
	 *
	 * @param fileName the filename
	 * @return the loaded file's contents, or an empty string if an error occurred
	 */
	private String readAsset( String fileName )
	{
		String result = "";
		byte buffer[] = new byte[8192];

		try
		{
			int read;
			ByteArrayOutputStream baos = new ByteArrayOutputStream( 8192 );
			// An IOException lands in the catch and the method returns the empty string it started
			// with.
			InputStream is = context.getAssets().open( fileName );

			while ( ( read = is.read( buffer, 0, buffer.length ) ) != -1 )
			{
				baos.write( buffer, 0, read );
			}

			result = new String( baos.toByteArray(), "UTF-8" );
			baos.close();
			is.close();
		}
		catch ( IOException e )
		{
			// File didn't open most likely because it doesn't exist.
			Log.w( "ResourceManager", "had trouble reading " + fileName );
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * For "inc/common.glsl" this lists the folder "inc" and looks for "common.glsl"; a name with
	 * no folder lists the asset root. An IOException gives false.
	 */
	private boolean assetExists( String name )
	{
		try
		{
			File file = new File( name );

			String parent = file.getParent();
			if ( parent == null )
			{
				parent = "";
			}

			List<String> assets = Arrays.asList( context.getAssets().list( parent ) );
			return assets.contains( file.getName() );
		}
		catch ( IOException e )
		{
			e.printStackTrace();
		}

		return false;
	}

	public static String load( String path )
	{
		// Throws a NullPointerException if initialize has not run.
		return instance.loadRecursive( path, new Stack<String>() );
	}

	private String loadRecursive( String fileName, Stack<String> pathStack )
	{
		String resolvedInclude = resolveInclude( fileName, pathStack );

		// For example, if a.glsl includes b.glsl and b.glsl includes a.glsl, the inner include
		// becomes empty.
		if ( pathStack.contains( resolvedInclude ) )
		{
			// Circular include detected.  Stop the recursion and return an empty string.
			return "";
		}

		// An include that names no asset stops here, as a missing top-level file does in
		// compileShader.
		if ( !pathStack.isEmpty() && !assetExists( resolvedInclude ) )
		{
			throw new RuntimeException( "can't find the include " + fileName );
		}

		pathStack.push( resolvedInclude );

		String content = readAsset( resolvedInclude );

		Matcher matcher;
		// The matcher is rebuilt each pass because content changes; replaceFirst hits the same
		// first directive that find located, and the included text is already expanded, so the
		// directive count drops each pass.
		while ( ( matcher = INCLUDE_PATTERN.matcher( content ) ).find() )
		{
			String path = matcher.group( 1 );
			String replacement = loadRecursive( path, pathStack );

			// replace the include directive with the loaded content;
			content = content.replaceFirst( INCLUDE_PATTERN.pattern(), Matcher.quoteReplacement( replacement ) );
		}

		// Popping means only files on the current chain count as cycles, so two siblings may
		// include the same file.
		pathStack.pop();

		return content;
	}

	/**
	 * With "shaders/main.frag" on top, "common.glsl" becomes "shaders/common.glsl" if that asset
	 * exists, otherwise stays "common.glsl"; at top level the name is only normalized.
	 */
	private String resolveInclude( String fileName, Stack<String> pathStack )
	{
		String parent = null;

		if ( pathStack.size() > 0 )
		{
			String basePath = pathStack.peek();
			File baseFile = new File( basePath );
			parent = baseFile.getParent();
		}

		String fullPath = joinPath( fileName, parent );

		if ( assetExists( fullPath ) )
		{
			return fullPath;
		}

		return fileName;
	}

	/**
	 * Parent "a/b" and "../c.glsl" give parts a, b, .., c.glsl, leaving a and c.glsl, so
	 * "a/c.glsl". "." is dropped and a leading ".." is kept; a path of only "." leaves nothing,
	 * and get(0) throws.
	 */
	private String joinPath( String fileName, String parent )
	{
		if ( parent != null )
		{
			fileName = parent + "/" + fileName;
		}

		Stack<String> stack = new Stack<>();
		List<String> parts = Arrays.asList( fileName.split( "/" ) );

		for ( int i = 0; i < parts.size(); i++ )
		{
			String part = parts.get( i );

			if ( stack.size() > 0 && part.equals( ".." ) )
			{
				// pop ..
				stack.pop();
			}
			else if ( !part.equals( "." ) )
			{
				// push everything else except .
				stack.push( part );
			}
		}

		List<String> normalizedParts = new ArrayList<>( stack );
		StringBuilder fullPath = new StringBuilder( normalizedParts.get( 0 ) );
		for ( int i = 1; i < normalizedParts.size(); i++ )
		{
			fullPath.append( "/" ).append( normalizedParts.get( i ) );
		}

		return fullPath.toString();
	}
}
