/*
 * Pins TypeConverter's text conversions in both directions, between the board's strings and the
 * types of device methods.
 */
package li.rudin.arduino.managed.converter;

import static li.rudin.arduino.managed.converter.TypeConverter.convertIncoming;
import static li.rudin.arduino.managed.converter.TypeConverter.convertOutgoing;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import li.rudin.arduino.api.state.ConnectionState;

import org.junit.Test;

public class TypeConverterTest {

	@Test
	public void convertsIncoming() {
		assertEquals("a b", convertIncoming("a b", String.class));
		assertEquals(-7, convertIncoming("-7", int.class));
		// Booleans follow the board's digits: "1" is true, and even "true" is false.
		assertEquals(true, convertIncoming("1", boolean.class));
		assertEquals(false, convertIncoming("true", Boolean.class));
		assertEquals(2.5, convertIncoming("2.5", double.class));
		assertEquals(2.5f, convertIncoming("2.5", Float.class));
		assertEquals(3000000000L, convertIncoming("3000000000", long.class));
		assertEquals((byte) 12, convertIncoming("12", byte.class));
		assertEquals(ConnectionState.CONNECTED, convertIncoming("CONNECTED", ConnectionState.class));
		// An unknown enum name or an unsupported target type gives null rather than an exception.
		assertNull(convertIncoming("OPEN", ConnectionState.class));
		assertNull(convertIncoming("1", Object.class));
	}

	@Test
	public void convertsOutgoing() {
		// Outgoing booleans become 1 and 0, the form the incoming conversion reads back.
		assertEquals("1", convertOutgoing(true));
		assertEquals("0", convertOutgoing(false));
		assertEquals("2.5", convertOutgoing(2.5));
		assertEquals("on", convertOutgoing("on"));
	}
}
