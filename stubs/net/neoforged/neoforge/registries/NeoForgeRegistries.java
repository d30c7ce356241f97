// Stand-in for NeoForge (not the real thing): only what Magical Chalk calls.
package net.neoforged.neoforge.registries;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.neoforged.neoforge.attachment.AttachmentType;

public final class NeoForgeRegistries {
    /** Registering a type tells it its id (attachments are saved under it). */
    public static final Registry<AttachmentType<?>> ATTACHMENT_TYPES =
            new MappedRegistry<>("neoforge:attachment_types", (type, id) -> type.setId(id));

    private NeoForgeRegistries() {
    }
}
