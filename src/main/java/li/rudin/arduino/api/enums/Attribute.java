package li.rudin.arduino.api.enums;

public enum Attribute {
	/**
	 * Always asks the board, even when a fresh value is cached.
	 */
	NO_CACHE
}
