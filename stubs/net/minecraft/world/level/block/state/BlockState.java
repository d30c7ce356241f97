// Stand-in for Minecraft (not the real thing): only what Magical Chalk calls.
package net.minecraft.world.level.block.state;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.Property;

/** One block with one value per property; states are shared, so == works as in the game. */
public class BlockState {
    private final Block owner;
    private final Map<Property<?>, Comparable<?>> values;

    public BlockState(Block owner, Map<Property<?>, Comparable<?>> values) {
        this.owner = owner;
        this.values = values;
    }

    public Block getBlock() {
        return owner;
    }

    public boolean is(Block block) {
        return owner == block;
    }

    public boolean isAir() {
        return owner.standInIsAir();
    }

    public boolean liquid() {
        return owner.standInIsLiquid();
    }

    public Map<Property<?>, Comparable<?>> getValues() {
        return values;
    }

    public Collection<Property<?>> getProperties() {
        return values.keySet();
    }

    public <T extends Comparable<T>> boolean hasProperty(Property<T> property) {
        return values.containsKey(property);
    }

    public <T extends Comparable<T>> T getValue(Property<T> property) {
        Comparable<?> value = values.get(property);
        if (value == null) {
            throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + owner);
        }
        return property.getValueClass().cast(value);
    }

    public <T extends Comparable<T>, V extends T> BlockState setValue(Property<T> property, V value) {
        if (!values.containsKey(property)) {
            throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + owner);
        }
        if (!property.getPossibleValues().contains(value)) {
            throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + owner
                    + ", it is not an allowed value");
        }
        List<Comparable<?>> next = new ArrayList<>();
        for (Map.Entry<Property<?>, Comparable<?>> e : values.entrySet()) {
            next.add(e.getKey() == property ? value : e.getValue());
        }
        BlockState state = owner.getStateDefinition().lookup(next);
        return state != null ? state : this;
    }

    /** Turns facing values and swaps the x/z axis on quarter turns, as the game's blocks do. */
    public BlockState rotate(LevelAccessor level, BlockPos pos, Rotation rotation) {
        // The level and position are ignored, and every facing and axis value is turned
        // generically; the game instead calls the block's own rotate, whose default leaves the
        // state unchanged.
        return rotate(rotation);
    }

    @SuppressWarnings("unchecked")
    public BlockState rotate(Rotation rotation) {
        if (rotation == Rotation.NONE) {
            return this;
        }
        BlockState state = this;
        for (Property<?> property : values.keySet()) {
            Comparable<?> value = values.get(property);
            if (value instanceof Direction dir && property instanceof DirectionProperty dp) {
                Direction turned = rotation.rotate(dir);
                if (dp.getPossibleValues().contains(turned)) {
                    state = state.setValue(dp, turned);
                }
            } else if (value instanceof Direction.Axis axis && property instanceof EnumProperty<?> ep
                    && (rotation == Rotation.CLOCKWISE_90 || rotation == Rotation.COUNTERCLOCKWISE_90)
                    && axis != Direction.Axis.Y) {
                EnumProperty<Direction.Axis> axisProp = (EnumProperty<Direction.Axis>) ep;
                Direction.Axis swapped = axis == Direction.Axis.X ? Direction.Axis.Z : Direction.Axis.X;
                if (axisProp.getPossibleValues().contains(swapped)) {
                    state = state.setValue(axisProp, swapped);
                }
            }
        }
        return state;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static String valueName(Property property, Comparable value) {
        return property.getName(value);
    }

    /** As the game prints it: Block{minecraft:oak_stairs}[facing=east,half=top]. */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(owner.toString());
        if (!values.isEmpty()) {
            sb.append('[');
            boolean first = true;
            for (Map.Entry<Property<?>, Comparable<?>> e : values.entrySet()) {
                if (!first) {
                    sb.append(',');
                }
                first = false;
                sb.append(e.getKey().getName()).append('=').append(valueName(e.getKey(), e.getValue()));
            }
            sb.append(']');
        }
        return sb.toString();
    }
}
