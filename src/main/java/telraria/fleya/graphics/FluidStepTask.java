package telraria.fleya.graphics;

import telraria.fleya.input.ParticleEmitter;

/**
 * Each run advances the particle emitter by one step.
 */
class FluidStepTask implements Runnable {
	final GLFluidView view;
	final ParticleEmitter step;
	
	FluidStepTask(final GLFluidView view, final ParticleEmitter step) {
		this.view = view;
		this.step = step;
	}

	@Override
	public void run() {
		step.update();
	}
}
