/*
 * Runs on the server after each player tick and keeps a client-side structure preview in step with
 * the chalk held in the main hand. Every fifth tick it resolves the chalk's stored name to a
 * structure in the overworld saved data and builds a fingerprint string. It sends a sampled
 * preview only when that string differs from the one kept in the player's persistent data. When
 * the hand holds no usable chalk, clearIfNeeded sends a clear payload and drops the stored string.
 */
package com.norrenor.magicalchalk.chalk;

import com.norrenor.magicalchalk.item.MagicalChalkItem;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

@EventBusSubscriber(modid = "magicalchalk")
public final class MagicalChalkPreviewSync {
    /**
     * Persistent-data key holding the fingerprint of the last preview sent; it is absent or empty
     * when no preview is shown.
     */
    private static final String LAST_PREVIEW_KEY = "MagicalChalkLastPreview";

    private MagicalChalkPreviewSync() {
    }

    /** A client that logs in holds no preview, so the saved key is dropped and the next check resends. */
    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        event.getEntity().getPersistentData().remove(LAST_PREVIEW_KEY);
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        // Checks run only on ticks whose count is a multiple of 5, about four times a second at 20
        // ticks per second.
        if (player.tickCount % 5 != 0) {
            return;
        }

        ItemStack stack = player.getMainHandItem();
        if (!(stack.getItem() instanceof MagicalChalkItem)) {
            clearIfNeeded(player);
            return;
        }

        String structureName = MagicalChalkItemData.getStructureName(stack);
        if (structureName == null || structureName.isBlank()) {
            clearIfNeeded(player);
            return;
        }

        // Structures are always looked up in the overworld's data storage, whatever dimension the
        // player is in.
        ChalkStructureSavedData saved = ChalkStructureSavedData.get(player.serverLevel().getServer().overworld().getDataStorage());
        ChalkStructure structure = saved.getStructure(structureName);
        if (structure == null) {
            clearIfNeeded(player);
            return;
        }
        // A structure with any size of zero or less is handled like a missing one and clears the
        // preview.
        if (structure.getSizeX() <= 0 || structure.getSizeY() <= 0 || structure.getSizeZ() <= 0) {
            clearIfNeeded(player);
            return;
        }

        // N'envoie l'apercu que si la structure a change depuis le dernier envoi.
        String previewKey = previewKey(structure);
        String last = player.getPersistentData().getString(LAST_PREVIEW_KEY);
        if (previewKey.equals(last)) {
            return;
        }

        StructurePreviewSampler.MagicalChalkPreviewSample sample = StructurePreviewSampler.sampleForMagicalChalk(structure);

        PacketDistributor.sendToPlayer(player, new MagicalChalkStructurePreviewPayload(
            structure.getName(),
            structure.getSizeX(),
            structure.getSizeY(),
            structure.getSizeZ(),
            sample.mode().ordinal(),
            sample.blocks()
        ));
        // Stored only after the send, so later checks skip resending until the fingerprint
        // changes.
        player.getPersistentData().putString(LAST_PREVIEW_KEY, previewKey);
    }

    /**
     * Fingerprint from the lower-cased name, the sizes and the block count, plus a fixed suffix:
     * name "Tower" at 5x10x5 with 120 blocks gives "tower|5x10x5|120|v3". A change that keeps all
     * of these, such as swapping one block type, yields the same key and no resend.
     */
    static String previewKey(ChalkStructure structure) {
        int blocks = structure.getBlocks() == null ? 0 : structure.getBlocks().size();
        return structure.getName().toLowerCase() + "|" + structure.getSizeX() + "x" + structure.getSizeY() + "x" + structure.getSizeZ() + "|" + blocks + "|v3";
    }

    /**
     * Does nothing when no preview was recorded, so the clear payload goes out once per change of
     * state rather than every fifth tick.
     */
    private static void clearIfNeeded(ServerPlayer player) {
        String last = player.getPersistentData().getString(LAST_PREVIEW_KEY);
        if (last == null || last.isBlank()) {
            return;
        }
        PacketDistributor.sendToPlayer(player, new ClearMagicalChalkStructurePreviewPayload());
        player.getPersistentData().remove(LAST_PREVIEW_KEY);
    }
}
