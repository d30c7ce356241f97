/*
 * Server-side handling for importing shared chalk structures and renaming saved ones, with each
 * public entry point gated by a ChalkPermissions check. Importing takes two steps: openImportGui
 * sends the player the list of importable files, and confirmImport later loads the chosen name and
 * stores it in the saved data on the overworld's data storage. renameStructure renames the saved
 * entry first, then moves any matching export files on disk through renameExportFiles and
 * moveIfExists. A file error therefore leaves the saved rename in place and only warns the player.
 */
package com.norrenor.magicalchalk.command;

import com.norrenor.magicalchalk.api.StructureIds;
import com.norrenor.magicalchalk.chalk.ChalkImportCatalog;
import com.norrenor.magicalchalk.chalk.ChalkImportOpenPayload;
import com.norrenor.magicalchalk.chalk.ChalkShareManager;
import com.norrenor.magicalchalk.chalk.ChalkStructure;
import com.norrenor.magicalchalk.chalk.ChalkStructureSavedData;
import com.norrenor.magicalchalk.chalk.ImportStructureEntry;
import com.norrenor.magicalchalk.compat.ChalkPermissions;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

public final class ChalkImportHandler {
    private ChalkImportHandler() {
    }

    /**
     * Sends the importable-file list to this player alone. A player without import permission gets
     * nothing back, not even a message. An IOException while listing is shown to the player as a
     * translated error carrying the exception message.
     */
    public static void openImportGui(ServerPlayer player) {
        if (!ChalkPermissions.canImport(player)) {
            return;
        }
        try {
            List<ImportStructureEntry> entries = ChalkImportCatalog.listImportableFiles();
            PacketDistributor.sendToPlayer(player, new ChalkImportOpenPayload(entries));
        } catch (IOException e) {
            player.sendSystemMessage(Component.translatable("magicalchalk.command.import_gui_error", e.getMessage()));
        }
    }

    /**
     * Second step of the import flow, given the file name the player chose. Missing permission, or
     * a null or blank name, ends it silently.
     */
    public static void confirmImport(ServerPlayer player, String importName) {
        if (!ChalkPermissions.canImport(player)) {
            return;
        }
        if (importName == null || importName.isBlank()) {
            return;
        }
        try {
            ChalkStructure structure = ChalkShareManager.importStructure(importName);
            // A null result means no import exists by that name, so it is reported to the player
            // and nothing is stored.
            if (structure == null) {
                player.sendSystemMessage(Component.translatable("magicalchalk.command.import_not_found", importName));
                return;
            }
            // The structure is stored on the overworld's data storage whatever dimension the
            // player is in, so the saved set does not depend on where the command was run.
            ChalkStructureSavedData.get(player.serverLevel().getServer().overworld().getDataStorage())
                    .put(structure);
            player.sendSystemMessage(Component.translatable("magicalchalk.command.imported", structure.getName()));
        } catch (Exception e) {
            player.sendSystemMessage(Component.translatable("magicalchalk.command.import_error", e.getMessage()));
        }
    }

    /**
     * Returns 1 when the saved entry was renamed and 0 on any refusal. Missing create permission
     * returns 0 with no message; every other refusal tells the player why.
     */
    public static int renameStructure(ServerPlayer player, String oldName, String newName) {
        if (!ChalkPermissions.canCreate(player)) {
            return 0;
        }
        if (oldName == null || oldName.isBlank() || newName == null || newName.isBlank()) {
            player.sendSystemMessage(Component.translatable("magicalchalk.command.rename_invalid"));
            return 0;
        }

        ResourceLocation oldId = StructureIds.parse(oldName);
        ResourceLocation newId = StructureIds.parse(newName);
        String oldKey = StructureIds.storageKey(oldId);
        String newKey = StructureIds.storageKey(newId);

        ChalkStructureSavedData saved = ChalkStructureSavedData.get(player.serverLevel().getServer().overworld()
                .getDataStorage());
        // Looks up the normalized storage key first, then the name exactly as typed, so an entry
        // stored under the raw name can still be found.
        var structure = saved.getStructure(oldKey);
        if (structure == null) {
            structure = saved.getStructure(oldName);
        }
        if (structure == null) {
            player.sendSystemMessage(Component.translatable("magicalchalk.command.not_found", oldName));
            return 0;
        }
        // A clash is refused only when the target key names a different entry. Keys that match
        // ignoring case count as the same entry, so changing only the letter case of a name goes
        // through.
        if (saved.getStructure(newKey) != null && !newKey.equalsIgnoreCase(oldKey)) {
            player.sendSystemMessage(Component.translatable("magicalchalk.command.rename_exists", StructureIds.displayName(newId)));
            return 0;
        }

        if (!saved.rename(oldKey, newId.toString())) {
            player.sendSystemMessage(Component.translatable("magicalchalk.command.rename_failed"));
            return 0;
        }

        // File moves run only after the saved rename succeeded. An IOException here only warns the
        // player, and the command still reports success and returns 1.
        try {
            renameExportFiles(oldId, newId);
        } catch (IOException e) {
            player.sendSystemMessage(Component.translatable("magicalchalk.command.rename_file_warning", e.getMessage()));
        }

        player.sendSystemMessage(Component.translatable("magicalchalk.command.renamed",
                StructureIds.displayName(oldId), StructureIds.displayName(newId)));
        return 1;
    }

    /**
     * Moves each export form of the structure that exists: the chalk, structure and Mc structure
     * files, then the two legacy file names in the structures folder. An IOException stops at the
     * failing move and propagates, and the moves already done stay in place.
     */
    private static void renameExportFiles(ResourceLocation oldId, ResourceLocation newId) throws IOException {
        moveIfExists(ChalkShareManager.getChalkFile(oldId), ChalkShareManager.getChalkFile(newId));
        moveIfExists(ChalkShareManager.getStructureFile(oldId), ChalkShareManager.getStructureFile(newId));
        moveIfExists(ChalkShareManager.getMcStructureFile(oldId), ChalkShareManager.getMcStructureFile(newId));
        var folder = ChalkShareManager.getStructuresFolder();
        moveIfExists(folder.resolve(StructureIds.toLegacyChalkFileName(oldId)),
                folder.resolve(StructureIds.toLegacyChalkFileName(newId)));
        moveIfExists(folder.resolve(StructureIds.toLegacyFileName(oldId)),
                folder.resolve(StructureIds.toLegacyFileName(newId)));
    }

    /**
     * A missing source is a no-op. The target's parent folders are created first, and an existing
     * target file is overwritten.
     */
    private static void moveIfExists(Path from, Path to) throws IOException {
        if (!Files.exists(from)) {
            return;
        }
        Files.createDirectories(to.getParent());
        Files.move(from, to, StandardCopyOption.REPLACE_EXISTING);
    }
}
