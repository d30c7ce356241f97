// Stand-in for Minecraft (not the real thing): only what Magical Chalk calls.
package net.minecraft.server.level;

import net.minecraft.world.level.GameType;

public class ServerPlayerGameMode {
    private final ServerPlayer player;
    private GameType gameMode = GameType.SURVIVAL;
    private GameType previousGameMode;

    public ServerPlayerGameMode(ServerPlayer player) {
        this.player = player;
    }

    public GameType getGameModeForPlayer() { return gameMode; }
    public GameType getPreviousGameModeForPlayer() { return previousGameMode; }

    /** False when the mode is already this one. */
    public boolean changeGameModeForPlayer(GameType type) {
        if (type == gameMode) {
            return false;
        }
        setGameModeForPlayer(type, gameMode);
        return true;
    }

    protected void setGameModeForPlayer(GameType type, GameType previous) {
        this.previousGameMode = previous;
        this.gameMode = type;
        type.updatePlayerAbilities(player.getAbilities());
    }

    public boolean isCreative() { return gameMode.isCreative(); }
}
