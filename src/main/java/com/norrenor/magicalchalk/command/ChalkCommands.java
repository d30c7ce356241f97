/*
 * Registers the server's chalk commands and runs them against one structure registry. That
 * registry is kept in the overworld's saved data, so every dimension sees the same structures. The
 * register method builds four root commands when the dispatcher is assembled: "chalk",
 * "magicalchalk", "builder" and "build". Each root is gated by ChalkPermissions checks on the
 * calling ServerPlayer. Their executors are the private methods below. Most of them look a
 * structure up under both its parsed storage key and the raw typed name, then reply with
 * translatable chat messages. Every executor returns 1 on success and 0 when it fails or finds
 * nothing.
 */
package com.norrenor.magicalchalk.command;

import com.norrenor.magicalchalk.api.StructureIds;
import com.norrenor.magicalchalk.builder.BuilderHubHandler;
import com.norrenor.magicalchalk.chalk.ChalkAttachments;
import com.norrenor.magicalchalk.chalk.ChalkSelectionData;
import com.norrenor.magicalchalk.chalk.ChalkSelectionService;
import com.norrenor.magicalchalk.chalk.ChalkSelectionStage;
import com.norrenor.magicalchalk.chalk.ChalkShareManager;
import com.norrenor.magicalchalk.chalk.ChalkStructure;
import com.norrenor.magicalchalk.chalk.ChalkStructureSavedData;
import com.norrenor.magicalchalk.chalk.MagicalChalkItemData;
import com.norrenor.magicalchalk.chalk.StructureInfoFormatter;
import com.norrenor.magicalchalk.compat.ChalkPermissions;
import com.norrenor.magicalchalk.init.ModItems;
import com.norrenor.magicalchalk.init.StructureBootstrap;
import com.norrenor.magicalchalk.library.LitematicFormat;
import com.norrenor.magicalchalk.library.SchematicConverter;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

@EventBusSubscriber(modid = "magicalchalk")
public final class ChalkCommands {
    /**
     * The class holds only static members, so the private constructor keeps it from being
     * instantiated.
     */
    private ChalkCommands() {
    }

    /**
     * Runs when the server builds its command dispatcher. Each register call below adds one root
     * literal, and the lambdas capture no state, so the tree holds nothing between calls.
     */
    @SubscribeEvent
    public static void register(RegisterCommandsEvent event) {
        // The create argument is built on its own and attached later under "chalk magic create".
        // StringArgumentType.word() reads one unquoted token with no spaces, so structure names
        // given here cannot contain spaces.
        var createNode = Commands.argument("name", StringArgumentType.word())
                .executes(ctx -> ChalkSelectionService.createStructure(
                        ctx.getSource().getPlayerOrException(),
                        StringArgumentType.getString(ctx, "name")
                ));

        // Brigadier checks requires on every node along the path. A subcommand such as remove
        // therefore needs isAdmin from this root plus its own check, such as canCreate. Sources
        // that are not a ServerPlayer, such as the console, fail the instanceof test, so none of
        // these commands are open to them. Bare "/chalk" starts a new selection through begin.
        event.getDispatcher().register(Commands.literal("chalk")
                .requires(s -> s.getEntity() instanceof ServerPlayer sp && ChalkPermissions.isAdmin(sp))
                .executes(ctx -> begin(ctx.getSource().getPlayerOrException()))
                .then(Commands.literal("magic")
                        .then(Commands.literal("create")
                                .requires(s -> s.getEntity() instanceof ServerPlayer sp && ChalkPermissions.canCreate(sp))
                                .then(createNode)))
                .then(Commands.literal("cancel")
                        .executes(ctx -> cancel(ctx.getSource().getPlayerOrException())))
                .then(Commands.literal("remove")
                        .requires(s -> s.getEntity() instanceof ServerPlayer sp && ChalkPermissions.canCreate(sp))
                        .then(Commands.argument("name", StringArgumentType.word())
                                .executes(ctx -> remove(
                                        ctx.getSource().getPlayerOrException(),
                                        StringArgumentType.getString(ctx, "name"),
                                        false
                                ))
                                .then(Commands.argument("deleteFile", BoolArgumentType.bool())
                                        .executes(ctx -> remove(
                                                ctx.getSource().getPlayerOrException(),
                                                StringArgumentType.getString(ctx, "name"),
                                                BoolArgumentType.getBool(ctx, "deleteFile")
                                        ))))
                )
                .then(Commands.literal("export")
                        .requires(s -> s.getEntity() instanceof ServerPlayer sp && ChalkPermissions.canImport(sp))
                        .then(Commands.argument("name", StringArgumentType.word())
                                .executes(ctx -> exportChalk(
                                        ctx.getSource().getPlayerOrException(),
                                        StringArgumentType.getString(ctx, "name")
                                ))))
                .then(Commands.literal("legacyexport")
                        .requires(s -> s.getEntity() instanceof ServerPlayer sp && ChalkPermissions.canImport(sp))
                        .then(Commands.argument("name", StringArgumentType.word())
                                .executes(ctx -> exportLegacy(
                                        ctx.getSource().getPlayerOrException(),
                                        StringArgumentType.getString(ctx, "name")
                                ))))
                .then(Commands.literal("exportmcstructure")
                        .requires(s -> s.getEntity() instanceof ServerPlayer sp && ChalkPermissions.canImport(sp))
                        .then(Commands.argument("name", StringArgumentType.word())
                                .executes(ctx -> exportMcStructure(
                                        ctx.getSource().getPlayerOrException(),
                                        StringArgumentType.getString(ctx, "name")
                                ))))
                .then(Commands.literal("import")
                        .requires(s -> s.getEntity() instanceof ServerPlayer sp && ChalkPermissions.canImport(sp))
                        .executes(ctx -> {
                            // With no name, import opens the GUI instead of importing. The result
                            // is a constant 1 because opening the GUI reports no failure here.
                            ChalkImportHandler.openImportGui(ctx.getSource().getPlayerOrException());
                            return 1;
                        })
                        .then(Commands.argument("name", StringArgumentType.word())
                                .executes(ctx -> importStructure(
                                        ctx.getSource().getPlayerOrException(),
                                        StringArgumentType.getString(ctx, "name")
                                ))))
                .then(Commands.literal("rename")
                        .requires(s -> s.getEntity() instanceof ServerPlayer sp && ChalkPermissions.canCreate(sp))
                        .then(Commands.argument("oldName", StringArgumentType.word())
                                .then(Commands.argument("newName", StringArgumentType.word())
                                        .executes(ctx -> ChalkImportHandler.renameStructure(
                                                ctx.getSource().getPlayerOrException(),
                                                StringArgumentType.getString(ctx, "oldName"),
                                                StringArgumentType.getString(ctx, "newName")
                                        )))))
                .then(Commands.literal("convert")
                        .requires(s -> s.getEntity() instanceof ServerPlayer sp && ChalkPermissions.canConvert(sp))
                        .then(Commands.argument("file", StringArgumentType.string())
                                .executes(ctx -> convert(
                                        ctx.getSource().getPlayerOrException(),
                                        StringArgumentType.getString(ctx, "file"),
                                        null
                                ))
                                .then(Commands.argument("name", StringArgumentType.word())
                                        .executes(ctx -> convert(
                                                ctx.getSource().getPlayerOrException(),
                                                StringArgumentType.getString(ctx, "file"),
                                                StringArgumentType.getString(ctx, "name")
                                        )))))
                .then(Commands.literal("reload")
                        .executes(ctx -> {
                            // Reload adds no check of its own, so any player who passes the root
                            // isAdmin test can run it. Passing false to sendSuccess keeps the
                            // confirmation from being broadcast to other operators.
                            StructureBootstrap.loadAll(ctx.getSource().getServer());
                            ctx.getSource().sendSuccess(
                                    () -> Component.translatable("magicalchalk.command.reloaded"),
                                    false
                            );
                            return 1;
                        }))
        );

        // The "magicalchalk" root is gated only by canPlace. The bare command lists structures,
        // and a single word binds that structure. Brigadier prefers a matching literal over an
        // argument, so the word "info" takes the info branch rather than binding a structure of
        // that name.
        event.getDispatcher().register(Commands.literal("magicalchalk")
                .requires(s -> s.getEntity() instanceof ServerPlayer sp && ChalkPermissions.canPlace(sp))
                .executes(ctx -> list(ctx.getSource().getPlayerOrException()))
                .then(Commands.argument("name", StringArgumentType.word())
                        .executes(ctx -> bind(
                                ctx.getSource().getPlayerOrException(),
                                StringArgumentType.getString(ctx, "name")
                        )))
                .then(Commands.literal("info")
                        .then(Commands.argument("name", StringArgumentType.word())
                                .executes(ctx -> info(
                                        ctx.getSource().getPlayerOrException(),
                                        StringArgumentType.getString(ctx, "name")
                                ))))
        );

        // "builder" and "build" are identical aliases with the same canBuilder gate, and both open
        // the builder hub.
        event.getDispatcher().register(Commands.literal("builder")
                .requires(s -> s.getEntity() instanceof ServerPlayer sp && ChalkPermissions.canBuilder(sp))
                .executes(ctx -> {
                    BuilderHubHandler.openHub(ctx.getSource().getPlayerOrException());
                    return 1;
                })
        );

        event.getDispatcher().register(Commands.literal("build")
                .requires(s -> s.getEntity() instanceof ServerPlayer sp && ChalkPermissions.canBuilder(sp))
                .executes(ctx -> {
                    BuilderHubHandler.openHub(ctx.getSource().getPlayerOrException());
                    return 1;
                })
        );
    }

    /**
     * Replaces the main-hand item with plain chalk and clears any earlier selection. It then marks
     * the player as selecting and waiting for the first corner. The changed data object is written
     * back with setData before the preview is cleared and the start message is sent.
     */
    public static void giveChalkAndSelect(ServerPlayer player) {
        giveChalkInHand(player);
        ChalkSelectionData data = player.getData(ChalkAttachments.CHALK_SELECTION.get());
        data.resetSelection();
        data.setSelecting(true);
        data.setStage(ChalkSelectionStage.WAITING_CORNER_1);
        player.setData(ChalkAttachments.CHALK_SELECTION.get(), data);
        ChalkSelectionService.clearPreview(player);
        player.sendSystemMessage(Component.translatable("magicalchalk.command.begin"));
    }

    /**
     * These public wrappers let code outside the command tree reuse the command logic. They
     * discard the 1/0 result code.
     */
    public static void bindStructure(ServerPlayer player, String name) {
        bind(player, name);
    }

    public static void cancelSelection(ServerPlayer player) {
        cancel(player);
    }

    public static void listStructures(ServerPlayer player) {
        list(player);
    }

    /**
     * The bare "/chalk" executor. It always reports success, because giveChalkAndSelect has no
     * failure path.
     */
    private static int begin(ServerPlayer player) {
        giveChalkAndSelect(player);
        return 1;
    }

    /**
     * Overwrites whatever the player holds in the main hand. The previous stack is not returned to
     * the inventory here.
     */
    private static void giveChalkInHand(ServerPlayer player) {
        ItemStack chalk = ModItems.CHALK.get().getDefaultInstance();
        player.setItemInHand(InteractionHand.MAIN_HAND, chalk);
    }

    /**
     * Resets the selection and clears the preview but leaves the held item alone. It returns 1
     * even when no selection was active.
     */
    private static int cancel(ServerPlayer player) {
        ChalkSelectionData data = player.getData(ChalkAttachments.CHALK_SELECTION.get());
        data.resetSelection();
        player.setData(ChalkAttachments.CHALK_SELECTION.get(), data);
        ChalkSelectionService.clearPreview(player);
        player.sendSystemMessage(Component.translatable("magicalchalk.command.cancel"));
        return 1;
    }

    /**
     * Returns 0 and sends only the empty message when the registry is empty. Otherwise it prints a
     * header and one entry per structure, sorted by display title while ignoring case, so "barn"
     * comes before "Castle".
     */
    private static int list(ServerPlayer player) {
        ChalkStructureSavedData saved = ChalkStructureSavedData.get(
                player.serverLevel().getServer().overworld().getDataStorage()
        );
        if (saved.getStructures().isEmpty()) {
            player.sendSystemMessage(Component.translatable("magicalchalk.command.no_structures"));
            return 0;
        }
        player.sendSystemMessage(Component.translatable("magicalchalk.command.list_header"));
        // The sort works on a stream over the map's values, so the saved data itself is not
        // reordered.
        saved.getStructures().values().stream()
                .sorted((a, b) -> StructureInfoFormatter.displayTitle(a).compareToIgnoreCase(StructureInfoFormatter.displayTitle(b)))
                .forEach(s -> player.sendSystemMessage(StructureInfoFormatter.listEntry(s)));
        return 1;
    }

    /**
     * First tries the storage key derived from the parsed id, then falls back to the raw typed
     * name. If only the raw name matches, the key stored as the player's selection becomes the
     * lower-cased name. For example, typing "Tower" stores "tower" as the selection. On a miss
     * under both keys it replies not_found and changes nothing.
     */
    private static int bind(ServerPlayer player, String name) {
        ChalkStructureSavedData saved = ChalkStructureSavedData.get(
                player.serverLevel().getServer().overworld().getDataStorage()
        );
        String key = StructureIds.storageKey(StructureIds.parse(name));
        if (saved.getStructure(key) == null && saved.getStructure(name) == null) {
            player.sendSystemMessage(Component.translatable("magicalchalk.command.not_found", name));
            return 0;
        }
        ChalkStructure structure = saved.getStructure(key);
        if (structure == null) {
            structure = saved.getStructure(name);
            key = name.toLowerCase();
        }

        // The selection attachment records the resolved key, and setData writes it back the same
        // way as in giveChalkAndSelect.
        ChalkSelectionData data = player.getData(ChalkAttachments.CHALK_SELECTION.get());
        data.setSelectedStructure(key);
        player.setData(ChalkAttachments.CHALK_SELECTION.get(), data);

        // Builds a fresh magical chalk stack that carries the structure's data and puts it in the
        // main hand, replacing the held item. It also removes the player's
        // "MagicalChalkLastPreview" entry from persistent data before printing the structure info.
        ItemStack stack = ModItems.MAGICAL_CHALK.get().getDefaultInstance();
        MagicalChalkItemData.setStructureData(stack, structure);
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        player.getPersistentData().remove("MagicalChalkLastPreview");

        for (var line : StructureInfoFormatter.buildInfoLines(structure)) {
            player.sendSystemMessage(line);
        }

        player.sendSystemMessage(Component.translatable("magicalchalk.command.magic_ready"));
        return 1;
    }

    /**
     * Uses the same two-key lookup order as bind but only reads. It does not touch the selection,
     * the held item or the persistent data.
     */
    private static int info(ServerPlayer player, String name) {
        ChalkStructureSavedData saved = ChalkStructureSavedData.get(
                player.serverLevel().getServer().overworld().getDataStorage()
        );
        String key = StructureIds.storageKey(StructureIds.parse(name));
        ChalkStructure structure = saved.getStructure(key);
        if (structure == null) {
            structure = saved.getStructure(name);
        }
        if (structure == null) {
            player.sendSystemMessage(Component.translatable("magicalchalk.command.not_found", name));
            return 0;
        }
        for (var line : StructureInfoFormatter.buildInfoLines(structure)) {
            player.sendSystemMessage(line);
        }
        return 1;
    }

    /**
     * Unlike bind and info, the export commands try the raw name first and the parsed storage key
     * second. The reported file name comes from the stored structure's own name, not from what was
     * typed. Any exception from the exporter is turned into an error message, which shows whatever
     * getMessage returns.
     */
    private static int exportChalk(ServerPlayer player, String name) {
        ChalkStructureSavedData saved = ChalkStructureSavedData.get(
                player.serverLevel().getServer().overworld().getDataStorage()
        );
        ChalkStructure structure = saved.getStructure(name);
        if (structure == null) {
            structure = saved.getStructure(StructureIds.storageKey(StructureIds.parse(name)));
        }
        if (structure == null) {
            player.sendSystemMessage(Component.translatable("magicalchalk.command.export_not_found", name));
            return 0;
        }
        try {
            ChalkShareManager.exportChalk(structure);
            player.sendSystemMessage(Component.translatable(
                    "magicalchalk.command.export_chalk",
                    StructureIds.toChalkFileName(StructureIds.parse(structure.getName()))
            ));
            return 1;
        } catch (Exception e) {
            player.sendSystemMessage(Component.translatable("magicalchalk.command.export_error", e.getMessage()));
            return 0;
        }
    }

    /**
     * Follows the same lookup and error pattern as exportChalk, but writes the legacy JSON form
     * and reports the name from StructureIds.toFileName.
     */
    private static int exportLegacy(ServerPlayer player, String name) {
        ChalkStructureSavedData saved = ChalkStructureSavedData.get(
                player.serverLevel().getServer().overworld().getDataStorage()
        );
        ChalkStructure structure = saved.getStructure(name);
        if (structure == null) {
            structure = saved.getStructure(StructureIds.storageKey(StructureIds.parse(name)));
        }
        if (structure == null) {
            player.sendSystemMessage(Component.translatable("magicalchalk.command.export_not_found", name));
            return 0;
        }
        try {
            ChalkShareManager.exportLegacyJson(structure);
            player.sendSystemMessage(Component.translatable(
                    "magicalchalk.command.export_json",
                    StructureIds.toFileName(StructureIds.parse(structure.getName()))
            ));
            return 1;
        } catch (Exception e) {
            player.sendSystemMessage(Component.translatable("magicalchalk.command.export_error", e.getMessage()));
            return 0;
        }
    }

    /**
     * After a successful export it sends two messages: the structure file name, and the id's
     * namespace and path separately for the datapack hint. An exception thrown after the export
     * call still produces only the error message.
     */
    private static int exportMcStructure(ServerPlayer player, String name) {
        ChalkStructureSavedData saved = ChalkStructureSavedData.get(
                player.serverLevel().getServer().overworld().getDataStorage()
        );
        ChalkStructure structure = saved.getStructure(name);
        if (structure == null) {
            structure = saved.getStructure(StructureIds.storageKey(StructureIds.parse(name)));
        }
        if (structure == null) {
            player.sendSystemMessage(Component.translatable("magicalchalk.command.export_not_found", name));
            return 0;
        }
        try {
            ChalkShareManager.exportMcStructure(structure);
            var id = StructureIds.parse(structure.getName());
            player.sendSystemMessage(Component.translatable(
                    "magicalchalk.command.export_nbt",
                    StructureIds.toMcStructureFileName(id)
            ));
            player.sendSystemMessage(Component.translatable(
                    "magicalchalk.command.export_datapack",
                    id.getNamespace(),
                    id.getPath()
            ));
            return 1;
        } catch (Exception e) {
            player.sendSystemMessage(Component.translatable("magicalchalk.command.export_error", e.getMessage()));
            return 0;
        }
    }

    /**
     * ChalkShareManager returns null when nothing matches the name, which gives import_not_found.
     * A loaded structure is added through saved.put, which decides its storage key. The success
     * message echoes the structure's own name rather than the typed one.
     */
    private static int importStructure(ServerPlayer player, String name) {
        try {
            ChalkStructure structure = ChalkShareManager.importStructure(name);
            if (structure == null) {
                player.sendSystemMessage(Component.translatable("magicalchalk.command.import_not_found", name));
                return 0;
            }
            ChalkStructureSavedData saved = ChalkStructureSavedData.get(
                    player.serverLevel().getServer().overworld().getDataStorage()
            );
            saved.put(structure);
            player.sendSystemMessage(Component.translatable("magicalchalk.command.imported", structure.getName()));
            return 1;
        } catch (Exception e) {
            player.sendSystemMessage(Component.translatable("magicalchalk.command.import_error", e.getMessage()));
            return 0;
        }
    }

    /**
     * The structure name is chosen in this order: an explicit name that is not blank; otherwise
     * the name suggested for a litematic file; otherwise the file name without its extension. For
     * example, "house.schem" with no name given becomes "house". The catch covers IOException from
     * resolving the path and any runtime error from the converter alike.
     */
    private static int convert(ServerPlayer player, String file, String name) {
        try {
            Path path = resolveConvertPath(file);
            // A null path means no lookup location matched. The exists check also catches a stale
            // direct path.
            if (path == null || !Files.exists(path)) {
                player.sendSystemMessage(Component.translatable("magicalchalk.command.convert_not_found", file));
                return 0;
            }
            String structureName = name != null && !name.isBlank()
                    ? name
                    : LitematicFormat.isLitematicFile(path)
                    ? LitematicFormat.suggestStructureName(path)
                    : nameFromFile(path);
            ChalkStructure structure = SchematicConverter.convertFile(path, structureName);
            ChalkStructureSavedData saved = ChalkStructureSavedData.get(
                    player.serverLevel().getServer().overworld().getDataStorage()
            );
            saved.put(structure);
            String displayName = StructureIds.displayName(structure.getName());
            player.sendSystemMessage(Component.translatable(
                    "magicalchalk.command.converted",
                    displayName,
                    displayName
            ));
            return 1;
        } catch (Exception e) {
            player.sendSystemMessage(Component.translatable("magicalchalk.command.convert_error", e.getMessage()));
            return 0;
        }
    }

    /**
     * The test dot > 0 keeps a leading-dot name such as ".hidden" whole. Only the last extension
     * is cut, so "a.b.nbt" becomes "a.b", and a name with no dot is returned unchanged.
     */
    private static String nameFromFile(Path path) {
        String fileName = path.getFileName().toString();
        int dot = fileName.lastIndexOf('.');
        return dot > 0 ? fileName.substring(0, dot) : fileName;
    }

    /**
     * Tries locations in a fixed order. First the string as given, resolved against the process
     * working directory when relative. Then the same string under the structures folder. For a
     * plain file name with no separators, it next tries the "schematics" folder under the game
     * directory, and last a case-insensitive match in the structures folder. Path.of can throw
     * InvalidPathException, and both this and Files.list's IOException reach the caller's catch.
     */
    private static Path resolveConvertPath(String file) throws IOException {
        Path direct = Path.of(file);
        if (Files.exists(direct)) {
            return direct;
        }
        Path inStructures = ChalkShareManager.getStructuresFolder().resolve(file);
        if (Files.exists(inStructures)) {
            return inStructures;
        }
        // Only plain file names are tried in the schematics folder and in the case-insensitive
        // scan, since equalsIgnoreCase compares file names alone and a name with a separator would
        // never match.
        if (!file.contains("/") && !file.contains("\\")) {
            Path inSchematics = FMLPaths.GAMEDIR.get().resolve("schematics").resolve(file);
            if (Files.exists(inSchematics)) {
                return inSchematics;
            }
            // Fall back to a case-insensitive match in the structures folder
            try (Stream<Path> stream = Files.list(ChalkShareManager.getStructuresFolder())) {
                // Files.list gives no guaranteed order, so if two names differ only in case, which
                // one is returned is not fixed. The try-with-resources closes the directory stream
                // on every path.
                return stream.filter(p -> p.getFileName().toString().equalsIgnoreCase(file))
                        .findFirst()
                        .orElse(null);
            }
        }
        return null;
    }

    /**
     * The structure counts as existing if either the storage key or the raw name matches. Both
     * entries are then removed, so a structure stored under either form is cleared. Failures while
     * deleting the exported file are swallowed, and the removed message is still sent. The
     * not-found case reuses the export_not_found message.
     */
    private static int remove(ServerPlayer player, String name, boolean deleteFile) {
        ChalkStructureSavedData saved = ChalkStructureSavedData.get(
                player.serverLevel().getServer().overworld().getDataStorage()
        );
        String key = StructureIds.storageKey(StructureIds.parse(name));
        if (saved.getStructure(key) == null && saved.getStructure(name) == null) {
            player.sendSystemMessage(Component.translatable("magicalchalk.command.export_not_found", name));
            return 0;
        }
        saved.remove(key);
        saved.remove(name);
        if (deleteFile) {
            try {
                ChalkShareManager.deleteExportedStructure(name);
            } catch (Exception ignored) {
            }
        }
        player.sendSystemMessage(Component.translatable("magicalchalk.command.removed", name));
        return 1;
    }
}
