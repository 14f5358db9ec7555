/*
 * Shows the CDI extension in use. Weld injects two board classes whose @Connection picks ethernet
 * or serial, and use drives each of them through getters, a setter and a do-method. The observers
 * print every String message, the ethernet temperature as a Double, and each state change. A board
 * that does not answer makes its getter throw IllegalArgumentException, which use reports instead
 * of stopping.
 */
package li.rudin.arduino.example;

import javax.enterprise.event.Observes;
import javax.enterprise.inject.spi.EventMetadata;
import javax.inject.Inject;

import li.rudin.arduino.api.Arduino;
import li.rudin.arduino.api.cdi.Connection;
import li.rudin.arduino.api.cdi.DeviceEvent;
import li.rudin.arduino.api.cdi.StateChangeEvent;

import org.jboss.weld.environment.se.Weld;
import org.jboss.weld.environment.se.WeldContainer;

/**
 * Boots Weld SE, which loads the extension, and uses two boards: one over ethernet, one over a
 * serial port (see the README for the stand-ins to start first).
 */
public class Example {

	/**
	 * The key follows the method name after its prefix, e.g. getTemperature asks for temperature,
	 * which the observer below listens to.
	 */
	public static abstract class Board implements Arduino {
		public abstract int getTemperature();
		public abstract boolean getLed();
		public abstract void setLed(boolean on);
		public abstract void doReset();
	}

	@Connection(host = "localhost", port = 47800)
	public static abstract class EthernetBoard extends Board {
	}

	@Connection(serialPort = "/tmp/arduino-example")
	public static abstract class SerialBoard extends Board {
	}

	@Inject
	EthernetBoard ethernet;

	@Inject
	SerialBoard serial;

	public static void main(String[] args) {
		WeldContainer container = new Weld().initialize();
		Example example = container.select(Example.class).get();
		use("ethernet", example.ethernet);
		use("serial", example.serial);
		// Closing the container ends the board connections, which fires their CONNECTED to
		// DISCONNECTED changes.
		container.shutdown();
	}

	static void use(String name, Board board) {
		try {
			System.out.println(name + " temperature: " + board.getTemperature());
			board.setLed(true);
			System.out.println(name + " led: " + board.getLed());
			board.doReset();
		} catch(IllegalArgumentException e) {
			System.out.println(name + " failed: " + e.getMessage());
		}
	}

	/**
	 * Observes every String event, and prints only those qualified by DeviceEvent, showing device,
	 * direction and key.
	 */
	void onMessage(@Observes String value, EventMetadata metadata) {
		for(Object qualifier : metadata.getQualifiers()) {
			if(qualifier instanceof DeviceEvent) {
				DeviceEvent event = (DeviceEvent) qualifier;
				System.out.println(event.device().getSimpleName() + " " + event.direction() + " " + event.key() + "=" + value);
			}
		}
	}

	/**
	 * The same incoming message is also fired as a Double, so this observer gets the value already
	 * parsed; the qualifier limits it to the ethernet board's temperature key.
	 */
	void onTemperature(@Observes @DeviceEvent(device = EthernetBoard.class, key = "temperature") Double temperature) {
		System.out.println("ethernet temperature as a number: " + temperature);
	}

	/**
	 * State changes carry a DeviceEvent qualifier naming the board class.
	 */
	void onState(@Observes StateChangeEvent event, EventMetadata metadata) {
		for(Object qualifier : metadata.getQualifiers()) {
			if(qualifier instanceof DeviceEvent) {
				System.out.println(((DeviceEvent) qualifier).device().getSimpleName() + " " + event.getPreviousState() + " -> " + event.getCurrentState());
			}
		}
	}
}
