// Stand-in for NeoForge (not the real thing): only what Magical Chalk calls.
package net.neoforged.bus.api;

import java.util.function.Consumer;

public interface IEventBus {
    /** A Class: its static @SubscribeEvent methods; an object: its instance ones. A second register of one target does nothing. */
    void register(Object target);

    /** The event type is found when events are posted (a listener only gets events its parameter accepts). */
    <T extends Event> void addListener(Consumer<T> listener);

    <T extends Event> void addListener(Class<T> eventType, Consumer<T> listener);

    <T extends Event> void addListener(EventPriority priority, Consumer<T> listener);

    <T extends Event> void addListener(EventPriority priority, boolean receiveCanceled, Class<T> eventType, Consumer<T> listener);

    void unregister(Object target);

    <T extends Event> T post(T event);
}
