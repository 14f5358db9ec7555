package li.rudin.arduino.core.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the last value of each key, handed out only while it is younger than a fixed lifetime.
 */
public class TimedKeyValueCache {

	private static final long LIFETIME_MILLIS = 1000;

	private final Map<String, String> values = new ConcurrentHashMap<>();
	private final Map<String, Long> times = new ConcurrentHashMap<>();

	public void put(String key, String value) {
		times.put(key, System.currentTimeMillis());
		values.put(key, value);
	}

	public String get(String key) {
		Long time = times.get(key);
		return time != null && System.currentTimeMillis() - time < LIFETIME_MILLIS ? values.get(key) : null;
	}
}
