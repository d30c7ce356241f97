/*
 * Declares the mod's NeoForge data attachment types on a deferred register, which register must
 * attach to the mod event bus. The chalk selection attachment starts from a new
 * ChalkSelectionData, is saved through ChalkSelectionData.CODEC and is copied to the player on
 * death.
 */
package com.norrenor.magicalchalk.chalk;

import java.util.function.Supplier;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/**
 * NeoForge data attachments (serialized, copied on death).
 */
public final class ChalkAttachments {

    public static final DeferredRegister<AttachmentType<?>> ATTACHMENTS =
            DeferredRegister.create(NeoForgeRegistries.ATTACHMENT_TYPES, "magicalchalk");

    public static final Supplier<AttachmentType<ChalkSelectionData>> CHALK_SELECTION = ATTACHMENTS.register(
            "chalk_selection",
            () -> AttachmentType.builder(ChalkSelectionData::new)
                    .serialize(ChalkSelectionData.CODEC)
                    .copyOnDeath()
                    .build()
    );

    private ChalkAttachments() {
    }

    public static void register(IEventBus eventBus) {
        ATTACHMENTS.register(eventBus);
    }
}
