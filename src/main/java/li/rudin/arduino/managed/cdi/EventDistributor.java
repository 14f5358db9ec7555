/*
 * Publishes every message a device sends or receives as CDI events, qualified by device class, key
 * and direction. It also turns connection state changes into StateChangeEvent. Each raw value is
 * fired once as a String and again as each numeric or boolean type it parses to, so observers can
 * declare the payload type they want.
 */
package li.rudin.arduino.managed.cdi;

import java.lang.annotation.Annotation;

import javax.enterprise.inject.spi.BeanManager;

import li.rudin.arduino.api.cdi.DeviceEvent;
import li.rudin.arduino.api.cdi.Direction;
import li.rudin.arduino.api.cdi.StateChangeEvent;
import li.rudin.arduino.api.listener.ArduinoListener;
import li.rudin.arduino.api.state.ConnectionState;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EventDistributor implements ArduinoListener {

	
	private final static Logger logger = LoggerFactory.getLogger(EventDistributor.class);
	
	private final BeanManager bm;
	private final Class<?> device;
	
	public EventDistributor(BeanManager bm, Class<?> device) {
		this.bm = bm;
		this.device = device;
	}
	
	@Override
	public void onMessageReceived(String key, String value) {
		
		logger.debug("Incoming event: device({}) key({}) value({})", device.getName(), key, value);
		
		fireDynamic(key, value, Direction.INCOMING);
	}
	
	@Override
	public void onMessageTransmitted(String key, String value) {
		logger.debug("Outgoing event: device({}) key({}) value({})", device.getName(), key, value);
		
		fireDynamic(key, value, Direction.OUTGOING);
	}
	
	/**
	 * For example, "1" fires String "1", Integer 1, Boolean true, Double 1.0 and Long 1. "2.5"
	 * fires only the String and the Double 2.5.
	 */
	private void fireDynamic(String key, String value, Direction direction) {
		DeviceEventType annotationType = new DeviceEventType(device, key, direction);
		
		bm.fireEvent(value, annotationType);
		
		// An empty value is delivered only as a String, because none of the parsers accept it.
		if(value.length() == 0) return;
		
		try {
			
			// A value outside int range, such as "3000000000", fails here but still fires as a
			// Double and a Long below.
			Integer i = Integer.parseInt(value);
			bm.fireEvent(i, annotationType);
			
			// Only the parsed values 1 and 0 become booleans, so "01" also fires true while "2"
			// fires no boolean.
			if(i.equals(1)) {
				bm.fireEvent(true, annotationType);
			} else if(i.equals(0)) {
				bm.fireEvent(false, annotationType);
			}
			
		} catch(NumberFormatException e) {}
		try {
			Double d = Double.parseDouble(value);
			bm.fireEvent(d, annotationType);
		} catch(NumberFormatException e) {}
		try {
			Long l = Long.parseLong(value);
			bm.fireEvent(l, annotationType);
		} catch(NumberFormatException e) {}
		
	}
	
	/**
	 * Starts as DISCONNECTED, so a first report of DISCONNECTED fires nothing. The targetState
	 * argument is never used.
	 */
	private ConnectionState previousState = ConnectionState.DISCONNECTED;
	@Override
	public void onStateChange(ConnectionState currentState, ConnectionState targetState) {
		if(previousState != currentState) {
			logger.debug("Distributing state change: current({}) previous({})", currentState, previousState);
			// State events carry an empty key and INCOMING direction, so observers select them by
			// the device class.
			DeviceEventType annotationType = new DeviceEventType(device, "", Direction.INCOMING);
			
			bm.fireEvent(new StateChangeEvent(previousState, currentState), annotationType);
			
			previousState = currentState;
		}
	}
	
	/**
	 * A runtime instance of the DeviceEvent qualifier annotation, passed to fireEvent.
	 * annotationType returns DeviceEvent.class so the container treats it as that annotation.
	 */
	public static class DeviceEventType implements DeviceEvent {

		private final Class<?> device;
		private final String key;
		private final Direction direction;
		
		public DeviceEventType(Class<?> device, String key, Direction direction) {
			this.device = device;
			this.direction = direction;
			this.key = key;
		}
		
		@Override
		public Class<? extends Annotation> annotationType() {
			return DeviceEvent.class;
		}

		@Override
		public Class<?> device() {
			return device;
		}

		@Override
		public String key() {
			return key;
		}

		@Override
		public Direction direction() {
			return direction;
		}
	}

}
