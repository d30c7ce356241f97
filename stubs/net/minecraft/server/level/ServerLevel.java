// Stand-in for Minecraft (not the real thing): only what Magical Chalk calls.
package net.minecraft.server.level;

import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.DimensionDataStorage;

/** The server's overworld: blocks in memory, saved data in the world's data folder. */
public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;

    public ServerLevel(MinecraftServer server, BlockStorage storage, DimensionDataStorage dataStorage) {
        super(storage, false);
        this.server = server;
        this.dataStorage = dataStorage;
    }

    public MinecraftServer getServer() { return server; }

    public DimensionDataStorage getDataStorage() { return dataStorage; }

    public List<ServerPlayer> players() { return server.getPlayerList().getPlayers(); }
}
