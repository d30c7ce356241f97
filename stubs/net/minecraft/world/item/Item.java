// Stand-in for Minecraft (not the real thing): only what Magical Chalk calls.
package net.minecraft.world.item;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

/**
 * An item type. Stand-in-only member: standInSetId(ResourceLocation), called by the item registry
 * when the item is registered (Registry.register(BuiltInRegistries.ITEM, id, item)), so that
 * getDescriptionId() gives "item.<namespace>.<path>".
 */
public class Item {
    private final int maxStackSize;
    private ResourceLocation id;

    public Item(Properties properties) {
        this.maxStackSize = properties.maxStackSize;
    }

    /** Stand-in: the registry tells the item its id when it is registered. */
    public void standInSetId(ResourceLocation id) {
        this.id = id;
    }

    public ItemStack getDefaultInstance() {
        return new ItemStack(this);
    }

    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        return InteractionResultHolder.pass(player.getItemInHand(hand));
    }

    public InteractionResult useOn(UseOnContext context) {
        return InteractionResult.PASS;
    }

    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
    }

    public String getDescriptionId() {
        ResourceLocation key = id != null ? id : BuiltInRegistries.ITEM.getKey(this);
        return "item." + key.getNamespace() + "." + key.getPath().replace('/', '.');
    }

    public String getDescriptionId(ItemStack stack) {
        return getDescriptionId();
    }

    public Component getName(ItemStack stack) {
        return Component.translatable(getDescriptionId(stack));
    }

    public Component getDescription() {
        return Component.translatable(getDescriptionId());
    }

    @Override
    public String toString() {
        ResourceLocation key = id != null ? id : BuiltInRegistries.ITEM.getKey(this);
        return key.toString();
    }

    public static class Properties {
        int maxStackSize = 64;

        public Properties stacksTo(int max) {
            this.maxStackSize = max;
            return this;
        }

        public Properties durability(int durability) {
            this.maxStackSize = 1;
            return this;
        }
    }

    /** What a tooltip is built in (the stand-in has nothing to carry). */
    public interface TooltipContext {
        TooltipContext EMPTY = new TooltipContext() {
        };

        static TooltipContext of(Level level) {
            return EMPTY;
        }
    }
}
