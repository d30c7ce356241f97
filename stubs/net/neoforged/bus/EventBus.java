// Stand-in for NeoForge (not the real thing): only what Magical Chalk calls.
package net.neoforged.bus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;

/** A plain event bus: listeners by event type, in priority order, then registration order. */
public class EventBus implements IEventBus {
    private final class Listener {
        final Object owner;
        final Class<?> type; // null: found by trying (addListener without a class)
        final EventPriority priority;
        final boolean receiveCanceled;
        final Consumer<Object> call;
        final Map<Class<?>, Boolean> accepts = new ConcurrentHashMap<>();

        Listener(Object owner, Class<?> type, EventPriority priority, boolean receiveCanceled, Consumer<Object> call) {
            this.owner = owner;
            this.type = type;
            this.priority = priority;
            this.receiveCanceled = receiveCanceled;
            this.call = call;
        }
    }

    private final String name;
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private final Set<Object> registered = Collections.synchronizedSet(Collections.newSetFromMap(new IdentityHashMap<>()));

    public EventBus(String name) {
        this.name = name;
    }

    public EventBus() {
        this("bus");
    }

    @Override
    public void register(Object target) {
        if (!registered.add(target)) {
            return;
        }
        boolean statics = target instanceof Class<?>;
        Class<?> clazz = statics ? (Class<?>) target : target.getClass();
        int found = 0;
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                SubscribeEvent subscribe = method.getAnnotation(SubscribeEvent.class);
                // Methods of the other kind are skipped silently here: instance methods when a
                // Class is registered, and static methods when an object is registered. NeoForge's
                // bus rejects them with an exception instead.
                if (subscribe == null || Modifier.isStatic(method.getModifiers()) != statics) {
                    continue;
                }
                Class<?>[] params = method.getParameterTypes();
                if (params.length != 1 || !Event.class.isAssignableFrom(params[0])) {
                    throw new IllegalArgumentException("Method " + method + " has @SubscribeEvent but does not take one Event");
                }
                method.setAccessible(true);
                Object receiver = statics ? null : target;
                listeners.add(new Listener(target, params[0], subscribe.priority(), subscribe.receiveCanceled(),
                        event -> invoke(method, receiver, event)));
                found++;
            }
        }
        if (found == 0) {
            registered.remove(target);
            throw new IllegalArgumentException(clazz + " has no @SubscribeEvent methods" + (statics ? " (static)" : ""));
        }
    }

    private static void invoke(Method method, Object receiver, Object event) {
        try {
            method.invoke(receiver, event);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException runtime) {
                throw runtime;
            }
            if (cause instanceof Error error) {
                throw error;
            }
            throw new RuntimeException(cause);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void unregister(Object target) {
        registered.remove(target);
        listeners.removeIf(l -> l.owner == target);
    }

    @Override
    public <T extends Event> void addListener(Consumer<T> listener) {
        // NeoForge works out a bare listener's event type from its generic signature when the
        // listener is added. Here the type stays null and is found only at post time, by trying
        // the listener as callUntyped does.
        addListener(EventPriority.NORMAL, false, null, listener);
    }

    @Override
    public <T extends Event> void addListener(Class<T> eventType, Consumer<T> listener) {
        addListener(EventPriority.NORMAL, false, eventType, listener);
    }

    @Override
    public <T extends Event> void addListener(EventPriority priority, Consumer<T> listener) {
        addListener(priority, false, null, listener);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(EventPriority priority, boolean receiveCanceled, Class<T> eventType, Consumer<T> listener) {
        listeners.add(new Listener(listener, eventType, priority, receiveCanceled, (Consumer<Object>) (Consumer<?>) listener));
    }

    @Override
    public <T extends Event> T post(T event) {
        List<Listener> ordered = new ArrayList<>(listeners);
        ordered.sort(Comparator.comparing(l -> l.priority)); // stable: registration order within a priority
        for (Listener listener : ordered) {
            if (!listener.receiveCanceled && event instanceof ICancellableEvent c && c.isCanceled()) {
                continue;
            }
            if (listener.type != null) {
                if (listener.type.isInstance(event)) {
                    listener.call.accept(event);
                }
                continue;
            }
            callUntyped(listener, event);
        }
        return event;
    }

    /**
     * A listener added without its event type: it is tried, and a ClassCastException raised by
     * the lambda's own parameter cast (not inside its body) means the event is not its type.
     */
    private void callUntyped(Listener listener, Event event) {
        Class<?> eventClass = event.getClass();
        Boolean accepts = listener.accepts.get(eventClass);
        if (Boolean.FALSE.equals(accepts)) {
            return;
        }
        try {
            listener.call.accept(event);
            listener.accepts.put(eventClass, true);
        } catch (ClassCastException e) {
            if (accepts == null && isParameterCast(e, eventClass)) {
                listener.accepts.put(eventClass, false);
                return;
            }
            throw e;
        }
    }

    private static boolean isParameterCast(ClassCastException e, Class<?> eventClass) {
        StackTraceElement[] trace = e.getStackTrace();
        if (trace.length == 0) {
            return false;
        }
        String top = trace[0].getClassName();
        boolean fromBridge = top.equals(EventBus.class.getName()) || top.contains("$$Lambda");
        String message = String.valueOf(e.getMessage());
        return fromBridge && message.startsWith("class " + eventClass.getName() + " cannot be cast");
    }

    @Override
    public String toString() {
        return "EventBus[" + name + "]";
    }
}
