// Stand-in for NeoForge (not the real thing): only what Magical Chalk calls.
package net.neoforged.bus.api;

/** An event a listener can cancel; later listeners skip it unless they receive cancelled events. */
public interface ICancellableEvent {
    default void setCanceled(boolean canceled) {
        ((Event) this).canceled = canceled;
    }

    default boolean isCanceled() {
        return ((Event) this).canceled;
    }
}
