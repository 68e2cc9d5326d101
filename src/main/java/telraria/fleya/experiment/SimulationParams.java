/*
 * Holds simulation settings; only the pressure iteration count has a getter, which FluidRenderer
 * reads each frame.
 */
package telraria.fleya.experiment;

class SimulationParams
{
	private final float scale;
	private final float decay;
	private float iterations;

	SimulationParams( float iterations, float decay, float scale )
	{
		this.iterations = iterations;
		this.decay = decay;
		this.scale = scale;
	}

	public float getIterations()
	{
		return iterations;
	}
}
