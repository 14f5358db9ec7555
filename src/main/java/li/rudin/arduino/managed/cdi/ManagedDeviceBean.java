/*
 * A hand-built CDI bean that supplies one application-scoped proxy object for one device type. On
 * the first create, it builds the instance through Managed.create, registers an EventDistributor
 * on the connection and asks the connection to reach CONNECTED. destroy sets the target state to
 * DISCONNECTED and clears the cached instance, so the next create repeats the whole setup. The
 * bean resolves as Object, as the device type and as Arduino, with the Default and Any qualifiers.
 */
package li.rudin.arduino.managed.cdi;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.enterprise.context.ApplicationScoped;
import javax.enterprise.context.spi.CreationalContext;
import javax.enterprise.inject.Any;
import javax.enterprise.inject.Default;
import javax.enterprise.inject.spi.Bean;
import javax.enterprise.inject.spi.BeanManager;
import javax.enterprise.inject.spi.InjectionPoint;
import javax.enterprise.inject.spi.PassivationCapable;
import javax.enterprise.util.AnnotationLiteral;

import li.rudin.arduino.api.Arduino;
import li.rudin.arduino.api.state.ConnectionState;
import li.rudin.arduino.managed.Managed;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ManagedDeviceBean implements Bean<Object>, PassivationCapable {

	private final static Logger logger = LoggerFactory.getLogger(ManagedDeviceBean.class);
	
	private final BeanManager bm;
	private final Class<?> type;
	private final Arduino arduino;
	/**
	 * Holds the cached proxy, which is null before the first create and again after destroy.
	 */
	private Object instance;
	
	public ManagedDeviceBean(Class<?> type, Arduino arduino, BeanManager bm) {
		this.type = type;
		this.arduino = arduino;
		this.bm= bm;
	}
	
	@Override
	public Object create(CreationalContext<Object> creationalContext) {
		// This guard keeps repeated create calls from registering a second distributor while an
		// instance exists.
		if(instance == null) {
			logger.debug("Creating instance for type: {}", type);
			instance = Managed.create(type, arduino);
			
			EventDistributor distributor = new EventDistributor(bm, type);
			
			// The listener is added before the connection is asked to connect, so the distributor
			// is already in place for the messages and state changes that follow.
			arduino.addListener(distributor);
			arduino.setTargetState(ConnectionState.CONNECTED);
		}
		
		return instance;
	}
	
	@Override
	public void destroy(Object instance, CreationalContext<Object> creationalContext) {
		logger.debug("Destroying instance for type: {}", type);
		arduino.setTargetState(ConnectionState.DISCONNECTED);
		this.instance = null;
		creationalContext.release();
	}
	
	@Override
	public Set<Type> getTypes() {
		 
		Set<Type> set = new HashSet<>();
		
		set.add(Object.class);
		set.add(type);
		// Listing Arduino lets injection points typed as Arduino receive the proxy as well.
		set.add(Arduino.class);
		
		return set;
	}
	@Override
	public Set<Annotation> getQualifiers() {
		Set<Annotation> set = new HashSet<>();
		
		set.add(new AnnotationLiteral<Default>() {});
		set.add(new AnnotationLiteral<Any>() {});
		
		return set;
	}
	@Override
	public Class<? extends Annotation> getScope() {
		return ApplicationScoped.class;
	}
	@Override
	public String getName() {
		return null;
	}
	@Override
	public Set<Class<? extends Annotation>> getStereotypes() {
		return Collections.emptySet();
	}
	@Override
	public boolean isAlternative() {
		return false;
	}
	
	@Override
	public Class<?> getBeanClass() {
		return type;
	}
	@Override
	public Set<InjectionPoint> getInjectionPoints() {
		return Collections.emptySet();
	}
	@Override
	public boolean isNullable() {
		return false;
	}
	
	@Override
	public String getId() {
		// The id is derived from this bean object's hashCode.
		return this.hashCode() + "";
	}
	
	
}
