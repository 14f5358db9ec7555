/*
 * Serves both as a link's current state and as its target state.
 */
package li.rudin.arduino.api.state;

public enum ConnectionState {
	DISCONNECTED, CONNECTED
}
