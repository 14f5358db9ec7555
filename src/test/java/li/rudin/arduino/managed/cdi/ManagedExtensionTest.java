package li.rudin.arduino.managed.cdi;

import static li.rudin.arduino.managed.ManagedTest.startBoard;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.enterprise.event.Observes;

import li.rudin.arduino.api.Arduino;
import li.rudin.arduino.api.cdi.Attributes;
import li.rudin.arduino.api.cdi.Connection;
import li.rudin.arduino.api.cdi.DeviceEvent;
import li.rudin.arduino.api.cdi.Direction;
import li.rudin.arduino.api.cdi.StateChangeEvent;
import li.rudin.arduino.api.enums.Attribute;

import org.jboss.weld.environment.se.Weld;
import org.jboss.weld.environment.se.WeldContainer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ManagedExtensionTest {

	@Connection(host = "localhost", port = 47812)
	public static abstract class EthernetDevice implements Arduino {
		public abstract int getCount();
		public abstract void setCount(int count);
		@Attributes(Attribute.NO_CACHE)
		public abstract boolean getLed();
		public abstract void setLed(boolean on);
	}

	@Connection(serialPort = "/tmp/arduino-test-serial")
	public static abstract class SerialDevice implements Arduino {
		public abstract int getCount();
		public abstract void setCount(int count);
	}

	/**
	 * A thread-safe list, because received messages reach listeners on the connection's reader
	 * thread.
	 */
	private static final List<String> events = new CopyOnWriteArrayList<>();

	/**
	 * Takes Object, so it sees every converted form of one led message: String, Integer, Boolean,
	 * Double and Long.
	 */
	static void onLed(@Observes @DeviceEvent(device = EthernetDevice.class, key = "led") Object value) {
		events.add("in " + value.getClass().getSimpleName() + " " + value);
	}

	static void onLedSent(@Observes @DeviceEvent(device = EthernetDevice.class, key = "led", direction = Direction.OUTGOING) Object value) {
		events.add("out " + value.getClass().getSimpleName() + " " + value);
	}

	/**
	 * Uses the default empty key, which is how this device's state changes are qualified.
	 */
	static void onState(@Observes @DeviceEvent(device = EthernetDevice.class) StateChangeEvent event) {
		events.add(event.getPreviousState() + ">" + event.getCurrentState());
	}

	private Process ethernetBoard;
	private Process serialBoard;

	@Before
	public void startBoards() throws IOException {
		events.clear();
		ethernetBoard = startBoard("tcp", "47812", "count=1", "led=1");
		serialBoard = startBoard("serial", "/tmp/arduino-test-serial", "count=3");
	}

	@After
	public void stopBoards() throws InterruptedException {
		ethernetBoard.destroy();
		serialBoard.destroy();
		ethernetBoard.waitFor();
	}

	@Test
	public void ethernetDeviceFiresEvents() {
		try(WeldContainer weld = new Weld().initialize()) {
			EthernetDevice device = weld.select(EthernetDevice.class).get();
			// getLed is marked NO_CACHE, so it always queries, and the reply led=1 becomes true.
			assertTrue(device.getLed());
			device.setLed(false);
		}
		// The expected order is connect, then the received 1 in five types, the sent 0 in five
		// types, and the disconnect when the container closes. The query itself fires nothing,
		// because get writes without telling listeners.
		assertEquals(Arrays.asList("DISCONNECTED>CONNECTED",
				"in String 1", "in Integer 1", "in Boolean true", "in Double 1.0", "in Long 1",
				"out String 0", "out Integer 0", "out Boolean false", "out Double 0.0", "out Long 0",
				"CONNECTED>DISCONNECTED"), events);
	}

	@Test
	public void serialDeviceReadsAndSets() {
		try(WeldContainer weld = new Weld().initialize()) {
			SerialDevice device = weld.select(SerialDevice.class).get();
			assertEquals(3, device.getCount());
			device.setCount(4);
			// NO_CACHE forces a fresh query, showing that the setter reached the serial board.
			assertEquals("4", device.get("count", Attribute.NO_CACHE));
		}
	}

	@Test
	public void cachedUnlessNoCache() {
		try(WeldContainer weld = new Weld().initialize()) {
			EthernetDevice device = weld.select(EthernetDevice.class).get();
			assertEquals(1, device.getCount());
			device.setCount(2);
			// Within the one-second lifetime the cached 1 comes back although 2 was sent, because
			// only received lines update the cache. getLed skips the cache and sees false.
			assertEquals(1, device.getCount());
			assertTrue(device.getLed());
			device.setLed(false);
			assertFalse(device.getLed());
		}
	}

	@Test
	public void reconnectsWhenBoardComesBack() throws Exception {
		try(WeldContainer weld = new Weld().initialize()) {
			EthernetDevice device = weld.select(EthernetDevice.class).get();
			assertEquals(1, device.getCount());
			ethernetBoard.destroy();
			ethernetBoard.waitFor();
			ethernetBoard = startBoard("tcp", "47812", "count=5");
			for(int i = 0; i < 50 && events.size() < 3; i++) {
				Thread.sleep(100);
			}
			assertEquals(Arrays.asList("DISCONNECTED>CONNECTED", "CONNECTED>DISCONNECTED", "DISCONNECTED>CONNECTED"), events);
			assertEquals(5, device.getCount());
		}
	}
}
