package li.rudin.arduino.managed;

import static org.junit.Assert.assertEquals;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import li.rudin.arduino.api.Arduino;
import li.rudin.arduino.api.state.ConnectionState;
import li.rudin.arduino.core.ethernet.ArduinoEthernetImpl;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class ManagedTest {

	public static abstract class Device implements Arduino {
		public abstract String getName();
		public abstract int getCount();
		public abstract void setCount(int count);
		public abstract void doReset();
		public abstract int getMissing();

		/**
		 * Concrete, so it runs as written and reaches the board only through getName.
		 */
		public String describe() {
			return "device " + getName();
		}
	}

	/**
	 * Starts stubs/arduino.py, the board stand-in, and waits until it serves.
	 */
	public static Process startBoard(String... args) throws IOException {
		List<String> command = new ArrayList<>(Arrays.asList("python3", "stubs/arduino.py"));
		command.addAll(Arrays.asList(args));
		Process board = new ProcessBuilder(command).redirectErrorStream(true).start();
		new BufferedReader(new InputStreamReader(board.getInputStream())).readLine();
		return board;
	}

	private static Process board;
	private static Device device;

	@BeforeClass
	public static void connect() throws IOException {
		board = startBoard("tcp", "47811", "name=uno", "count=1");
		device = Managed.create(Device.class, new ArduinoEthernetImpl("localhost", 47811));
		// Returns with the socket already open, because setTargetState connects before starting
		// the reader.
		device.setTargetState(ConnectionState.CONNECTED);
	}

	@AfterClass
	public static void disconnect() throws InterruptedException {
		device.setTargetState(ConnectionState.DISCONNECTED);
		board.destroy();
		board.waitFor();
	}

	@Test
	public void proxyReadsSetsAndCalls() {
		assertEquals("device uno", device.describe());
		assertEquals(1, device.getCount());
		device.setCount(5);
		assertEquals(5, device.getCount());
		device.doReset();
		// After doReset the board answers reset with an empty value.
		assertEquals("", device.get("reset"));
	}

	@Test(expected = IllegalArgumentException.class)
	public void unansweredQueryFails() {
		device.getMissing();
	}
}
