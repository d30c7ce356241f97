// Stand-in for Minecraft (not the real thing): only what Magical Chalk calls.
package net.minecraft.world.entity.player;

import net.minecraft.nbt.CompoundTag;

public class Abilities {
    public boolean invulnerable;
    public boolean flying;
    public boolean mayfly;
    public boolean instabuild;
    public boolean mayBuild = true;
    private float flyingSpeed = 0.05f;
    private float walkingSpeed = 0.1f;

    public void addSaveData(CompoundTag tag) {
        CompoundTag abilities = new CompoundTag();
        abilities.putBoolean("invulnerable", invulnerable);
        abilities.putBoolean("flying", flying);
        abilities.putBoolean("mayfly", mayfly);
        abilities.putBoolean("instabuild", instabuild);
        abilities.putBoolean("mayBuild", mayBuild);
        abilities.putInt("flySpeedBits", Float.floatToIntBits(flyingSpeed));
        abilities.putInt("walkSpeedBits", Float.floatToIntBits(walkingSpeed));
        tag.put("abilities", abilities);
    }

    public void loadSaveData(CompoundTag tag) {
        if (!tag.contains("abilities")) {
            return;
        }
        CompoundTag abilities = tag.getCompound("abilities");
        invulnerable = abilities.getBoolean("invulnerable");
        flying = abilities.getBoolean("flying");
        mayfly = abilities.getBoolean("mayfly");
        instabuild = abilities.getBoolean("instabuild");
        // Read with no presence check: a missing mayBuild gives false and missing speed bits give
        // speed 0.0, where Minecraft keeps the defaults; the speeds are also saved as raw bits,
        // not as Minecraft's flySpeed and walkSpeed floats.
        mayBuild = abilities.getBoolean("mayBuild");
        flyingSpeed = Float.intBitsToFloat(abilities.getInt("flySpeedBits"));
        walkingSpeed = Float.intBitsToFloat(abilities.getInt("walkSpeedBits"));
    }
}
