package com.sonyericsson.walkmate.pedometer;

/**
 * 
 * The step counting. Each sample's acceleration magnitude is smoothed and compared with its
 * running level; a swing above the level and back below it, each by more than the threshold of
 * the sensitivity, is one step. Times are counted in samples at the accelerometer's 50 samples a
 * second.
 */
public class ST_PedometerAlgorithm {

	// Threshold of each sensitivity level 0 to 2, in the units of the samples (1 g is about 21)
	private static final int[] THRESHOLDS = { 6, 4, 3 };

	// Least samples between two steps: 0.25 s
	private static final int MIN_STEP_SAMPLES = 12;

	// Samples with no movement before low power: 10 s
	private static final int LOW_POWER_SAMPLES = 500;

	// Samples in the smoothing average
	private static final int SMOOTHING = 4;

	// Fixed point scale of the magnitude
	private static final int SCALE = 16;

	// Samples the running level takes to follow a change
	private static final int LEVEL_SAMPLES = 64;

	// Sensitivity level: 0 low, 1 medium, 2 high
	public int sensitivity;

	// 0 while the phone moves, 2 after a stretch with no movement
	public int memsPowerState;

	// Magnitude of the last sample, times SCALE
	private int magnitude;

	// The last magnitudes for smoothing
	private int[] recent = new int[SMOOTHING];
	private int recentIndex, recentCount;

	// Running level times LEVEL_SAMPLES, times SCALE
	private int levelSum;

	// True after the smoothed magnitude went above the level
	private boolean isAbove;

	private int samplesSinceStep, stillSamples, steps;

	/**
	 * Starts over: no steps, filters and state cleared
	 */
	public void Init() {
		steps = 0;
		recentIndex = 0;
		recentCount = 0;
		isAbove = false;
		samplesSinceStep = MIN_STEP_SAMPLES;
		stillSamples = 0;
		memsPowerState = 0;
	}

	/**
	 * Takes one sample
	 */
	public void CalAcc(int x, int y, int z) {
		magnitude = (int) (Math.sqrt(x * x + y * y + z * z) * SCALE);
	}

	/**
	 * Runs the detection on the last sample
	 */
	public void PedoAlgo() {
		int threshold = THRESHOLDS[sensitivity] * SCALE;

		// The first sample after Init sets the level
		if (recentCount == 0)
			levelSum = magnitude * LEVEL_SAMPLES;

		recent[recentIndex] = magnitude;
		recentIndex = (recentIndex + 1) % SMOOTHING;
		if (recentCount < SMOOTHING)
			recentCount++;
		int smoothed = 0;
		for (int i = 0; i != recentCount; i++)
			smoothed += recent[i];
		smoothed /= recentCount;

		levelSum += smoothed - levelSum / LEVEL_SAMPLES;
		int level = levelSum / LEVEL_SAMPLES;

		if (samplesSinceStep < MIN_STEP_SAMPLES)
			samplesSinceStep++;

		if (smoothed > level + threshold) {
			isAbove = true;
		} else if (isAbove && smoothed < level - threshold) {
			isAbove = false;
			if (samplesSinceStep == MIN_STEP_SAMPLES) {
				steps++;
				samplesSinceStep = 0;
			}
		}

		// A single sample off the level counts as movement
		if (Math.abs(magnitude - level) > threshold) {
			stillSamples = 0;
			memsPowerState = 0;
		} else if (stillSamples < LOW_POWER_SAMPLES && ++stillSamples == LOW_POWER_SAMPLES) {
			memsPowerState = 2;
		}
	}

	/**
	 * Gets the steps since Init
	 */
	public int GetSteps() {
		return steps;
	}
}
