package com.velvivia.remi.id.render;

/**
 * Runs progress linearly between 0 and 1 over lifeFrames calls to advance, or from 1 down to 0
 * when reversed; red, green and blue are the colour that the progress fades.
 */
public class Tween {
	
	private boolean finished;
	
	public float red;
	
	public float green;
	
	public float blue;
	
	public float progress;
	
	private float step;

	public void advance() {
		progress += step;
		if (step < 0.0f && progress < 0.0f) {
			progress = 0.0f;
			finished = true;
		} else if (step > 0.0f && progress > 1.0f) {
			progress = 1.0f;
			finished = true;
		}
	}

	public void start(float red, float green, float blue, float lifeFrames, boolean reverse) {
		this.red = red;
		this.green = green;
		this.blue = blue;
		progress = reverse ? 1 : 0;
		step = 1.0f;
		// lifeFrames of 0 gives an infinite step, so the first advance clamps and finishes.
		step /= lifeFrames;
		step *= reverse ? -1 : 1;
		finished = false;
	}
	
	public boolean isFinished() {
		return finished;
	}
	
}
