/*
 * Runnable whose each run calls update on the particle emitter; GLFluidView hands it to a
 * RepeatingTask to drive autoplay input.
 */
package telraria.fleya.graphics;

import telraria.fleya.input.ParticleEmitter;

class FluidStepTask implements Runnable {
	final GLFluidView view;
	final ParticleEmitter emitter;
	
	FluidStepTask(final GLFluidView view, final ParticleEmitter emitter) {
		this.view = view;
		this.emitter = emitter;
	}

	@Override
	public void run() {
		emitter.update();
	}
}
