// Stand-in for Minecraft (not the real thing): only what Magical Chalk calls.
package net.minecraft.world.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** Adds attributes, held items and movement impulses. */
public abstract class LivingEntity extends Entity {
    private final Map<Attribute, AttributeInstance> attributes = new LinkedHashMap<>();
    private ItemStack mainHand = ItemStack.EMPTY;
    private ItemStack offHand = ItemStack.EMPTY;
    public float xxa;
    public float yya;
    public float zza;

    protected LivingEntity(Level level) {
        super(level);
    }

    /** Stand-in: gives this entity the attribute (at its default base value). */
    protected AttributeInstance addAttribute(Holder<Attribute> attribute, double baseValue) {
        AttributeInstance instance = new AttributeInstance(attribute);
        instance.setBaseValue(baseValue);
        attributes.put(attribute.value(), instance);
        return instance;
    }

    /** Null when the entity has no such attribute. */
    public AttributeInstance getAttribute(Holder<Attribute> attribute) {
        return attributes.get(attribute.value());
    }

    public Map<Attribute, AttributeInstance> attributeInstances() { return attributes; }

    public ItemStack getMainHandItem() { return mainHand; }
    public ItemStack getOffhandItem() { return offHand; }

    public ItemStack getItemInHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? mainHand : offHand;
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        ItemStack value = stack == null ? ItemStack.EMPTY : stack;
        if (hand == InteractionHand.MAIN_HAND) {
            mainHand = value;
        } else {
            offHand = value;
        }
    }
}
