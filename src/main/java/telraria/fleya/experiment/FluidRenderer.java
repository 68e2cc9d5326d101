/*
 * Runs a grid fluid simulation on the GPU and draws it each frame. onSurfaceCreated compiles the
 * programs, allocates ping-pong buffers and wires them into ShaderPass objects that share those
 * buffers; onDrawFrame then advects velocity, adds touch force, computes divergence, repeats the
 * pressure pass, subtracts the gradient, advects dye and composites velocity and dye before
 * drawing to the screen. Touch points arrive on the UI thread and reach the GL thread through
 * touchLock and touchPending. Each frame's work sits between start and stop of one FrameTimer, and
 * the gap until the next frame between those of another.
 */
package telraria.fleya.experiment;

import static android.opengl.GLES20.*;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.util.Log;
import android.view.MotionEvent;

import telraria.fleya.AnalyticsTracker;
import telraria.fleya.R;
import telraria.fleya.graphics.FrameLimiter;
import telraria.fleya.graphics.FrameTimer;

import java.util.Random;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class FluidRenderer implements GLSurfaceView.Renderer
{
	private final Context context;

	private FrameLimiter frameLimiter;

	private ShaderPass cursorPass;
	private ShaderPass advectVelocityPass;
	private ShaderPass pressurePass;
	private ShaderPass divergencePass;
	private ShaderPass gradientPass;
	private ShaderPass advectDyePass;

	private ShaderPass velocityVisualizePass;
	private ShaderPass dyeVisualizePass;

	private Texture2D palette;

	private int velocityProgramId;

	private QuadMesh quad;
	/**
	 * Set in onSurfaceChanged and used only by drawPass for the on-screen draw.
	 */
	private float[] projectionMatrix = new float[16];

	private boolean initialized;

	private SimulationParams params;

	private Random random;

	/**
	 * Reset in onSurfaceCreated; while it is 0 the dye pass reads the palette instead of its own
	 * output.
	 */
	private int frameCount = 0;

	private final FrameTimer frameTimer;
	private final FrameTimer betweenTimer;

	private int viewWidth;
	private int viewHeight;

	FluidRenderer( Context context )
	{
		this.context = context;
		this.random = new Random();
		this.frameTimer = new FrameTimer( "exp_frame", AnalyticsTracker.getInstance( context ).getTracker() );
		this.betweenTimer = new FrameTimer( "exp_between", AnalyticsTracker.getInstance( context ).getTracker() );

		// The constructor order is iterations, decay, scale, so this gives 35 pressure iterations
		// per frame.
		this.params = new SimulationParams( 35.0f, 5f, 90f );
		this.initialized = false;
		this.frameLimiter = new FrameLimiter( 15 );
	}

	/**
	 * Entries 0 and 1 hold the newest point and 2 and 3 the one before, each as fractions of the
	 * view size; all four go to the cursor pass as one uniform, read and written only under
	 * touchLock.
	 */
	private float[] touchPoints = new float[4];
	private boolean touchPending = false;
	private final Object touchLock = new Object();

	private int displayProgram;

	/**
	 * Draws into whatever framebuffer is bound, which is the default one after ShaderPass restores
	 * 0. Target i goes to texture unit i with uniforms uTexture i and radx i, the reciprocal size;
	 * a 270x396 target sends (1/270, 1/396). Unlike ShaderPass it looks up locations on every call
	 * and swaps nothing.
	 */
	private void drawPass( int program, RenderTarget... targets )
	{
		// Needed because each ShaderPass draw leaves the viewport at its own target's size.
		glViewport( 0, 0, viewWidth, viewHeight );
		glClearColor( 0.2f, 0.4f, 0.3f, 1.0f );
		glClear( GL_COLOR_BUFFER_BIT );

		glUseProgram( program );

		for ( int i = 0; i < targets.length; i++ )
		{
			glActiveTexture( GL_TEXTURE0 + i );
			glBindTexture( GL_TEXTURE_2D, targets[i].getTextureId() );
			glUniform1i( glGetUniformLocation( program, "uTexture" + i ), i );

			// send an approximate texture radius
			float[] radx = { 1f / targets[i].getWidth(), 1f / targets[i].getHeight() };
			glUniform2fv( glGetUniformLocation( program, "radx" + i ), 1, radx, 0 );
		}

		quad.draw( program, projectionMatrix );
	}

	@Override
	public void onDrawFrame( GL10 glUnused )
	{
		betweenTimer.stop();

		frameTimer.start();

		// elapsed time in seconds
		float delta = frameLimiter.elapsedMillis() * .001f;

		// 1. advect velocity.
		advectVelocityPass.setUniform( "amount", delta );
		// Velocity is both input and output: getTextureId reads the texture written last while the
		// draw writes the other, then swaps.
		advectVelocityPass.draw( quad, advectVelocityPass.getTarget() );

		// apply pending touch input to the velocity field
		synchronized ( touchLock )
		{
			if ( touchPending )
			{
				cursorPass.setUniform( "cursor", touchPoints );
				cursorPass.setUniform( "amount", 1000f * 2.048f );
				cursorPass.setUniform( "size", 0.2f );
				// cursorPass shares the velocity buffers, so it reads the advected velocity and
				// writes the next one, swapping again.
				cursorPass.draw( quad, advectVelocityPass.getTarget() );
				touchPending = false;
			}
		}

		// 2. compute divergence.
		divergencePass.draw( quad, advectVelocityPass.getTarget() );

		// 3. solve pressure system.
		int iterations = (int) params.getIterations();
		for ( int i = 0; i < iterations; i++ )
		{
			// Each iteration reads the previous iteration's output and writes the other pressure
			// texture.
			pressurePass.draw( quad, divergencePass.getTarget() );
		}

		// 4. subtract pressure gradient field from velocity.
		gradientPass.draw( quad, advectVelocityPass.getTarget(), divergencePass.getTarget() );

		// 5. advect dye.

		advectDyePass.setUniform( "amount", delta * 6f );

		// On the first frame nothing has been rendered into the dye buffers, so the palette bitmap
		// seeds the dye; after that the dye reads its own last output.
		if ( frameCount < 1 )
		{
			advectDyePass.draw( quad, advectVelocityPass.getTarget(), palette );
		}
		else
		{
			advectDyePass.draw( quad, advectVelocityPass.getTarget(), advectDyePass.getTarget() );
		}

		// 6. visualize
		velocityVisualizePass.draw( quad, advectVelocityPass.getTarget() );
		dyeVisualizePass.draw( quad, velocityVisualizePass.getTarget(), advectDyePass.getTarget() );

		// This one just renders to the screen.
		drawPass( displayProgram, dyeVisualizePass.getTarget() );

		frameCount++;

		frameTimer.stop();

		// Called after frameTimer stops and before betweenTimer starts, so time spent here counts
		// in neither timer.
		frameLimiter.throttle();

		betweenTimer.start();
	}

	@Override
	public void onSurfaceChanged( GL10 glUnused, int width, int height )
	{
		Log.d( "experimental", "onSurfaceChanged (width=" + width + ", height=" + height + " )" );

		glViewport( 0, 0, width, height );

		this.viewWidth = width;
		this.viewHeight = height;

		// Uses fixed -1..1 bounds that do not depend on width or height, so the quad covers the
		// whole viewport.
		Matrix.orthoM( projectionMatrix, 0, -1, 1, -1, 1, -1, 1 );
	}

	@Override
	public void onSurfaceCreated( GL10 glUnused, EGLConfig config )
	{
		// Restarting the count reseeds the dye from the palette whenever the surface, and with it
		// the GL context, is created again.
		frameCount = 0;
		glClearColor( 0.2f, 0.4f, 0.3f, 1.0f );

		// Velocity and pressure grids are 67 wide and 99 tall; the dye buffers below are 270 by
		// 396.
		int yScale = 99, xScale = 67;

		int advectVelocityProgram = ShaderCompiler.createProgram( "simple_pos.vert", "advect_velocity.frag" );
		displayProgram = ShaderCompiler.createProgram( "simple_pos.vert", "simple_texture.frag" );

		int divergenceProgram = ShaderCompiler.createProgram( "simple_pos.vert", "compute_divergence.frag" );
		int pressureProgram = ShaderCompiler.createProgram( "simple_pos.vert", "solve_pressure.frag" );
		int gradientProgram = ShaderCompiler.createProgram( "simple_pos.vert", "subtract_pressure_gradient.frag" );

		int cursorProgram = ShaderCompiler.createProgram( "simple_pos.vert", "cursor.frag" );

		int advectDyeProgram = ShaderCompiler.createProgram( "simple_pos.vert", "advect_dye.frag" );

		palette = Texture2D.fromResource( context, R.drawable.palette );

		quad = new QuadMesh();

		DoubleFramebuffer velocity = DoubleFramebuffer.createDouble( xScale, yScale, GL_NEAREST );
		DoubleFramebuffer pressure = DoubleFramebuffer.createDouble( xScale, yScale, GL_NEAREST );

		// Dye advects its own output, so it ping-pongs too, with linear filtering.
		DoubleFramebuffer dye = DoubleFramebuffer.createDouble( 3 * 90, 4 * 99, GL_LINEAR );

		// Several passes share one DoubleFramebuffer (velocity for cursor, advect, gradient and
		// clear; pressure for divergence and pressure), so each draw swaps the pair the others
		// read. The last argument is how many sampler inputs a pass looks up.
		cursorPass = new ShaderPass( cursorProgram, velocity, 1 );
		advectVelocityPass = new ShaderPass( advectVelocityProgram, velocity, 1 );
		divergencePass = new ShaderPass( divergenceProgram, pressure, 1 );
		pressurePass = new ShaderPass( pressureProgram, pressure, 1 );
		gradientPass = new ShaderPass( gradientProgram, velocity, 2 );
		advectDyePass = new ShaderPass( advectDyeProgram, dye, 2 );

		// clear the velocity
		int clearVelocityProgram = ShaderCompiler.createProgram( "simple_pos.vert", "clear_velocity.frag" );
		// With no inputs, drawing once fills velocity's current texture and the swap makes it the
		// one read.
		ShaderPass clearVelocityPass = new ShaderPass( clearVelocityProgram, velocity, 0 );
		clearVelocityPass.draw( quad );

		velocityProgramId = ShaderCompiler.createProgram( "simple_pos.vert", "visualize_velocity.frag" );

		DoubleFramebuffer velocityTarget = DoubleFramebuffer.createSingle( xScale, yScale, GL_LINEAR );
		velocityVisualizePass = new ShaderPass( velocityProgramId, velocityTarget, 1 );

		int visualizeDyeProgram = ShaderCompiler.createProgram( "simple_pos.vert", "visualize_dye.frag" );

		DoubleFramebuffer dyeVisualizeTarget = DoubleFramebuffer.createSingle( 3 * 90, 4 * 99, GL_LINEAR );
		dyeVisualizePass = new ShaderPass( visualizeDyeProgram, dyeVisualizeTarget, 2 );

		// initial render of the dye visualization

		dyeVisualizePass.draw( quad, clearVelocityPass.getTarget(), palette );
	}

	// Touch handling.
	void handleTouch( MotionEvent event )
	{
		// Runs on the UI thread; onDrawFrame reads under the same lock. For example, x=540 in a
		// 1080-wide view gives 0.5.
		synchronized ( touchLock )
		{
			// A move shifts the old point into the second slot, giving a segment from the last
			// point to the new one; every other action, including lifting the finger, puts both
			// ends on one point and still sets touchPending. Before onSurfaceChanged the view size
			// is 0, and float division then gives infinity or NaN rather than an exception.
			if ( event.getActionMasked() == MotionEvent.ACTION_MOVE )
			{
				touchPoints[2] = touchPoints[0];
				touchPoints[3] = touchPoints[1];

				touchPoints[0] = event.getX() / viewWidth;
				touchPoints[1] = event.getY() / viewHeight;
			}
			else
			{
				touchPoints[0] = event.getX() / viewWidth;
				touchPoints[1] = event.getY() / viewHeight;

				touchPoints[2] = event.getX() / viewWidth;
				touchPoints[3] = event.getY() / viewHeight;
			}

			touchPending = true;
		}
	}

}
