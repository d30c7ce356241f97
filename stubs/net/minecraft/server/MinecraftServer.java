// Stand-in for Minecraft (not the real thing): only what Magical Chalk calls.
package net.minecraft.server;

import com.mojang.authlib.GameProfile;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.MultiPackResourceManager;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * An integrated server with one overworld (blocks in memory, saved data under <world>/data),
 * a player list, the command tree and the classpath's data packs.
 * Stand-in lifecycle: new MinecraftServer(worldDir, blocks, heldItems) -> startServer() ->
 * tickServer()... -> stopServer(). getCurrent() is the running server (PacketDistributor uses it).
 */
public class MinecraftServer {
    private static volatile MinecraftServer current;

    private final Path worldDir;
    private final ServerLevel overworld;
    private final PlayerList playerList;
    private final Commands commands = new Commands();
    private final ResourceManager resourceManager;
    private Vec3 spawnPos = new Vec3(0.5, -60, 0.5);
    private int tickCount;
    private boolean running;

    public MinecraftServer(Path worldDir) {
        this(worldDir, new Level.BlockStorage(), new HashMap<>());
    }

    public MinecraftServer(Path worldDir, Level.BlockStorage blocks, Map<UUID, ItemStack[]> heldItems) {
        this.worldDir = worldDir;
        this.overworld = new ServerLevel(this, blocks, new DimensionDataStorage(worldDir.resolve("data")));
        this.playerList = new PlayerList(this, heldItems);
        this.resourceManager = new MultiPackResourceManager(Thread.currentThread().getContextClassLoader());
    }

    /** Stand-in: the running server, or null. */
    public static MinecraftServer getCurrent() { return current; }

    public ServerLevel overworld() { return overworld; }

    public PlayerList getPlayerList() { return playerList; }

    public Commands getCommands() { return commands; }

    public ResourceManager getResourceManager() { return resourceManager; }

    /** Stand-in: the world folder (real: getWorldPath(LevelResource.ROOT)). */
    public Path getWorldPath() { return worldDir; }

    public Vec3 getSpawnPos() { return spawnPos; }

    public int getProfilePermissions(GameProfile profile) { return playerList.getPermissionLevel(profile); }

    /** The server console: permission level 4, no entity. */
    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, overworld, null, 4);
    }

    /** Registers the commands (RegisterCommandsEvent) and fires ServerStartingEvent. */
    public void startServer() {
        current = this;
        running = true;
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(commands.getDispatcher()));
        NeoForge.EVENT_BUS.post(new ServerStartingEvent(this));
    }

    /** One game tick: ServerTickEvent.Pre, the level clock and every player's tick, ServerTickEvent.Post. */
    public void tickServer() {
        tickCount++;
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(this));
        overworld.tickTime();
        for (ServerPlayer player : List.copyOf(playerList.getPlayers())) {
            player.tick();
        }
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
    }

    /** Fires ServerStoppingEvent, logs every player out (their files are written), saves the world's data. */
    public void stopServer() {
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent(this));
        playerList.removeAll();
        overworld.getDataStorage().save();
        running = false;
        if (current == this) {
            current = null;
        }
    }
}
