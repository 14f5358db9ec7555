/*
 * Converts values between Java types and the text sent over the device link. Outgoing booleans
 * become "1" or "0", and other objects use toString. Incoming text is parsed according to the
 * requested type.
 */
package li.rudin.arduino.managed.converter;

import java.lang.reflect.Method;

public class TypeConverter {

	public static String convertOutgoing(final Object obj) {
		
		// obj must be non-null, since its runtime class is read first.
		Class<?> type = obj.getClass();
		
		if(type == String.class) {
			return (String) obj;
		} else if(type == Boolean.class || type == boolean.class) {
			
			return ((boolean) obj) ? "1" : "0";
			
		} else return obj.toString();
	}
	
	public static Object convertIncoming(final String value, final Class<?> type) {
		
		if(type == String.class) {
			return value;
		} else if(type == int.class || type == Integer.class) {
			// Unparseable text throws NumberFormatException to the caller, here and in the other
			// numeric branches.
			return Integer.parseInt(value);
		} else if(type == boolean.class || type == Boolean.class) {
			// Anything other than exactly "1", including "true", yields false.
			return value.equals("1");
		} else if(type == double.class || type == Double.class) {
			return Double.parseDouble(value);
		} else if(type == float.class || type == Float.class) {
			return Float.parseFloat(value);
		} else if(type == long.class || type == Long.class) {
			return Long.parseLong(value);
		} else if(type == byte.class || type == Byte.class) {
			return Byte.parseByte(value);
		} else if(type.isEnum()) {
			try {
				Method method = type.getMethod("valueOf", String.class);
				// Uses the enum's static valueOf, so the text must match a constant name exactly.
				// Otherwise the exception is swallowed and the method returns null.
				return method.invoke(null, value);
			} catch (Exception e) {}
			
			return null;
		} else {
			// Types not listed above yield null.
			return null;
		}
	}
	
}
