// Stand-in for NeoForge (not the real thing): only what Magical Chalk calls.
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;

import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    /** The receiving side's player: the client's own player, or the server player who sent it. */
    Player player();

    /** Runs the work on the receiving side's main thread (the stand-in runs it at once). */
    CompletableFuture<Void> enqueueWork(Runnable task);
}
