// Stand-in for Minecraft (not the real thing): only what Magical Chalk calls.
package net.minecraft.world.entity;

import java.util.IdentityHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/** Position, rotation, motion, a few status values, persistent data and data attachments. */
public abstract class Entity {
    private Level level;
    private double x;
    private double y;
    private double z;
    private float yRot;
    private float xRot;
    private Vec3 deltaMovement = Vec3.ZERO;
    protected UUID uuid = UUID.randomUUID();
    public int tickCount;
    public float fallDistance;
    private boolean onGround;
    private int remainingFireTicks;
    private int airSupply = 300;
    private CompoundTag persistentData;
    private final Map<AttachmentType<?>, Object> attachments = new IdentityHashMap<>();

    protected Entity(Level level) {
        this.level = level;
    }

    public Level level() { return level; }
    public void setLevel(Level level) { this.level = level; }

    public UUID getUUID() { return uuid; }

    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public Vec3 position() { return new Vec3(x, y, z); }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void setPos(Vec3 pos) { setPos(pos.x, pos.y, pos.z); }

    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        setYRot(yRot);
        setXRot(xRot);
    }

    public void teleportTo(double x, double y, double z) { setPos(x, y, z); }

    public float getYRot() { return yRot; }
    public float getXRot() { return xRot; }
    public void setYRot(float yRot) { this.yRot = yRot; }
    /**
     * This stub clamps pitch to -90..90 inside setXRot; the game's setXRot stores any finite value
     * as given.
     */
    public void setXRot(float xRot) { this.xRot = Math.max(-90f, Math.min(90f, xRot)); }

    public BlockPos blockPosition() {
        return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    /**
     * Fixed at 0 in this stub, so eye positions equal the feet position; the game uses the
     * entity's eye height for its size and pose, about 1.62 for a standing player.
     */
    public float getEyeHeight() { return 0f; }

    public double getEyeY() { return y + getEyeHeight(); }

    public Vec3 getEyePosition() { return new Vec3(x, getEyeY(), z); }

    /**
     * The partial tick is ignored here; the game blends the previous and current positions by it.
     */
    public Vec3 getEyePosition(float partialTick) { return getEyePosition(); }

    /** The unit look vector from pitch (xRot) and yaw (yRot), in the game's axes (yaw 0 looks south, +Z). */
    public Vec3 getViewVector(float partialTick) {
        // The partial tick is ignored here too; the game blends the previous and current pitch and
        // yaw first.
        return calculateViewVector(xRot, yRot);
    }

    protected static Vec3 calculateViewVector(float xRot, float yRot) {
        double pitch = Math.toRadians(xRot);
        double yaw = Math.toRadians(-yRot);
        double cosYaw = Math.cos(yaw);
        double sinYaw = Math.sin(yaw);
        double cosPitch = Math.cos(pitch);
        double sinPitch = Math.sin(pitch);
        return new Vec3(sinYaw * cosPitch, -sinPitch, cosYaw * cosPitch);
    }

    /** The horizontal direction the entity faces, from its yaw. */
    public Direction getDirection() {
        int quarter = (int) Math.floor(yRot / 90.0 + 0.5) & 3;
        return switch (quarter) {
            case 0 -> Direction.SOUTH;
            case 1 -> Direction.WEST;
            case 2 -> Direction.NORTH;
            default -> Direction.EAST;
        };
    }

    public Vec3 getDeltaMovement() { return deltaMovement; }
    public void setDeltaMovement(Vec3 motion) { this.deltaMovement = motion; }
    public void setDeltaMovement(double x, double y, double z) { this.deltaMovement = new Vec3(x, y, z); }

    public boolean onGround() { return onGround; }

    public void resetFallDistance() { fallDistance = 0f; }

    public boolean isOnFire() { return remainingFireTicks > 0; }
    public void clearFire() { remainingFireTicks = 0; }

    public int getAirSupply() { return airSupply; }
    public void setAirSupply(int air) { this.airSupply = air; }
    public int getMaxAirSupply() { return 300; }

    /** Mod data saved with the entity. */
    public CompoundTag getPersistentData() {
        if (persistentData == null) {
            persistentData = new CompoundTag();
        }
        return persistentData;
    }

    public void tick() {
        tickCount++;
        if (remainingFireTicks > 0) {
            remainingFireTicks--;
        }
    }

    // ---- data attachments ----

    @SuppressWarnings("unchecked")
    public <T> T getData(AttachmentType<T> type) {
        return (T) attachments.computeIfAbsent(type, t -> type.createDefault());
    }

    public <T> T getData(Supplier<AttachmentType<T>> type) { return getData(type.get()); }

    public boolean hasData(AttachmentType<?> type) { return attachments.containsKey(type); }

    public boolean hasData(Supplier<? extends AttachmentType<?>> type) { return hasData(type.get()); }

    @SuppressWarnings("unchecked")
    public <T> T setData(AttachmentType<T> type, T data) { return (T) attachments.put(type, data); }

    public <T> T setData(Supplier<AttachmentType<T>> type, T data) { return setData(type.get(), data); }

    /** Stand-in: attachments that have a codec, encoded under their registry id. */
    public CompoundTag serializeAttachments() {
        CompoundTag tag = new CompoundTag();
        attachments.forEach((type, value) -> {
            Tag encoded = encode(type, value);
            if (encoded != null) {
                tag.put(type.id().toString(), encoded);
            }
        });
        return tag;
    }

    /** Stand-in: reads attachments written by serializeAttachments, through each type's codec. */
    public void deserializeAttachments(CompoundTag tag) {
        for (String key : tag.getAllKeys()) {
            AttachmentType<?> type = NeoForgeRegistries.ATTACHMENT_TYPES.get(ResourceLocation.parse(key));
            if (type != null && type.codec() != null) {
                attachments.put(type, type.codec().decodeTag(tag.get(key)));
            }
        }
    }

    /** Stand-in: copies the attachments marked copyOnDeath from an old entity, through their codecs. */
    public void copyAttachmentsOnDeath(Entity from) {
        from.attachments.forEach((type, value) -> {
            if (type.copyOnDeath()) {
                Tag encoded = encode(type, value);
                if (encoded != null) {
                    attachments.put(type, type.codec().decodeTag(encoded));
                }
            }
        });
    }

    @SuppressWarnings("unchecked")
    private static <T> Tag encode(AttachmentType<T> type, Object value) {
        return type.codec() == null || type.id() == null ? null : type.codec().encodeTag((T) value);
    }

    /** Stand-in: the entity's saved form (position, rotation, status, persistent data, attachments). */
    public CompoundTag saveWithoutId(CompoundTag tag) {
        // Doubles and floats are kept bit-exact in long/int tags.
        tag.putLong("X", Double.doubleToLongBits(x));
        // The game writes Pos and Rotation as lists of doubles and floats and the UUID as an int
        // array under UUID, and also saves Motion and FallDistance, so saves written here do not
        // match its format.
        tag.putLong("Y", Double.doubleToLongBits(y));
        tag.putLong("Z", Double.doubleToLongBits(z));
        tag.putInt("YRot", Float.floatToIntBits(yRot));
        tag.putInt("XRot", Float.floatToIntBits(xRot));
        tag.putInt("Fire", remainingFireTicks);
        tag.putInt("Air", airSupply);
        tag.putBoolean("OnGround", onGround);
        tag.putLong("UUIDMost", uuid.getMostSignificantBits());
        tag.putLong("UUIDLeast", uuid.getLeastSignificantBits());
        if (persistentData != null) {
            tag.put("NeoForgeData", persistentData);
        }
        CompoundTag attached = serializeAttachments();
        if (!attached.isEmpty()) {
            tag.put("neoforge:attachments", attached);
        }
        return tag;
    }

    public void load(CompoundTag tag) {
        setPos(Double.longBitsToDouble(tag.getLong("X")), Double.longBitsToDouble(tag.getLong("Y")),
                Double.longBitsToDouble(tag.getLong("Z")));
        setYRot(Float.intBitsToFloat(tag.getInt("YRot")));
        setXRot(Float.intBitsToFloat(tag.getInt("XRot")));
        remainingFireTicks = tag.getInt("Fire");
        airSupply = tag.getInt("Air");
        onGround = tag.getBoolean("OnGround");
        if (tag.contains("UUIDMost")) {
            uuid = new UUID(tag.getLong("UUIDMost"), tag.getLong("UUIDLeast"));
        }
        if (tag.contains("NeoForgeData")) {
            persistentData = tag.getCompound("NeoForgeData");
        }
        if (tag.contains("neoforge:attachments")) {
            deserializeAttachments(tag.getCompound("neoforge:attachments"));
        }
    }
}
