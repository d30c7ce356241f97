// Stand-in for Minecraft (not the real thing): only what Magical Chalk calls.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.core.Holder;

public class Attributes {
    public static final Holder<Attribute> MOVEMENT_SPEED =
            Holder.direct(new Attribute("attribute.name.generic.movement_speed", 0.7, 0.0, 1024.0));
    public static final Holder<Attribute> FLYING_SPEED =
            Holder.direct(new Attribute("attribute.name.generic.flying_speed", 0.4, 0.0, 1024.0));
}
