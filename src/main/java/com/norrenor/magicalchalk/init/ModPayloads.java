/*
 * Registers every network payload the mod exchanges and what the receiving side does with it.
 * Client-bound payloads update the client caches for chalk previews, structure previews and the
 * builder clipboard, or open the import screen. Server-bound payloads carry the import
 * confirmation, API structure and biome registrations, and builder-mode actions. Each handler
 * defers its work with enqueueWork onto the main game thread. The server-bound ones act only when
 * the sender is a ServerPlayer.
 */
package com.norrenor.magicalchalk.init;

import com.norrenor.magicalchalk.MagicalChalk;
import com.norrenor.magicalchalk.api.BiomeBindingRegistry;
import com.norrenor.magicalchalk.api.StructureIds;
import com.norrenor.magicalchalk.api.network.ApiRegisterBiomeBindingPayload;
import com.norrenor.magicalchalk.api.network.ApiRegisterStructurePayload;
import com.norrenor.magicalchalk.builder.BuilderBlockService;
import com.norrenor.magicalchalk.builder.BuilderClipboardPreviewPayload;
import com.norrenor.magicalchalk.builder.BuilderHubActionPayload;
import com.norrenor.magicalchalk.builder.BuilderHubHandler;
import com.norrenor.magicalchalk.builder.BuilderModeService;
import com.norrenor.magicalchalk.builder.BuilderSelectBlockPayload;
import com.norrenor.magicalchalk.builder.BuilderSelectToolPayload;
import com.norrenor.magicalchalk.builder.BuilderTogglePayload;
import com.norrenor.magicalchalk.builder.BuilderTool;
import com.norrenor.magicalchalk.builder.BuilderUseToolPayload;
import com.norrenor.magicalchalk.builder.ClearBuilderClipboardPreviewPayload;
import com.norrenor.magicalchalk.chalk.ChalkImportConfirmPayload;
import com.norrenor.magicalchalk.chalk.ChalkImportOpenPayload;
import com.norrenor.magicalchalk.chalk.ChalkImportUiBridge;
import com.norrenor.magicalchalk.chalk.ChalkPreviewCache;
import com.norrenor.magicalchalk.chalk.ClearChalkPreviewPayload;
import com.norrenor.magicalchalk.chalk.ClearMagicalChalkStructurePreviewPayload;
import com.norrenor.magicalchalk.chalk.MagicalChalkClientPreviewCache;
import com.norrenor.magicalchalk.chalk.MagicalChalkStructurePreviewPayload;
import com.norrenor.magicalchalk.chalk.ShowChalkPreviewPayload;
import com.norrenor.magicalchalk.client.builder.BuilderClipboardClientCache;
import com.norrenor.magicalchalk.command.ChalkImportHandler;
import com.norrenor.magicalchalk.compat.ChalkPermissions;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class ModPayloads {
    private ModPayloads() {
    }

    public static void register(RegisterPayloadHandlersEvent event) {
        // All payloads share the version string 8 under the magicalchalk namespace. NeoForge
        // compares it between client and server, so any change to a payload's codec or meaning
        // needs a matching bump on both sides.
        PayloadRegistrar registrar = event.registrar("magicalchalk").versioned("8");

        registrar.playToClient(
            ShowChalkPreviewPayload.TYPE,
            ShowChalkPreviewPayload.STREAM_CODEC,
            (payload, context) -> context.enqueueWork(() ->
                ChalkPreviewCache.show(payload.min(), payload.max(), payload.markers())
            )
        );

        registrar.playToClient(
            ClearChalkPreviewPayload.TYPE,
            ClearChalkPreviewPayload.STREAM_CODEC,
            (payload, context) -> context.enqueueWork(ChalkPreviewCache::clear)
        );

        // The three size values and the mode come as separate fields next to the block list, and
        // all are handed to the client cache unchanged.
        registrar.playToClient(
            MagicalChalkStructurePreviewPayload.TYPE,
            MagicalChalkStructurePreviewPayload.STREAM_CODEC,
            (payload, context) -> context.enqueueWork(() ->
                MagicalChalkClientPreviewCache.set(payload.structureName(), payload.sizeX(), payload.sizeY(),
                    payload.sizeZ(), payload.mode(), payload.blocks())
            )
        );

        registrar.playToClient(
            ClearMagicalChalkStructurePreviewPayload.TYPE,
            ClearMagicalChalkStructurePreviewPayload.STREAM_CODEC,
            (payload, context) -> context.enqueueWork(MagicalChalkClientPreviewCache::clear)
        );

        registrar.playToClient(
                BuilderClipboardPreviewPayload.TYPE,
                BuilderClipboardPreviewPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() ->
                        BuilderClipboardClientCache.set(payload.sizeX(), payload.sizeY(), payload.sizeZ(), payload.blocks())
                )
        );

        registrar.playToClient(
                ClearBuilderClipboardPreviewPayload.TYPE,
                ClearBuilderClipboardPreviewPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(BuilderClipboardClientCache::clear)
        );

        // This is the reply to ChalkImportHandler.openImportGui; the listed entries go to the
        // client UI bridge, and the player's choice returns later as a ChalkImportConfirmPayload.
        registrar.playToClient(
            ChalkImportOpenPayload.TYPE,
            ChalkImportOpenPayload.STREAM_CODEC,
            (payload, context) -> context.enqueueWork(() ->
                ChalkImportUiBridge.open(payload.entries())
            )
        );

        // The file name comes from the client. confirmImport repeats the import permission check
        // and rejects blank names itself, so nothing is checked here beyond the sender being a
        // ServerPlayer.
        registrar.playToServer(
            ChalkImportConfirmPayload.TYPE,
            ChalkImportConfirmPayload.STREAM_CODEC,
            (payload, context) -> context.enqueueWork(() -> {
                if (context.player() instanceof ServerPlayer player) {
                    ChalkImportHandler.confirmImport(player, payload.importName());
                }
            })
        );

        // API registration packets are admin-only, and a non-admin sender is ignored without
        // feedback. registerFromFile reports success as a boolean, and only success is logged.
        registrar.playToServer(
            ApiRegisterStructurePayload.TYPE,
            ApiRegisterStructurePayload.STREAM_CODEC,
            (payload, context) -> context.enqueueWork(() -> {
                if (context.player() instanceof ServerPlayer player) {
                    if (!ChalkPermissions.isAdmin(player)) {
                        return;
                    }
                    boolean ok = StructureBootstrap.registerFromFile(player.server, payload.structureId());
                    if (ok) {
                        MagicalChalk.LOGGER.info("[MagicalChalk] API packet registered structure {}", payload.structureId());
                    }
                }
            })
        );

        registrar.playToServer(
            ApiRegisterBiomeBindingPayload.TYPE,
            ApiRegisterBiomeBindingPayload.STREAM_CODEC,
            (payload, context) -> context.enqueueWork(() -> {
                if (context.player() instanceof ServerPlayer player) {
                    if (!ChalkPermissions.isAdmin(player)) {
                        return;
                    }
                    // Both ids go through StructureIds.parse, the same parser the rename command
                    // uses, so a name written the same way resolves to the same id in both places.
                    BiomeBindingRegistry.bind(
                        StructureIds.parse(payload.structureId()),
                        StructureIds.parse(payload.biomeId())
                    );
                }
            })
        );

        // Builder mode needs the builder node or admin rights. The hub opens only when the toggle
        // turned builder mode on, so turning it off does not open the hub.
        registrar.playToServer(
                BuilderTogglePayload.TYPE,
                BuilderTogglePayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> {
                    if (context.player() instanceof ServerPlayer player) {
                        if (!ChalkPermissions.canBuilder(player)) {
                            return;
                        }
                        boolean enabled = BuilderModeService.toggle(player);
                        if (enabled) {
                            BuilderHubHandler.openHub(player);
                        }
                    }
                })
        );

        // This handler and the three builder handlers after it pass the request straight to the
        // builder services without a ChalkPermissions check of their own.
        registrar.playToServer(
                BuilderHubActionPayload.TYPE,
                BuilderHubActionPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> {
                    if (context.player() instanceof ServerPlayer player) {
                        BuilderHubHandler.handleAction(player, payload.action(), payload.data());
                    }
                })
        );

        registrar.playToServer(
                BuilderUseToolPayload.TYPE,
                BuilderUseToolPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> {
                    if (context.player() instanceof ServerPlayer player) {
                        BuilderBlockService.useTool(player, payload.pos(), payload.erase(), payload.mode());
                    }
                })
        );

        registrar.playToServer(
                BuilderSelectToolPayload.TYPE,
                BuilderSelectToolPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> {
                    if (context.player() instanceof ServerPlayer player) {
                        // The tool arrives as a raw ordinal and is mapped back to a BuilderTool by
                        // fromOrdinal before selection.
                        BuilderBlockService.selectTool(player, BuilderTool.fromOrdinal(payload.toolOrdinal()));
                    }
                })
        );

        registrar.playToServer(
                BuilderSelectBlockPayload.TYPE,
                BuilderSelectBlockPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> {
                    if (context.player() instanceof ServerPlayer player) {
                        // The block id is forwarded exactly as the client sent it.
                        BuilderBlockService.selectBlock(player, payload.blockId());
                    }
                })
        );
    }
}
