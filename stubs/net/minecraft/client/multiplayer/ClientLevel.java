// Stand-in for Minecraft (not the real thing): only what Magical Chalk calls.
package net.minecraft.client.multiplayer;

import net.minecraft.world.level.Level;

/** The client's view of the world: the same blocks as the server level it mirrors. */
public class ClientLevel extends Level {
    public ClientLevel(Level serverLevel) {
        super(serverLevel.blockStorage(), true);
    }
}
