package li.rudin.arduino.managed;

import li.rudin.arduino.api.Arduino;

import net.sf.cglib.proxy.Enhancer;

public class Managed {

	/**
	 * Creates a proxy of the device class whose abstract methods talk to the board.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T create(Class<T> type, Arduino arduino) {
		Enhancer enhancer = new Enhancer();
		enhancer.setSuperclass(type);
		enhancer.setCallback(new ManagedInterceptor(type, arduino));
		return (T) enhancer.create();
	}
}
