// Stand-in for Minecraft (not the real thing): only what Magical Chalk calls.
package net.minecraft.world.entity.ai.attributes;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;

/**
 * One attribute of an entity: a base value and modifiers by id. The value is
 * (base + sum ADD_VALUE) * (1 + sum ADD_MULTIPLIED_BASE), then times (1 + amount) for each
 * ADD_MULTIPLIED_TOTAL, clamped by the attribute.
 */
public class AttributeInstance {
    private final Holder<Attribute> attribute;
    private final Map<ResourceLocation, AttributeModifier> modifiers = new LinkedHashMap<>();
    private final Set<ResourceLocation> permanent = new LinkedHashSet<>();
    private double baseValue;

    /**
     * This stub takes no change callback, so nothing is told when the base value or a modifier
     * changes, unlike Minecraft, whose instance is built with one and also caches its value until
     * that moment.
     */
    public AttributeInstance(Holder<Attribute> attribute) {
        this.attribute = attribute;
        this.baseValue = attribute.value().getDefaultValue();
    }

    public Holder<Attribute> getAttribute() { return attribute; }
    public double getBaseValue() { return baseValue; }
    public void setBaseValue(double baseValue) { this.baseValue = baseValue; }

    public AttributeModifier getModifier(ResourceLocation id) { return modifiers.get(id); }
    public Collection<AttributeModifier> getModifiers() { return List.copyOf(modifiers.values()); }

    public void addTransientModifier(AttributeModifier modifier) {
        add(modifier);
    }

    public void addPermanentModifier(AttributeModifier modifier) {
        add(modifier);
        permanent.add(modifier.id());
    }

    private void add(AttributeModifier modifier) {
        if (modifiers.containsKey(modifier.id())) {
            throw new IllegalArgumentException("Modifier is already applied on this attribute!");
        }
        modifiers.put(modifier.id(), modifier);
    }

    public boolean removeModifier(ResourceLocation id) {
        permanent.remove(id);
        return modifiers.remove(id) != null;
    }

    public void removeModifiers() {
        modifiers.clear();
        permanent.clear();
    }

    /** Stand-in: the modifiers that are saved with the entity (not the transient ones). */
    public List<AttributeModifier> getPermanentModifiers() {
        List<AttributeModifier> out = new ArrayList<>();
        for (ResourceLocation id : permanent) {
            out.add(modifiers.get(id));
        }
        return out;
    }

    public double getValue() {
        double value = baseValue;
        for (AttributeModifier m : modifiers.values()) {
            if (m.operation() == AttributeModifier.Operation.ADD_VALUE) {
                value += m.amount();
            }
        }
        double result = value;
        for (AttributeModifier m : modifiers.values()) {
            if (m.operation() == AttributeModifier.Operation.ADD_MULTIPLIED_BASE) {
                result += value * m.amount();
            }
        }
        for (AttributeModifier m : modifiers.values()) {
            if (m.operation() == AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL) {
                result *= 1.0 + m.amount();
            }
        }
        return attribute.value().sanitizeValue(result);
    }
}
