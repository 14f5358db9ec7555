package li.rudin.arduino.api.cdi;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a device class and tells how to reach its board: over ethernet when a host is given, else
 * over the serial port.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Connection {
	String host() default "";
	int port() default 80;
	String serialPort() default "";
	int serialSpeed() default 9600;
}
