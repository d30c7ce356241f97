// Stand-in for NeoForge (not the real thing): only what Magical Chalk calls.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.KeyMapping;
import net.neoforged.bus.api.Event;

/** Fired on the mod bus; a registered mapping starts reacting to its key. */
public class RegisterKeyMappingsEvent extends Event {
    public RegisterKeyMappingsEvent() {
    }

    public void register(KeyMapping mapping) {
        KeyMapping.register(mapping);
    }
}
