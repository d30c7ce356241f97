// Stand-in for Minecraft (not the real thing): only what Magical Chalk calls.
package net.minecraft.server.players;

import com.mojang.authlib.GameProfile;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/**
 * Online players, operators, and player files (<world>/playerdata/<uuid>.dat, gzip NBT) written
 * on logout and read back on login. Held items are kept in memory between sessions (stand-in).
 */
public class PlayerList {
    public static final int OP_PERMISSION_LEVEL = 2;

    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Map<UUID, Integer> ops = new HashMap<>();
    private final Map<UUID, ItemStack[]> heldItems;

    public PlayerList(MinecraftServer server, Map<UUID, ItemStack[]> heldItems) {
        this.server = server;
        this.heldItems = heldItems;
    }

    public List<ServerPlayer> getPlayers() { return players; }

    public ServerPlayer getPlayer(UUID id) {
        for (ServerPlayer player : players) {
            if (player.getUUID().equals(id)) {
                return player;
            }
        }
        return null;
    }

    // ---- operators ----

    public void op(GameProfile profile) { ops.put(profile.getId(), OP_PERMISSION_LEVEL); }

    public void deop(GameProfile profile) { ops.remove(profile.getId()); }

    public boolean isOp(GameProfile profile) { return ops.containsKey(profile.getId()); }

    public int getPermissionLevel(GameProfile profile) { return ops.getOrDefault(profile.getId(), 0); }

    // ---- login / logout ----

    public Path getPlayerFile(UUID id) {
        return server.getWorldPath().resolve("playerdata").resolve(id + ".dat");
    }

    /** Reads the player's saved file (if any) into it; true when there was one. */
    public boolean load(ServerPlayer player) {
        Path file = getPlayerFile(player.getUUID());
        if (!Files.isRegularFile(file)) {
            return false;
        }
        try (InputStream in = Files.newInputStream(file)) {
            player.load(NbtIo.readCompressed(in, NbtAccounter.unlimitedHeap()));
        } catch (IOException e) {
            throw new UncheckedIOException("Could not read player data " + file, e);
        }
        ItemStack[] held = heldItems.get(player.getUUID());
        if (held != null) {
            player.setItemInHand(InteractionHand.MAIN_HAND, held[0]);
            player.setItemInHand(InteractionHand.OFF_HAND, held[1]);
        }
        return true;
    }

    /** Joins the player: reads its file, adds it to the list and fires PlayerLoggedInEvent. */
    public void placeNewPlayer(ServerPlayer player) {
        load(player);
        players.add(player);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    /** Fires PlayerLoggedOutEvent, writes the player's file and removes it. */
    public void remove(ServerPlayer player) {
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        save(player);
        players.remove(player);
    }

    public void save(ServerPlayer player) {
        Path file = getPlayerFile(player.getUUID());
        try {
            Files.createDirectories(file.getParent());
            try (OutputStream out = Files.newOutputStream(file)) {
                NbtIo.writeCompressed(player.saveWithoutId(new CompoundTag()), out);
            }
        } catch (IOException e) {
            throw new UncheckedIOException("Could not save player data " + file, e);
        }
        heldItems.put(player.getUUID(), new ItemStack[] {player.getMainHandItem(), player.getOffhandItem()});
    }

    public void removeAll() {
        for (ServerPlayer player : List.copyOf(players)) {
            remove(player);
        }
    }

    /**
     * The player died and comes back: a new ServerPlayer at the world spawn, with what restoreFrom
     * keeps (copyOnDeath attachments, the PlayerPersisted data, the game mode). Replaces the old one.
     */
    public ServerPlayer respawn(ServerPlayer old, boolean keepEverything) {
        ServerPlayer fresh = new ServerPlayer(server, server.overworld(), old.getGameProfile());
        fresh.restoreFrom(old, keepEverything);
        fresh.setPos(server.getSpawnPos());
        int index = players.indexOf(old);
        if (index >= 0) {
            players.set(index, fresh);
        } else {
            players.add(fresh);
        }
        return fresh;
    }
}
