/*
 * Callbacks AbstractArduino runs for each parsed received message, each successful send, and each
 * change of current or target state.
 */
package li.rudin.arduino.api.listener;

import li.rudin.arduino.api.state.ConnectionState;

public interface ArduinoListener {

	void onMessageReceived(String key, String value);

	void onMessageTransmitted(String key, String value);

	void onStateChange(ConnectionState currentState, ConnectionState targetState);
}
