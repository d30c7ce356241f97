/*
 * Mod entry point. The constructor hooks item, attachment and payload registration onto the mod
 * bus, and puts the server-start handler and two static handler classes on the game bus. On server
 * start, it sets operator permission defaults, then loads structures and logs readiness.
 */
package com.norrenor.magicalchalk;

import com.norrenor.magicalchalk.chalk.ChalkAttachments;
import com.norrenor.magicalchalk.chalk.ChalkPlacementQueue;
import com.norrenor.magicalchalk.chalk.MagicalChalkPreviewSync;
import com.norrenor.magicalchalk.compat.HybridBukkitPermissions;
import com.norrenor.magicalchalk.init.ModItems;
import com.norrenor.magicalchalk.init.ModPayloads;
import com.norrenor.magicalchalk.init.StructureBootstrap;
import com.mojang.logging.LogUtils;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStartingEvent;

import org.slf4j.Logger;

@Mod(MagicalChalk.MODID)
public class MagicalChalk {
    public static final String MODID = "magicalchalk";
    public static final Logger LOGGER = LogUtils.getLogger();

    public MagicalChalk(final IEventBus modEventBus) {
        ModItems.ITEMS.register(modEventBus);
        ChalkAttachments.register(modEventBus);
        modEventBus.addListener(ModPayloads::register);

        NeoForge.EVENT_BUS.addListener(this::onServerStarting);
        // Registering the classes, not instances, means only their static @SubscribeEvent methods
        // receive game events.
        NeoForge.EVENT_BUS.register(ChalkPlacementQueue.class);
        NeoForge.EVENT_BUS.register(MagicalChalkPreviewSync.class);
    }

    /**
     * This fires on every server start, including each integrated single-player world, so
     * structures are reloaded per world.
     */
    private void onServerStarting(final ServerStartingEvent event) {
        HybridBukkitPermissions.registerDefaultsForOperators();
        StructureBootstrap.loadAll(event.getServer());
        LOGGER.info("MagicalChalk ready - /chalk magic create, flat JSON, public API");
    }
}
