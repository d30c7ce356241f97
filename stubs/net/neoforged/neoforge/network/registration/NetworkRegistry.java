// Stand-in for NeoForge (not the real thing): only what Magical Chalk calls.
package net.neoforged.neoforge.network.registration;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

/** Stand-in: the payload types registered for each direction, with their codec and handler. */
public final class NetworkRegistry {
    public record Registration<T extends CustomPacketPayload>(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler, String version) {
    }

    private static final Map<ResourceLocation, Registration<?>> TO_CLIENT = new LinkedHashMap<>();
    private static final Map<ResourceLocation, Registration<?>> TO_SERVER = new LinkedHashMap<>();

    private NetworkRegistry() {
    }

    static void register(boolean toClient, Registration<?> registration) {
        Map<ResourceLocation, Registration<?>> map = toClient ? TO_CLIENT : TO_SERVER;
        ResourceLocation id = registration.type().id();
        if (map.containsKey(id)) {
            throw new IllegalStateException("Payload " + id + " is already registered for " + (toClient ? "the client" : "the server"));
        }
        map.put(id, registration);
    }

    /** The registration handling this payload id on the client (toClient) or on the server; null when none. */
    public static Registration<?> get(boolean toClient, ResourceLocation id) {
        return (toClient ? TO_CLIENT : TO_SERVER).get(id);
    }

    /** Forgets every registration (a new game in the same JVM registers again). */
    public static void clear() {
        TO_CLIENT.clear();
        TO_SERVER.clear();
    }
}
