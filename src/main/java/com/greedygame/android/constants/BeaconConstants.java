package com.greedygame.android.constants;

public class BeaconConstants {

	/**
	 * How much a beacon sends: LOW nothing but the hit, MEDIUM its listed params, HIGH everything.
	 */
	public enum Verbosity {
		/**
		 * getValue gives 0 to 2, rising with how much a beacon sends.
		 */
		LOW(0), MEDIUM(1), HIGH(2);

		private final int value;

		Verbosity(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}
}
