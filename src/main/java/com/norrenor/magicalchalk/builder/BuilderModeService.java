/*
 * Runs server-side builder mode, kept as a boolean flag in the player's persistent NBT. enable
 * stores the current game mode, switches to creative and adds flight, invulnerability and two
 * speed modifiers; disable removes them and restores the stored mode. NeoForge event hooks tie
 * this to the player lifecycle. Logout strips builder mode from the saved data, and login
 * reapplies it or turns it off when permission is gone. Each player tick reapplies abilities plus
 * fall, fire and air safety for active players. sync pushes the active flag, tool ordinal and
 * block id to the client after changes.
 */
package com.norrenor.magicalchalk.builder;

import com.norrenor.magicalchalk.compat.ChalkPermissions;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.GameType;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/** Mode builder serveur : creative + fly, état power-up + NBT joueur. */
@EventBusSubscriber(modid = "magicalchalk")
public final class BuilderModeService {

    /**
     * Persistent-data keys holding the active flag and the name of the game mode to return to on
     * disable.
     */
    private static final String NBT_ACTIVE = "MagicalChalkBuilderActive";
    private static final String NBT_PREV_MODE = "MagicalChalkPrevGameType";
    /**
     * Fixed modifier ids let applyBuilderAbilities detect a modifier already present and let
     * clearBuilderAbilities remove exactly that one.
     */
    private static final ResourceLocation SPEED_MODIFIER = ResourceLocation.fromNamespaceAndPath(
            "magicalchalk", "builder_speed");
    private static final ResourceLocation FLY_SPEED_MODIFIER = ResourceLocation.fromNamespaceAndPath(
            "magicalchalk", "builder_fly_speed");

    private BuilderModeService() {
    }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            restoreOnLogin(player);
            // restoreOnLogout sent no sync, so a client still showing builder mode is told it ended.
            if (!isActive(player)) {
                sync(player);
            }
        }
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            restoreOnLogout(player);
        }
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        // Handled on the post-tick event. Reapplying every tick forces flying and invulnerability
        // back on if anything else changed them while builder mode is active.
        if (event.getEntity() instanceof ServerPlayer player) {
            tickAbilities(player);
        }
    }

    public static boolean isActive(ServerPlayer player) {
        // A missing key reads as false, so a player who never used builder mode counts as
        // inactive.
        return player.getPersistentData().getBoolean(NBT_ACTIVE);
    }

    /**
     * Returns the new state: true only when builder mode was just turned on, and false when it was
     * turned off or permission is missing.
     */
    public static boolean toggle(ServerPlayer player) {
        if (!ChalkPermissions.canBuilder(player)) {
            return false;
        }
        if (isActive(player)) {
            disable(player);
            return false;
        }
        enable(player);
        return true;
    }

    public static void enable(ServerPlayer player) {
        if (!ChalkPermissions.canBuilder(player)) {
            return;
        }
        CompoundTag tag = player.getPersistentData();
        // The previous mode is saved only on activation. A second enable while active skips this
        // block, so a survival player's stored mode stays survival instead of being overwritten
        // with creative.
        if (!tag.getBoolean(NBT_ACTIVE)) {
            GameType current = player.gameMode.getGameModeForPlayer();
            tag.putString(NBT_PREV_MODE, current.getName());
            tag.putBoolean(NBT_ACTIVE, true);
            player.setGameMode(GameType.CREATIVE);
            BuilderPlayerState.initDefaults(player);
            applyBuilderAbilities(player);
        }
        // Safety and sync still run when already active, so a repeated enable refreshes the
        // client.
        applySafety(player);
        sync(player);
    }

    public static void disable(ServerPlayer player) {
        CompoundTag tag = player.getPersistentData();
        if (!tag.getBoolean(NBT_ACTIVE)) {
            return;
        }
        // restoreGameMode reads NBT_PREV_MODE, so both keys are removed only after it has run.
        clearBuilderAbilities(player);
        restoreGameMode(player);
        applySafety(player);
        // Keeps horizontal motion but zeroes vertical velocity, so the player leaves flight
        // without carrying upward or downward speed.
        player.setDeltaMovement(player.getDeltaMovement().multiply(1.0, 0.0, 1.0));
        tag.remove(NBT_ACTIVE);
        tag.remove(NBT_PREV_MODE);
        // Pending placement points and the stage are dropped along with the mode.
        BuilderPlayerState.clearPending(player);
        sync(player);
    }

    /**
     * Unlike disable, this sends no packet and leaves pending points alone. It only removes the
     * speed modifiers, restores the stored game mode and clears both keys, so the player is saved
     * as a non-builder.
     */
    public static void restoreOnLogout(ServerPlayer player) {
        if (!isActive(player)) {
            return;
        }
        clearBuilderAbilities(player);
        restoreGameMode(player);
        player.getPersistentData().remove(NBT_ACTIVE);
        player.getPersistentData().remove(NBT_PREV_MODE);
    }

    public static void restoreOnLogin(ServerPlayer player) {
        if (!isActive(player)) {
            return;
        }
        // A player without builder permission at login is taken out of builder mode through
        // disable instead of getting abilities back.
        if (!ChalkPermissions.canBuilder(player)) {
            disable(player);
            return;
        }
        // Creative is set directly because NBT_PREV_MODE is still stored and must remain for a
        // later disable.
        player.setGameMode(GameType.CREATIVE);
        applyBuilderAbilities(player);
        applySafety(player);
        sync(player);
    }

    public static void tickAbilities(ServerPlayer player) {
        if (!isActive(player)) {
            return;
        }
        applyBuilderAbilities(player);
        applySafety(player);
    }

    /**
     * Resetting fall distance means landing after flight deals no fall damage; fire is put out and
     * air refilled to maximum. This runs on enable, on disable, on login restore and on every tick
     * while active.
     */
    private static void applySafety(ServerPlayer player) {
        player.resetFallDistance();
        player.fallDistance = 0f;
        if (player.isOnFire()) {
            player.clearFire();
        }
        if (player.getAirSupply() < player.getMaxAirSupply()) {
            player.setAirSupply(player.getMaxAirSupply());
        }
    }

    public static void sync(ServerPlayer player) {
        boolean active = isActive(player);
        int tool = BuilderPlayerState.getTool(player).ordinal();
        // Reads the same key BuilderPlayerState uses for the chosen block. A missing or blank
        // value is sent as minecraft:stone, matching the default of BuilderPlayerState.getBlock.
        String blockId = player.getPersistentData().getString("MagicalChalkBuilderBlock");
        if (blockId.isBlank()) {
            blockId = "minecraft:stone";
        }
        PacketDistributor.sendToPlayer(player, new BuilderModeSyncPayload(active, tool, blockId));
    }

    /**
     * ADD_MULTIPLIED_TOTAL multiplies the final value by one plus the amount, so walking speed
     * becomes 3.5 times normal (a base of 0.1 reaches 0.35) and flying speed 4 times. The
     * getModifier null checks keep each modifier from being added twice when this runs every tick.
     * Transient modifiers are not written to the player's save, which is why login reapplies them.
     */
    private static void applyBuilderAbilities(ServerPlayer player) {
        player.getAbilities().mayfly = true;
        player.getAbilities().flying = true;
        player.getAbilities().invulnerable = true;
        player.onUpdateAbilities();
        AttributeInstance move = player.getAttribute(Attributes.MOVEMENT_SPEED);
        if (move != null && move.getModifier(SPEED_MODIFIER) == null) {
            move.addTransientModifier(new AttributeModifier(
                    SPEED_MODIFIER, 2.5D, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
        }
        AttributeInstance fly = player.getAttribute(Attributes.FLYING_SPEED);
        if (fly != null && fly.getModifier(FLY_SPEED_MODIFIER) == null) {
            fly.addTransientModifier(new AttributeModifier(
                    FLY_SPEED_MODIFIER, 3.0D, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
        }
    }

    /**
     * Only the two speed modifiers are removed here; the flight and invulnerability flags are not
     * touched by this method.
     */
    private static void clearBuilderAbilities(ServerPlayer player) {
        AttributeInstance move = player.getAttribute(Attributes.MOVEMENT_SPEED);
        if (move != null) {
            move.removeModifier(SPEED_MODIFIER);
        }
        AttributeInstance fly = player.getAttribute(Attributes.FLYING_SPEED);
        if (fly != null) {
            fly.removeModifier(FLY_SPEED_MODIFIER);
        }
    }

    private static void restoreGameMode(ServerPlayer player) {
        String prev = player.getPersistentData().getString(NBT_PREV_MODE);
        // An empty or unknown stored name falls back to creative, so a missing NBT_PREV_MODE
        // leaves the player in creative.
        GameType mode = GameType.byName(prev, GameType.CREATIVE);
        player.setGameMode(mode);
    }
}
