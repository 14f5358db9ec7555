/*
 * Routes calls made on a cglib proxy of a device type to an Arduino connection. Concrete methods
 * run their own body. Abstract methods declared on Arduino or ArduinoEthernet are forwarded
 * unchanged to the held connection. Any other abstract method is mapped by its name prefix: a
 * getter queries a key and converts the reply to the return type, while set and do methods send
 * the key with the converted argument.
 */
package li.rudin.arduino.managed;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import li.rudin.arduino.api.Arduino;
import li.rudin.arduino.api.ArduinoEthernet;
import li.rudin.arduino.api.cdi.Attributes;
import li.rudin.arduino.api.enums.Attribute;
import li.rudin.arduino.managed.converter.TypeConverter;

import net.sf.cglib.proxy.MethodInterceptor;
import net.sf.cglib.proxy.MethodProxy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ManagedInterceptor implements MethodInterceptor {
	private final static Logger logger = LoggerFactory.getLogger(ManagedInterceptor.class);
	
	public final Arduino arduino;
	public final Class<?> type;
	
	public ManagedInterceptor(Class<?> type, Arduino arduino) {
		this.arduino = arduino;
		this.type = type;
	}

	@Override
	public Object intercept(Object obj, Method method, Object[] args, MethodProxy proxy) throws Throwable {
		
		final String methodName = method.getName();
		
		Attributes attributeAnnotation = method.getAnnotation(Attributes.class);
		// A method without Attributes still passes an empty array rather than null to get.
		final Attribute[] attributes = attributeAnnotation == null ? new Attribute[0] : attributeAnnotation.value();
		final Class<?> methodOwner = method.getDeclaringClass();
		
		logger.trace("Intercepted method {}.{}", methodOwner.getSimpleName(), methodName);
		
		// This check runs first, so a concrete method named like a getter runs its own code and
		// never reaches the device.
		if(!Modifier.isAbstract(method.getModifiers())) return proxy.invokeSuper(obj, args);
		
		if(methodOwner == Arduino.class || methodOwner == ArduinoEthernet.class) {
			return proxy.invoke(arduino, args);
		}
		
		if(methodName.startsWith("get")) {
			// For example, getTemperature becomes the key temperature. The name needs at least one
			// character after the prefix.
			String key = methodName.substring(3,4).toLowerCase() + methodName.substring(4);
			String str = arduino.get(key, attributes);
			
			if(str == null) {
				throw new IllegalArgumentException("null-result from query: " + key);
			}
			
			// Trimming removes surrounding whitespace and line endings, which would otherwise make
			// the numeric parsing fail.
			str = str.trim();
			
			return TypeConverter.convertIncoming(str, method.getReturnType());
			
		} else if(methodName.startsWith("set")) {
			
			String key = methodName.substring(3,4).toLowerCase() + methodName.substring(4);
			
			// One argument is converted and sent, and no argument sends an empty value. With two
			// or more arguments, nothing is sent.
			if(args.length == 1) {
				arduino.send(key, TypeConverter.convertOutgoing(args[0]));
			} else if(args.length == 0) {
				arduino.send(key, "");
			}
			
			
			return null;
			
		} else if(methodName.startsWith("do")) {
			// The prefix is two characters here, so doReset becomes the key reset.
			String key = methodName.substring(2,3).toLowerCase() + methodName.substring(3);
			
			if(args.length == 1) {
				arduino.send(key, TypeConverter.convertOutgoing(args[0]));
			} else if(args.length == 0) {
				arduino.send(key, "");
			}
		}
		// Setters, do methods and names with any other prefix all return null.
		return null;
	}
}
