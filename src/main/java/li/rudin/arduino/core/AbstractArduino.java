/*
 * Turns a stream opened by a subclass into a key/value link: send writes "key=value", and get
 * writes the bare key and waits up to a second for the reader thread to store the answer and wake
 * it. setTargetState starts and stops that reader, which reopens a dropped link a second later.
 * open, close and write share the instance lock.
 */
package li.rudin.arduino.core;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import li.rudin.arduino.api.Arduino;
import li.rudin.arduino.api.enums.Attribute;
import li.rudin.arduino.api.listener.ArduinoListener;
import li.rudin.arduino.api.state.ConnectionState;
import li.rudin.arduino.core.cache.TimedKeyValueCache;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Speaks the line protocol ("key=value" messages, "key" queries) over the transport of a subclass,
 * which only opens and closes it; keeps the link open while the target state is CONNECTED.
 */
public abstract class AbstractArduino implements Arduino {

	private final static Logger logger = LoggerFactory.getLogger(AbstractArduino.class);

	/**
	 * A board silent for this long makes get return null.
	 */
	private static final long ANSWER_TIMEOUT_MILLIS = 1000;
	private static final long RECONNECT_DELAY_MILLIS = 1000;

	private final List<ArduinoListener> listeners = new CopyOnWriteArrayList<>();
	// Last received value of each key, for the queries waiting on it.
	private final Map<String, String> answers = new HashMap<>();
	/**
	 * When null, get always asks the board and received values are not kept.
	 */
	private TimedKeyValueCache cache;

	private volatile ConnectionState currentState = ConnectionState.DISCONNECTED;
	private volatile ConnectionState targetState = ConnectionState.DISCONNECTED;
	// The thread reading the open link; null while the target is DISCONNECTED.
	private volatile Thread reader;

	// Set by open() in subclasses.
	protected InputStream in;
	protected OutputStream out;

	protected abstract void open() throws IOException;

	protected abstract void close() throws IOException;

	public void setCache(TimedKeyValueCache cache) {
		this.cache = cache;
	}

	@Override
	public void addListener(ArduinoListener listener) {
		listeners.add(listener);
	}

	@Override
	public synchronized void setTargetState(ConnectionState state) {
		// Repeating the current target returns early, so no second reader starts and listeners are
		// not told twice.
		if(state == targetState) return;
		targetState = state;
		// Listeners first see the new target beside the old current state, e.g. (DISCONNECTED,
		// CONNECTED), before connect reports (CONNECTED, CONNECTED).
		fireStateChange();
		if(state == ConnectionState.CONNECTED) {
			connect();
			reader = new Thread(this::read, "arduino-reader");
			reader.setDaemon(true);
			reader.start();
		} else {
			// Clearing reader first stops the old reader thread, because its loop and its
			// reconnect check compare reader with itself.
			reader = null;
			disconnect();
		}
	}

	@Override
	public void send(String key, String value) {
		if(write(key + "=" + value)) {
			for(ArduinoListener listener : listeners) {
				listener.onMessageTransmitted(key, value);
			}
		}
	}

	@Override
	public String get(String key, Attribute... attributes) {
		if(cache != null && !Arrays.asList(attributes).contains(Attribute.NO_CACHE)) {
			String value = cache.get(key);
			if(value != null) return value;
		}
		synchronized(answers) {
			// Forgetting the old answer makes the wait below end only on a line received from now
			// on.
			answers.remove(key);
		}
		if(!write(key)) return null;

		long end = System.currentTimeMillis() + ANSWER_TIMEOUT_MILLIS;
		synchronized(answers) {
			try {
				// wait releases the lock so that received can store the answer. The time left is
				// recomputed after each wakeup, because notifyAll fires for every key.
				for(long left = ANSWER_TIMEOUT_MILLIS; !answers.containsKey(key) && left > 0; left = end - System.currentTimeMillis()) {
					answers.wait(left);
				}
			} catch(InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			return answers.get(key);
		}
	}

	/**
	 * Shares the instance lock with connect and disconnect, so a line is never written while the
	 * streams are being closed or replaced.
	 */
	private synchronized boolean write(String line) {
		if(currentState != ConnectionState.CONNECTED) {
			logger.warn("Not connected, dropped: '{}'", line);
			return false;
		}
		try {
			out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
			out.flush();
			return true;
		} catch(IOException e) {
			logger.warn("Could not write '{}': {}", line, e.getMessage());
			return false;
		}
	}

	private void received(String line) {
		int split = line.indexOf('=');
		// Lines without '=' are dropped. Only the first '=' splits, so "a=b=c" gives key a and
		// value b=c.
		if(split < 0) return;
		String key = line.substring(0, split), value = line.substring(split + 1);

		if(cache != null) cache.put(key, value);
		for(ArduinoListener listener : listeners) {
			listener.onMessageReceived(key, value);
		}
		synchronized(answers) {
			answers.put(key, value);
			answers.notifyAll();
		}
	}

	/**
	 * Reads lines while the link is open, and reopens it every second after it failed or dropped,
	 * until the target state changes.
	 */
	private void read() {
		Thread self = Thread.currentThread();
		while(reader == self) {
			if(currentState == ConnectionState.CONNECTED) {
				// readLine also ends a line at "\r\n", as a board's println sends it.
				try(BufferedReader lines = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
					// readLine returns null when the board closes the link, and throws when
					// disconnect closes the stream under the reader.
					for(String line = lines.readLine(); line != null; line = lines.readLine()) {
						received(line);
					}
				} catch(IOException e) {
					logger.debug("Read failed: {}", e.getMessage());
				}
				synchronized(this) {
					if(reader == self) disconnect();
				}
			}
			try {
				Thread.sleep(RECONNECT_DELAY_MILLIS);
			} catch(InterruptedException e) {
				return;
			}
			synchronized(this) {
				// Rechecked under the lock, so a reader cleared during the sleep cannot reopen a
				// link the caller just closed.
				if(reader == self) connect();
			}
		}
	}

	private void connect() {
		try {
			open();
			currentState = ConnectionState.CONNECTED;
			fireStateChange();
		} catch(IOException e) {
			logger.warn("Could not connect: {}", e.getMessage());
		}
	}

	private void disconnect() {
		// Returns early when already disconnected, so a failed open is never followed by close and
		// no duplicate event fires.
		if(currentState == ConnectionState.DISCONNECTED) return;
		try {
			close();
		} catch(IOException e) {
			logger.debug("Close failed: {}", e.getMessage());
		}
		currentState = ConnectionState.DISCONNECTED;
		fireStateChange();
	}

	private void fireStateChange() {
		logger.debug("State: current({}) target({})", currentState, targetState);
		for(ArduinoListener listener : listeners) {
			listener.onStateChange(currentState, targetState);
		}
	}
}
