/*
 * Holds default frame display settings and several string-backed enums used to parse values such
 * as frame type, orientation and tracker events. Each string-backed enum fills a static map from
 * its string to its constant when the class loads. valueFor is therefore a map lookup that returns
 * null for unknown or differently cased strings, and toString returns the same string.
 * getPercentageValue converts a progress type name into a percentage through the Type enum.
 */
package com.greedygame.android.constants;

import java.util.HashMap;
import java.util.Map;

public class FrameConstants {

	public static final int DEFAULT_WIDTH = 100;
	public static final int DEFAULT_HEIGHT = 100;
	public static final int DEFAULT_CLOSE_SIZE = 34;
	public static final int DEFAULT_MARGIN = 5;
	
	
	public static final String PERCENTAGE = "%";
	public static final int MEDIAPLAYER_NOT_FOUND_EXCEPTION = -38;
	
	public static final boolean CLEAR_HISTORY = true;
	public static final boolean SHOW_CROSS = true;
	
	public static final boolean TITLE_ENABLED = false;
	public static final boolean PROGRESS_ENABLED = true;
	public static final boolean DURATION_ENABLED = true;
	public static final boolean PROGRESS_TYPE_PERCENTAGE = true;
	public static final boolean VIDEO_REPLAYABLE = false;

	
	public static final boolean IS_SKIP_ENABLED = false;
	public static final boolean IS_OUTSIDE_CLOSABLE = false;	
	public static final boolean IS_RESET = false;
	public static final boolean IS_AUTO_FINISH = true;

	public static final int DEFAULT_VALUE = -1;

	public static enum FrameType {
		VIDEO("video"), WEB("web");

		private String value;
		private static final Map<String, FrameType> map = new HashMap<String, FrameType>();
		static {
			// The static block runs after every constant is constructed, so values() is complete
			// here. The constructor cannot fill the map, because static fields are not yet
			// initialised while constants are being built.
			for (FrameType type : FrameType.values()) {
				map.put(type.value, type);
			}
		}

		private FrameType(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}

		/**
		 * Case-sensitive: "VIDEO" returns null, and only "video" or "web" give a constant.
		 */
		public static FrameType valueFor(String value) {
			return map.get(value);
		}

		@Override
		public String toString() {
			return this.value;
		}
	}

	public static enum LaunchType {
		/**
		 * Its strings overlap those of TrackerType and Type, but each enum has its own map, so the
		 * same string gives a different constant depending on which valueFor is called.
		 */
		FIRST_QUARTILE("firstQuartile"), MID_POINT("midpoint"), THIRD_QUARTILE("thirdQuartile"), COMPLETE("complete"), CUSTOM("custom");

		
		private static final Map<String, LaunchType> map = new HashMap<String, LaunchType>();
		static {
			for (LaunchType type : LaunchType.values()) {
				map.put(type.value, type);
			}
		}
		private final String value;

		private LaunchType(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}

		public static LaunchType valueFor(String value) {
			return map.get(value);
		}

		@Override
		public String toString() {
			return this.value;
		}
	}

	public static enum Orientation {
		PORT("port"), LAND("land"), AUTO("auto");

		private final String value;
		
		private static final Map<String, Orientation> map = new HashMap<String, Orientation>();
		static {
			for (Orientation type : Orientation.values()) {
				map.put(type.value, type);
			}
		}
		
		private Orientation(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}

		public static Orientation valueFor(String value) {
			return map.get(value);
		}
		
		@Override
		public String toString() {
			return this.value;
		}
	}

	public static enum TrackerType {
		FIRST_QUARTILE("firstQuartile"), MID_POINT("midpoint"), THIRD_QUARTILE("thirdQuartile"), COMPLETE("complete"), PROGRESS("progress"), 
		MUTE("mute"), UNMUTE("unmute"), RESUME("resume"), CLOSE("close"), PAUSE("pause"), SKIP("skip"), LAUNCH("launch"), ERROR("error"), 
		/**
		 * closeLinear is camel-cased, and since lookup is exact, closelinear returns null.
		 */
		START("start"), CLICK("click"), IMPRESSION("impression"), CLOSE_LINEAR("closeLinear");

		private static final Map<String, TrackerType> map = new HashMap<String, TrackerType>();
		
		static {
			for (TrackerType trackerType : TrackerType.values()) {
				map.put(trackerType.value, trackerType);
			}
		}

		private final String value;

		private TrackerType(String s) {
			value = s;
		}
		
		
		public String getValue() { 
			return value; 
		}
		
		
		public static TrackerType valueFor(String value) {
			return map.get(value);
		}
		
		
		@Override
		public String toString() {
			return this.value;
		}
	}
		

	public static enum VideoTrackingState {
		TRACKING, FINISHED, PAUSED, INITIALIZED, RESET
	}

	public static enum Type {
		IMPRESSION("impression"), FIRST_QUARTILE("firstQuartile"), MID_POINT(
				"midpoint"), THIRD_QUARTILE("thirdQuartile"), COMPLETE(
						"complete"), CUSTOM("custom"), START("start");

		private String value;

		private Type(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}

		private static final Map<String, Type> map = new HashMap<String, Type>();
		static {
			for (Type type : Type.values()) {
				map.put(type.value, type);
			}
		}

		public static Type valueFor(String value) {
			return map.get(value);
		}

		@Override
		public String toString() {
			return this.value;
		}
	}

	/**
	 * Maps a progress type name to a percentage: impression and start both give 1, firstQuartile
	 * 25, midpoint 50, thirdQuartile 75 and complete 100, while custom and unknown names give -1.
	 * For example, getPercentageValue("midpoint") looks up MID_POINT and returns 50.
	 */
	public static int getPercentageValue(String type) {

		int value = -1;
		Type percentType = Type.valueFor(type);

		// unknown types keep the default value
		if (percentType == null) {
			return value;
		}

		switch (percentType) {
			case IMPRESSION:
			{
				value = 1;
				break;
			}
			case FIRST_QUARTILE:
			{
				value = 25;
				break;
			}
			case MID_POINT:
			{
				value = 50;
				break;
			}
			case THIRD_QUARTILE:
			{
				value = 75;
				break;
			}
			case COMPLETE:
			{
				value = 100;
				break;
			}
			case START:
			{
				value = 1;
				break;
			}
			// custom has no fixed percentage, so it leaves the method with value still -1.
			case CUSTOM:
			{
			
			}
		}

		return value;
	}

	public enum Side {
		WIDTH, HEIGHT
	}

}
