/*
 * Marks a device event's message as received from the board or sent to it.
 */
package li.rudin.arduino.api.cdi;

public enum Direction {
	INCOMING, OUTGOING
}
