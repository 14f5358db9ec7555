/*
 * Supplies AbstractArduino's transport from a jSerialComm port opened at the given speed. open
 * turns each failure into an IOException, so connect logs it and the reader retries.
 */
package li.rudin.arduino.core.serial;

import java.io.IOException;

import li.rudin.arduino.core.AbstractArduino;

import com.fazecast.jSerialComm.SerialPort;
import com.fazecast.jSerialComm.SerialPortInvalidPortException;

/**
 * An Arduino reached over a serial port.
 */
public class ArduinoSerialImpl extends AbstractArduino {

	private final String serialPort;
	private final int serialSpeed;
	private SerialPort port;

	public ArduinoSerialImpl(String serialPort, int serialSpeed) {
		this.serialPort = serialPort;
		this.serialSpeed = serialSpeed;
	}

	@Override
	protected void open() throws IOException {
		try {
			port = SerialPort.getCommPort(serialPort);
		} catch(SerialPortInvalidPortException e) {
			// Keeps only the message, so an unknown port name is logged like any other failed
			// open.
			throw new IOException(e.getMessage());
		}
		port.setBaudRate(serialSpeed);
		if(!port.openPort()) {
			throw new IOException("Could not open serial port " + serialPort);
		}
		// Semi-blocking with a zero timeout makes a read wait until at least one byte arrives, so
		// readLine blocks instead of seeing an empty read.
		port.setComPortTimeouts(SerialPort.TIMEOUT_READ_SEMI_BLOCKING, 0, 0);
		in = port.getInputStream();
		out = port.getOutputStream();
	}

	@Override
	protected void close() {
		port.closePort();
	}
}
