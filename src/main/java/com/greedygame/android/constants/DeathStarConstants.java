package com.greedygame.android.constants;

public class DeathStarConstants {

	/**
	 * Which stored events a sync sends: all of them, or only those not synced yet.
	 */
	public enum Type {
		/**
		 * getValue gives these fixed numbers, which are independent of the declaration order.
		 */
		ALL(0), NOT_SYNCED(1);

		private final int value;

		Type(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}
}
