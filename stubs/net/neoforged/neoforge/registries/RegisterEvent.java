// Stand-in for NeoForge (not the real thing): only what Magical Chalk calls.
package net.neoforged.neoforge.registries;

import net.neoforged.bus.api.Event;

/** Fired on the mod bus when registries are filled; every DeferredRegister registered on that bus registers its entries. */
public class RegisterEvent extends Event {
    public RegisterEvent() {
    }
}
