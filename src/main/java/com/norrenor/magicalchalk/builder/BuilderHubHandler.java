/*
 * Server-side entry point for the builder hub screen. openHub checks builder permission and turns
 * builder mode on if it is off. It then collects the display names of every saved chalk structure
 * from overworld storage, sorts them and sends them in a BuilderHubOpenPayload. handleAction takes
 * an action string from the client, matches it against the ACTION_ constants and routes it to
 * chalk commands, a structure reload, block undo, redo or paste, a one-block layer teleport, or
 * leaving builder mode. Both methods return silently when the player lacks builder permission, and
 * reload and open_hub end in openHub so the client receives a fresh list.
 */
package com.norrenor.magicalchalk.builder;

import com.norrenor.magicalchalk.api.StructureIds;
import com.norrenor.magicalchalk.chalk.ChalkStructureSavedData;
import com.norrenor.magicalchalk.command.ChalkCommands;
import com.norrenor.magicalchalk.compat.ChalkPermissions;
import com.norrenor.magicalchalk.init.StructureBootstrap;

import java.util.Comparator;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

/** Hub onglets, actions packet, liste chalk. */
public final class BuilderHubHandler {

    /**
     * Action strings are matched by exact value in handleAction, so the client must send these
     * same strings; any other string reaches the default branch and does nothing.
     */
    public static final String ACTION_CHALK = "chalk";
    public static final String ACTION_CANCEL = "cancel";
    public static final String ACTION_RELOAD = "reload";
    public static final String ACTION_BIND = "bind";
    public static final String ACTION_LIST = "list";
    public static final String ACTION_EXIT = "exit";
    public static final String ACTION_HIDE = "hide";
    public static final String ACTION_HINT_EXPORT = "hint_export";
    public static final String ACTION_HINT_CONVERT = "hint_convert";
    public static final String ACTION_HINT_CREATE = "hint_create";
    public static final String ACTION_HINT_IMPORT = "hint_import";
    public static final String ACTION_LAYER_UP = "layer_up";
    public static final String ACTION_LAYER_DOWN = "layer_down";
    public static final String ACTION_UNDO = "undo";
    public static final String ACTION_REDO = "redo";
    public static final String ACTION_PASTE = "paste";
    public static final String ACTION_OPEN_HUB = "open_hub";

    private BuilderHubHandler() { }

    public static void openHub(ServerPlayer player) {
        if (!ChalkPermissions.canBuilder(player)) {
            return;
        }
        // Opening the hub first puts the player into builder mode; enable records the previous
        // game mode only when it actually activates.
        if (!BuilderModeService.isActive(player)) {
            BuilderModeService.enable(player);
        }
        // Names come from the overworld's saved data whatever dimension the player is in. They are
        // mapped through StructureIds.displayName and sorted in natural String order, so uppercase
        // initials sort before lowercase ones.
        List<String> names = ChalkStructureSavedData.get(player.server.overworld().getDataStorage())
                .getStructures().values().stream()
                .map(s -> StructureIds.displayName(s.getName()))
                .sorted(Comparator.naturalOrder())
                .toList();
        PacketDistributor.sendToPlayer(player, new BuilderHubOpenPayload(names));
    }

    public static void handleAction(ServerPlayer player, String action, String data) {
        if (!ChalkPermissions.canBuilder(player)) {
            return;
        }
        switch (action) {
            case ACTION_CHALK -> ChalkCommands.giveChalkAndSelect(player);
            case ACTION_CANCEL -> ChalkCommands.cancelSelection(player);
            // After StructureBootstrap.loadAll runs, the hub is reopened so the client list shows
            // what was just loaded.
            case ACTION_RELOAD -> {
                StructureBootstrap.loadAll(player.server);
                player.sendSystemMessage(Component.translatable("magicalchalk.command.reloaded"));
                openHub(player);
            }
            case ACTION_BIND -> {
                // A null or whitespace-only structure name is ignored instead of being passed to
                // bindStructure.
                if (data != null && !data.isBlank()) {
                    ChalkCommands.bindStructure(player, data);
                }
            }
            case ACTION_LIST -> ChalkCommands.listStructures(player);
            case ACTION_LAYER_UP -> teleportLayer(player, 1);
            case ACTION_LAYER_DOWN -> teleportLayer(player, -1);
            case ACTION_UNDO -> BuilderBlockService.undo(player);
            case ACTION_REDO -> BuilderBlockService.redo(player);
            case ACTION_PASTE -> BuilderBlockService.pasteAtLook(player);
            case ACTION_EXIT -> BuilderModeService.disable(player);
            case ACTION_OPEN_HUB -> openHub(player);
            // These actions, like unknown ones in the default branch, cause no server work.
            case ACTION_HIDE, ACTION_HINT_EXPORT, ACTION_HINT_CONVERT, ACTION_HINT_CREATE, ACTION_HINT_IMPORT -> {
            }
            default -> {
            }
        }
    }

    /**
     * Moves the player exactly one block up or down by delta, keeping yaw and pitch, then reports
     * the floored Y: from y 64.7 with delta -1 the player lands at 63.7 and the message shows 63.
     */
    private static void teleportLayer(ServerPlayer player, int delta) {
        Vec3 pos = player.position();
        player.teleportTo(player.serverLevel(), pos.x, pos.y + delta, pos.z, player.getYRot(), player.getXRot());
        player.sendSystemMessage(Component.translatable("magicalchalk.builder.msg.layer_y",
                (int) Math.floor(player.getY())));
    }
}
