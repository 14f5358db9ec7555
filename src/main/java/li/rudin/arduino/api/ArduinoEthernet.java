package li.rudin.arduino.api;

/**
 * An Arduino reached over a TCP connection.
 */
public interface ArduinoEthernet extends Arduino {
}
