/*
 * Places a stored structure. Using the item in the air places it at the origin from
 * ServerPlacementHelper; using it on a block places it on the block next to the clicked face. Both
 * paths resolve the name from the stack first and from the player's selected structure second,
 * look it up in the overworld's saved data, place it with the player's rotation, clear the
 * selection preview and confirm in chat. The tooltip shows the name, size and block counts stored
 * on the stack.
 */
package com.norrenor.magicalchalk.item;

import com.norrenor.magicalchalk.builder.ServerPlacementHelper;
import com.norrenor.magicalchalk.chalk.ChalkAttachments;
import com.norrenor.magicalchalk.chalk.ChalkPlacementService;
import com.norrenor.magicalchalk.chalk.ChalkSelectionData;
import com.norrenor.magicalchalk.chalk.ChalkSelectionService;
import com.norrenor.magicalchalk.chalk.ChalkStructure;
import com.norrenor.magicalchalk.chalk.ChalkStructureSavedData;
import com.norrenor.magicalchalk.chalk.MagicalChalkItemData;
import com.norrenor.magicalchalk.chalk.StructureInfoFormatter;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Rotation;

public class MagicalChalkItem extends Item {
    public MagicalChalkItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        // Only the server places; the client call returns success without doing anything.
        if (level.isClientSide || !(player instanceof ServerPlayer serverPlayer)) {
            return InteractionResultHolder.success(player.getItemInHand(hand));
        }

        ItemStack stack = player.getItemInHand(hand);
        ChalkStructure structure = resolveStructure(serverPlayer, stack);
        if (structure == null) {
            // resolveStructure has already told the player why, so the call just fails here.
            return InteractionResultHolder.fail(stack);
        }

        BlockPos origin = ServerPlacementHelper.getPlacementOrigin(serverPlayer);
        Rotation rotation = ChalkPlacementService.getPlacementRotation(serverPlayer);
        // The preview is cleared only after placement, since the selection no longer applies.
        ChalkPlacementService.placeStructure(serverPlayer, origin, structure, rotation);
        ChalkSelectionService.clearPreview(serverPlayer);
        serverPlayer.sendSystemMessage(
                Component.literal(
                        "Structure '" + StructureInfoFormatter.displayTitle(structure) + "' placee ("
                                + StructureInfoFormatter.formatCount(structure.getBlocks().size())
                                + " blocs, obstacles remplaces).")
                        .withStyle(ChatFormatting.AQUA));
        return InteractionResultHolder.success(stack);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        if (!(context.getPlayer() instanceof ServerPlayer player)) {
            return InteractionResult.SUCCESS;
        }

        ItemStack stack = context.getItemInHand();
        ChalkStructure structure = resolveStructure(player, stack);
        if (structure == null) {
            return InteractionResult.FAIL;
        }

        // The origin is the block touching the clicked face: clicking the top of (10,64,5) gives
        // (10,65,5).
        BlockPos origin = context.getClickedPos().relative(context.getClickedFace());
        Rotation rotation = ChalkPlacementService.getPlacementRotation(player);
        ChalkPlacementService.placeStructure(player, origin, structure, rotation);
        ChalkSelectionService.clearPreview(player);
        player.sendSystemMessage(
                Component.literal(
                        "Structure '" + StructureInfoFormatter.displayTitle(structure)
                                + "' placee avec rotation " + rotation.name())
                        .withStyle(ChatFormatting.AQUA));
        return InteractionResult.SUCCESS;
    }

    /**
     * Returns the structure named on the stack, or the player's selected one when the stack has
     * none; a blank name counts as missing. Returns null after messaging the player when no name
     * is found or the lookup fails.
     */
    private static ChalkStructure resolveStructure(ServerPlayer player, ItemStack stack) {
        String selectedName = MagicalChalkItemData.getStructureName(stack);
        if (selectedName == null || selectedName.isBlank()) {
            ChalkSelectionData data = player.getData(ChalkAttachments.CHALK_SELECTION.get());
            selectedName = data.getSelectedStructure();
        }

        if (selectedName == null || selectedName.isBlank()) {
            player.sendSystemMessage(Component.translatable("magicalchalk.item.magical_chalk.no_structure"));
            return null;
        }

        // The lookup always uses the overworld's storage, whatever dimension the player is in,
        // matching where StructureBootstrap stores them.
        var saved = ChalkStructureSavedData.get(player.serverLevel().getServer().overworld().getDataStorage());
        ChalkStructure structure = saved.getStructure(selectedName);
        if (structure == null) {
            player.sendSystemMessage(
                    Component.translatable("magicalchalk.item.magical_chalk.not_found", selectedName));
            return null;
        }

        return structure;
    }

    @Override
    public void appendHoverText(
            ItemStack stack,
            TooltipContext context,
            List<Component> tooltip,
            TooltipFlag flag) {
        String name = MagicalChalkItemData.getStructureName(stack);
        String display = MagicalChalkItemData.getDisplayName(stack);

        // A display name becomes a bold headline with the raw name in gray below; without one the
        // name uses the translated line, and with neither a "no structure" hint is shown.
        if (display != null && !display.isBlank()) {
            tooltip.add(Component.literal(display).withStyle(ChatFormatting.LIGHT_PURPLE, ChatFormatting.BOLD));
            if (name != null && !name.isBlank()) {
                tooltip.add(Component.literal(name).withStyle(ChatFormatting.GRAY));
            }
        } else if (name != null && !name.isBlank()) {
            tooltip.add(Component.translatable("magicalchalk.item.magical_chalk.structure", name));
        } else {
            tooltip.add(Component.translatable("magicalchalk.item.magical_chalk.no_structure_tooltip"));
        }

        int sx = MagicalChalkItemData.getSizeX(stack);
        int sy = MagicalChalkItemData.getSizeY(stack);
        int sz = MagicalChalkItemData.getSizeZ(stack);
        int placed = MagicalChalkItemData.getPlacedBlocks(stack);
        // The size line appears only when all three sizes are positive, so a missing or zero size
        // hides it.
        if (sx > 0 && sy > 0 && sz > 0) {
            tooltip.add(Component.translatable("magicalchalk.item.magical_chalk.model", sx, sy, sz).withStyle(ChatFormatting.AQUA));
        }
        if (placed > 0) {
            tooltip.add(Component.translatable(
                    "magicalchalk.item.magical_chalk.blocks",
                    StructureInfoFormatter.formatCount(placed)).withStyle(ChatFormatting.AQUA));
        }
        // The megabuild count is a long and gets its own gold line when positive.
        long mega = MagicalChalkItemData.getMegabuildBlocks(stack);
        if (mega > 0) {
            tooltip.add(Component.translatable(
                    "magicalchalk.item.magical_chalk.megabuild",
                    StructureInfoFormatter.formatCount(mega)).withStyle(ChatFormatting.GOLD));
        }
        if (MagicalChalkItemData.isShowcase(stack)) {
            tooltip.add(Component.translatable("magicalchalk.item.magical_chalk.showcase")
                    .withStyle(ChatFormatting.DARK_PURPLE, ChatFormatting.BOLD));
        }

        // The usage hint is always added last, whatever else is shown.
        tooltip.add(Component.translatable("magicalchalk.item.magical_chalk.place_hint"));
    }
}
