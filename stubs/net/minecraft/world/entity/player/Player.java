// Stand-in for Minecraft (not the real thing): only what Magical Chalk calls.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/** A player: profile, abilities, movement and flying speed attributes; each tick fires PlayerTickEvent Pre/Post. */
public abstract class Player extends LivingEntity {
    public static final String PERSISTED_NBT_TAG = "PlayerPersisted";

    private final GameProfile gameProfile;
    private final Abilities abilities = new Abilities();

    protected Player(Level level, GameProfile profile) {
        super(level);
        this.gameProfile = profile;
        this.uuid = profile.getId() != null ? profile.getId() : UUID.randomUUID();
        addAttribute(Attributes.MOVEMENT_SPEED, 0.1);
        addAttribute(Attributes.FLYING_SPEED, 0.05);
    }

    public GameProfile getGameProfile() { return gameProfile; }

    public Abilities getAbilities() { return abilities; }

    /** The server sends the abilities to the client here; the stand-in client reads them directly. */
    public void onUpdateAbilities() {
    }

    /**
     * Fixed at standing height in this stub; in Minecraft the eye height depends on the pose,
     * lower when crouching.
     */
    @Override
    public float getEyeHeight() { return 1.62f; }

    public Component getName() { return Component.literal(gameProfile.getName()); }

    public boolean isCreative() { return abilities.instabuild; }

    /**
     * Always false here, and isCreative reads abilities.instabuild; in Minecraft both come from
     * the player's game mode.
     */
    public boolean isSpectator() { return false; }

    /** Prints the message as chat (the server player also records it). */
    public void displayClientMessage(Component message, boolean actionBar) {
        System.out.println("[chat] " + message.getString());
    }

    @Override
    public void tick() {
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Pre(this));
        super.tick();
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(this));
    }

    @Override
    public CompoundTag saveWithoutId(CompoundTag tag) {
        super.saveWithoutId(tag);
        abilities.addSaveData(tag);
        ListTag attributes = new ListTag();
        attributeInstances().forEach((attribute, instance) -> {
            CompoundTag entry = new CompoundTag();
            entry.putString("id", attribute.getDescriptionId());
            // Entries are keyed by description id and hold raw bits and an operation ordinal, not
            // the registry id, base value and named operation Minecraft saves, so only this stub's
            // load reads them.
            entry.putLong("baseBits", Double.doubleToLongBits(instance.getBaseValue()));
            ListTag modifiers = new ListTag();
            for (AttributeModifier modifier : instance.getPermanentModifiers()) {
                CompoundTag m = new CompoundTag();
                m.putString("id", modifier.id().toString());
                m.putLong("amountBits", Double.doubleToLongBits(modifier.amount()));
                m.putInt("operation", modifier.operation().ordinal());
                modifiers.add(m);
            }
            entry.put("modifiers", modifiers);
            attributes.add(entry);
        });
        tag.put("attributes", attributes);
        return tag;
    }

    @Override
    public void load(CompoundTag tag) {
        super.load(tag);
        abilities.loadSaveData(tag);
        ListTag attributes = tag.getList("attributes", 10);
        for (int i = 0; i < attributes.size(); i++) {
            CompoundTag entry = attributes.getCompound(i);
            attributeInstances().forEach((attribute, instance) -> {
                if (!attribute.getDescriptionId().equals(entry.getString("id"))) {
                    return;
                }
                instance.removeModifiers();
                instance.setBaseValue(Double.longBitsToDouble(entry.getLong("baseBits")));
                ListTag modifiers = entry.getList("modifiers", 10);
                for (int j = 0; j < modifiers.size(); j++) {
                    CompoundTag m = modifiers.getCompound(j);
                    instance.addPermanentModifier(new AttributeModifier(ResourceLocation.parse(m.getString("id")),
                            Double.longBitsToDouble(m.getLong("amountBits")),
                            AttributeModifier.Operation.values()[m.getInt("operation")]));
                }
            });
        }
    }
}
