/*
 * Supplies AbstractArduino's transport as a TCP socket to host and port, whose streams become in
 * and out; close closes that socket.
 */
package li.rudin.arduino.core.ethernet;

import java.io.IOException;
import java.net.Socket;

import li.rudin.arduino.api.ArduinoEthernet;
import li.rudin.arduino.core.AbstractArduino;

/**
 * An Arduino reached over a TCP socket.
 */
public class ArduinoEthernetImpl extends AbstractArduino implements ArduinoEthernet {

	private final String host;
	private final int port;
	private Socket socket;

	public ArduinoEthernetImpl(String host, int port) {
		this.host = host;
		this.port = port;
	}

	@Override
	protected void open() throws IOException {
		// A new socket on each open lets the reader reconnect after the board drops.
		socket = new Socket(host, port);
		in = socket.getInputStream();
		out = socket.getOutputStream();
	}

	@Override
	protected void close() throws IOException {
		socket.close();
	}
}
