// Stand-in for Minecraft (not the real thing): only what Magical Chalk calls.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.player.Player;

/** The player on the client, moved by its Input each tick (StandInClient keeps it in step with the server player). */
public class LocalPlayer extends Player {
    public Input input = new Input();

    public LocalPlayer(ClientLevel level, GameProfile profile) {
        super(level, profile);
    }
}
