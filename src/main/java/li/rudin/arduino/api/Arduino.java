package li.rudin.arduino.api;

import li.rudin.arduino.api.enums.Attribute;
import li.rudin.arduino.api.listener.ArduinoListener;
import li.rudin.arduino.api.state.ConnectionState;

/**
 * A connection to a board that exchanges key/value messages with it.
 */
public interface Arduino {

	/**
	 * Queries the board for the key; null when it gives no answer.
	 */
	String get(String key, Attribute... attributes);

	void send(String key, String value);

	void addListener(ArduinoListener listener);

	/**
	 * CONNECTED opens the link and keeps it open, DISCONNECTED closes it.
	 */
	void setTargetState(ConnectionState state);
}
