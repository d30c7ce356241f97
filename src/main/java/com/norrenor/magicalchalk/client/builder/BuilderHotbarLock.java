package com.norrenor.magicalchalk.client.builder;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;

/**
 * While a picker panel is open, world interaction (break/place) is cancelled and hotbar,
 * offhand-swap, attack, use, pick and drop key presses are drained.
 */
@EventBusSubscriber(modid = "magicalchalk", value = Dist.CLIENT)
public final class BuilderHotbarLock {
    private BuilderHotbarLock() {
    }

    /**
     * Runs at the start of each tick while a picker is open, so presses queued since the last tick
     * are drained before the game's key handling reads them. Skipped with no player or when a
     * screen is open, since screens handle their own input.
     */
    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Pre event) {
        if (!BuilderClientState.isMovementFrozen()) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.screen != null) {
            return;
        }
        Options options = mc.options;
        consumeAll(options.keyHotbarSlots);
        consume(options.keySwapOffhand);
        consume(options.keyAttack);
        consume(options.keyUse);
        consume(options.keyPickItem);
        consume(options.keyDrop);
    }

    @SubscribeEvent
    public static void onInteractionKey(InputEvent.InteractionKeyMappingTriggered event) {
        if (!BuilderClientState.isMovementFrozen()) {
            return;
        }
        // Keep the player from breaking/placing blocks and suppress the arm swing.
        event.setCanceled(true);
        event.setSwingHand(false);
    }

    private static void consumeAll(KeyMapping[] mappings) {
        for (KeyMapping mapping : mappings) {
            consume(mapping);
        }
    }

    /**
     * consumeClick() takes one queued press per call. Looping drops every press queued during the
     * tick, not just the first.
     */
    private static void consume(KeyMapping mapping) {
        while (mapping.consumeClick()) {
            // drain queued presses
        }
    }
}
