package alvirex;

import tornetro.ASystem;

/**
 * Demo class for ASystem.invalidateClasses method.
 */
public class NotReloadedPlugin {
	public static int counter = 0;

	/**
	 * Returns the value before incrementing, so the first call returns 0.
	 */
	public static int count() {
		ASystem.invalidateClasses();
		return counter++;
	}
}
