// Stand-in for Minecraft (not the real thing): only what Magical Chalk calls.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import net.minecraft.core.HolderLookup;

/** The play-phase buffer; the stand-in's registries are global, so it only adds registryAccess(). */
public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
    public RegistryFriendlyByteBuf(ByteBuf source) {
        super(source);
    }

    public HolderLookup.Provider registryAccess() {
        return HolderLookup.Provider.standIn();
    }
}
