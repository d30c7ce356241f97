// Stand-in for NeoForge (not the real thing): only what Magical Chalk calls.
package net.neoforged.neoforge.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.concurrent.CompletableFuture;

import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

/**
 * Sends payloads across the (in-process) connection: each payload is encoded with its
 * registered codec into a buffer, decoded back, and handed to the other side's handler.
 */
public final class PacketDistributor {
    private PacketDistributor() {
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        MinecraftServer server = player.server;
        if (server != null && !server.getPlayerList().getPlayers().contains(player)) {
            return; // not connected
        }
        // Whichever server player was targeted, the payload reaches the one local client player;
        // NeoForge sends it over that player's own connection.
        deliver(true, clientPlayer(), payload);
        for (CustomPacketPayload more : payloads) {
            deliver(true, clientPlayer(), more);
        }
    }

    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        MinecraftServer server = MinecraftServer.getCurrent();
        if (server == null || server.getPlayerList().getPlayers().isEmpty()) {
            throw new IllegalStateException("No server connection to send " + payload.type().id() + " to");
        }
        // The first player on the server's list is taken as the sender, whichever client called
        // this; NeoForge sends from the calling client's own connection.
        ServerPlayer sender = server.getPlayerList().getPlayers().getFirst();
        deliver(false, sender, payload);
        for (CustomPacketPayload more : payloads) {
            deliver(false, sender, more);
        }
    }

    private static Player clientPlayer() {
        Minecraft minecraft = Minecraft.getInstance();
        return minecraft == null ? null : minecraft.player;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void deliver(boolean toClient, Player receiver, CustomPacketPayload payload) {
        NetworkRegistry.Registration registration = NetworkRegistry.get(toClient, payload.type().id());
        if (registration == null) {
            throw new IllegalStateException("Payload " + payload.type().id() + " has no handler registered on the "
                    + (toClient ? "client" : "server"));
        }
        ByteBuf raw = Unpooled.buffer();
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(raw);
        registration.codec().encode(buf, payload);
        CustomPacketPayload decoded = (CustomPacketPayload) registration.codec().decode(buf);
        if (raw.isReadable()) {
            throw new IllegalStateException("Payload " + payload.type().id() + " was larger than I expected, found "
                    + raw.readableBytes() + " bytes extra");
        }
        raw.release();
        registration.handler().handle(decoded, new Context(receiver));
    }

    private record Context(Player player) implements IPayloadContext {
        @Override
        public CompletableFuture<Void> enqueueWork(Runnable task) {
            try {
                task.run();
                return CompletableFuture.completedFuture(null);
            } catch (RuntimeException e) {
                e.printStackTrace();
                return CompletableFuture.failedFuture(e);
            }
        }
    }
}
