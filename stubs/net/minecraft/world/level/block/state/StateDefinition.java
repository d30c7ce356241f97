// Stand-in for Minecraft (not the real thing): only what Magical Chalk calls.
package net.minecraft.world.level.block.state;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.level.block.state.properties.Property;

/**
 * The properties of an owner (a block) and every combination of their values, built once, so two
 * states with the same values are the same object.
 */
public class StateDefinition<O, S> {
    /** Makes one state from its owner and its property values (in property-name order). */
    public interface Factory<O, S> {
        S create(O owner, Map<Property<?>, Comparable<?>> values);
    }

    private final O owner;
    private final List<Property<?>> properties;
    private final Map<String, Property<?>> byName = new LinkedHashMap<>();
    private final Map<List<Comparable<?>>, S> table = new HashMap<>();
    private final List<S> states = new ArrayList<>();

    public StateDefinition(O owner, Collection<Property<?>> props, Factory<O, S> factory) {
        this.owner = owner;
        List<Property<?>> sorted = new ArrayList<>(props);
        sorted.sort(Comparator.comparing(Property::getName));
        this.properties = List.copyOf(sorted);
        for (Property<?> p : properties) {
            if (byName.put(p.getName(), p) != null) {
                throw new IllegalArgumentException("Duplicate property " + p.getName());
            }
        }
        build(0, new ArrayList<>(), factory);
    }

    private void build(int index, List<Comparable<?>> values, Factory<O, S> factory) {
        if (index == properties.size()) {
            Map<Property<?>, Comparable<?>> map = new LinkedHashMap<>();
            for (int i = 0; i < properties.size(); i++) {
                map.put(properties.get(i), values.get(i));
            }
            S state = factory.create(owner, java.util.Collections.unmodifiableMap(map));
            table.put(List.copyOf(values), state);
            states.add(state);
            return;
        }
        for (Comparable<?> value : properties.get(index).getPossibleValues()) {
            values.add(value);
            build(index + 1, values, factory);
            values.remove(values.size() - 1);
        }
    }

    /** null when the owner has no property of that name. */
    public Property<?> getProperty(String name) {
        return byName.get(name);
    }

    public Collection<Property<?>> getProperties() {
        return properties;
    }

    public S any() {
        return states.get(0);
    }

    /** The state with these values (in property-name order), or null. */
    public S lookup(List<Comparable<?>> values) {
        return table.get(values);
    }

    @Override
    public String toString() {
        return "StateDefinition{block=" + owner + ", properties=" + properties.stream().map(Property::getName).toList() + "}";
    }
}
