// Stand-in for Minecraft (not the real thing): only what Magical Chalk calls.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;

/** The server's player. Chat sent to it prints as "[chat] text" and is kept in chatLog. */
public class ServerPlayer extends Player {
    public final MinecraftServer server;
    public final ServerPlayerGameMode gameMode;
    /** Stand-in: every message sent to this player, as resolved text. */
    public final List<String> chatLog = new ArrayList<>();

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.server = server;
        this.gameMode = new ServerPlayerGameMode(this);
        GameType.SURVIVAL.updatePlayerAbilities(getAbilities());
    }

    public ServerLevel serverLevel() { return (ServerLevel) level(); }

    public boolean setGameMode(GameType type) {
        if (!gameMode.changeGameModeForPlayer(type)) {
            return false;
        }
        onUpdateAbilities();
        return true;
    }

    public boolean isCreative() { return gameMode.getGameModeForPlayer() == GameType.CREATIVE; }

    @Override
    public boolean isSpectator() { return gameMode.getGameModeForPlayer() == GameType.SPECTATOR; }

    /** Operators have permission level 2 (see PlayerList.op). */
    public int getPermissionLevel() { return server.getProfilePermissions(getGameProfile()); }

    public boolean hasPermissions(int level) { return getPermissionLevel() >= level; }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(server, serverLevel(), this, getPermissionLevel());
    }

    public void sendSystemMessage(Component message) {
        sendSystemMessage(message, false);
    }

    /**
     * This stub ignores overlay and only records the text in chatLog and prints it; the game sends
     * the message to the player's client, where overlay true shows it above the hotbar instead of
     * in chat.
     */
    public void sendSystemMessage(Component message, boolean overlay) {
        String text = message.getString();
        chatLog.add(text);
        System.out.println("[chat] " + text);
    }

    @Override
    public void displayClientMessage(Component message, boolean actionBar) {
        sendSystemMessage(message, actionBar);
    }

    /**
     * Here only the stored level and the position and rotation change; the game's version also
     * moves the player from one level to the other and tells the client.
     */
    public void teleportTo(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        setLevel(level);
        moveTo(x, y, z, yRot, xRot);
    }

    /** Copies what survives a respawn (or everything, when keepEverything) from the old player. */
    public void restoreFrom(ServerPlayer old, boolean keepEverything) {
        if (keepEverything) {
            load(old.saveWithoutId(new CompoundTag()));
        } else {
            copyAttachmentsOnDeath(old);
            CompoundTag oldData = old.getPersistentData();
            if (oldData.contains(PERSISTED_NBT_TAG)) {
                getPersistentData().put(PERSISTED_NBT_TAG, oldData.getCompound(PERSISTED_NBT_TAG));
            }
        }
        gameMode.setGameModeForPlayer(old.gameMode.getGameModeForPlayer(), old.gameMode.getPreviousGameModeForPlayer());
        onUpdateAbilities();
    }

    @Override
    public CompoundTag saveWithoutId(CompoundTag tag) {
        super.saveWithoutId(tag);
        tag.putInt("playerGameType", gameMode.getGameModeForPlayer().getId());
        if (gameMode.getPreviousGameModeForPlayer() != null) {
            tag.putInt("previousPlayerGameType", gameMode.getPreviousGameModeForPlayer().getId());
        }
        return tag;
    }

    @Override
    public void load(CompoundTag tag) {
        super.load(tag);
        GameType previous = tag.contains("previousPlayerGameType") ? GameType.byId(tag.getInt("previousPlayerGameType")) : null;
        gameMode.setGameModeForPlayer(GameType.byId(tag.getInt("playerGameType")), previous);
        // Abilities are saved as they were (a builder-mode flight survives the game mode's defaults).
        getAbilities().loadSaveData(tag);
    }
}
