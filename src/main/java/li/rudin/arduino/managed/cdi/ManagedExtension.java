/*
 * A CDI portable extension that works in two phases. During type discovery, it records each class
 * carrying Connection. After bean discovery, it builds a connection for each recorded class, gives
 * it a TimedKeyValueCache and registers a ManagedDeviceBean for it. A non-empty host selects
 * ethernet, and otherwise a non-empty serial port selects serial. If both are empty, no bean is
 * added for that class.
 */
package li.rudin.arduino.managed.cdi;

import java.util.ArrayList;
import java.util.List;

import javax.enterprise.event.Observes;
import javax.enterprise.inject.spi.AfterBeanDiscovery;
import javax.enterprise.inject.spi.AnnotatedType;
import javax.enterprise.inject.spi.BeanManager;
import javax.enterprise.inject.spi.Extension;
import javax.enterprise.inject.spi.ProcessAnnotatedType;
import javax.enterprise.inject.spi.WithAnnotations;

import li.rudin.arduino.api.cdi.Connection;
import li.rudin.arduino.core.cache.TimedKeyValueCache;
import li.rudin.arduino.core.ethernet.ArduinoEthernetImpl;
import li.rudin.arduino.core.serial.ArduinoSerialImpl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ManagedExtension implements Extension {

	private final static Logger logger = LoggerFactory.getLogger(ManagedExtension.class);
	
	<X> void processAnnotatedType(@Observes @WithAnnotations(Connection.class) ProcessAnnotatedType<X> pat) {
		
		AnnotatedType<X> type = pat.getAnnotatedType();
		
		Connection arduinoAnnotation = type.getAnnotation(Connection.class);
		
		// WithAnnotations also matches types that carry the annotation only on members, so this
		// check keeps only classes annotated at type level.
		if(arduinoAnnotation != null) {
			logger.info("Found managed device class: '{}'", type.getJavaClass().getName());
			deviceList.add(type.getJavaClass());
		}
	}

	/**
	 * The container fires every type-discovery event before AfterBeanDiscovery, so this list is
	 * complete by the time it is read.
	 */
	private final List<Class<?>> deviceList = new ArrayList<>();
	
	void afterBeanDiscovery(@Observes AfterBeanDiscovery abd, BeanManager bm) {
		try {
			for(Class<?> type : deviceList) {
				
				Connection connection = type.getAnnotation(Connection.class);
				
				if(connection != null) {
					// The host is checked first, so it wins when both a host and a serial port are
					// set.
					if(connection.host().length() > 0) {
							logger.info("Creating ethernet device instance for type '{}', host: '{}' and port: '{}'",
											type.getName(), connection.host(), connection.port());
							
							ArduinoEthernetImpl arduino = new ArduinoEthernetImpl(connection.host(), connection.port());
							arduino.setCache(new TimedKeyValueCache());
							
							abd.addBean(new ManagedDeviceBean(type, arduino, bm));
							
					} else if(connection.serialPort().length() > 0) {
						
							logger.info("Creating serial device instance for type: '{}' speed: '{}' and port: '{}'",
											type.getName(), connection.serialSpeed(), connection.serialPort());
							
							ArduinoSerialImpl arduino = new ArduinoSerialImpl(connection.serialPort(), connection.serialSpeed());
							arduino.setCache(new TimedKeyValueCache());
							
							abd.addBean(new ManagedDeviceBean(type, arduino, bm));
					}
					
				}
			}
		} catch (Exception e) {
			// The catch sits outside the loop, so one failing device stops all later ones and is
			// reported to the container as a deployment definition error.
			abd.addDefinitionError(e);
		}
	}
}
