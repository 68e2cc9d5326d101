/*
 * Surface view that asks for an OpenGL ES 2 context, prepares the shader loader and attaches a
 * FluidRenderer outside the layout editor; every touch event goes to the renderer and is consumed.
 */
package telraria.fleya.experiment;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ExperimentalGLSurfaceView extends GLSurfaceView
{
	private FluidRenderer renderer;

	public ExperimentalGLSurfaceView( Context context, AttributeSet attrs )
	{
		super( context, attrs );

		// Must come before setRenderer, which GLSurfaceView requires.
		setEGLContextClientVersion( 2 );

		ShaderSourceLoader.initialize( context );

		if ( !isInEditMode() )
		{
			renderer = new FluidRenderer( context );
			setRenderer( renderer );
		}
	}

	@Override
	public boolean onTouchEvent( MotionEvent event )
	{
		renderer.handleTouch( event );

		return true;
	}
}
