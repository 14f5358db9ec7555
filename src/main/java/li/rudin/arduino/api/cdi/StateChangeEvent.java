/*
 * Immutable pair of a device's connection state before and after one change; observers receive it
 * qualified by a DeviceEvent naming the device class, with the empty key.
 */
package li.rudin.arduino.api.cdi;

import li.rudin.arduino.api.state.ConnectionState;

public class StateChangeEvent {

	private final ConnectionState previousState;
	private final ConnectionState currentState;

	public StateChangeEvent(ConnectionState previousState, ConnectionState currentState) {
		this.previousState = previousState;
		this.currentState = currentState;
	}

	public ConnectionState getPreviousState() {
		return previousState;
	}

	public ConnectionState getCurrentState() {
		return currentState;
	}
}
