/*
 * Wires up the client side of builder mode. During mod setup it registers nine key bindings and
 * two server-to-client payloads, and from then on it routes client ticks, HUD rendering, key
 * presses, mouse clicks and scrolling through BuilderClientState and the three builder overlays.
 * The server owns the active flag, tool and block and pushes them down through
 * BuilderModeSyncPayload; toggling the mode, undo and redo are sent back to the server as payloads
 * rather than changed locally. None of the input handlers act while a screen is open, while there
 * is no player, or (except the builder toggle key) while builder mode is inactive.
 */
package com.norrenor.magicalchalk.client;

import com.norrenor.magicalchalk.builder.BuilderHubActionPayload;
import com.norrenor.magicalchalk.builder.BuilderHubOpenPayload;
import com.norrenor.magicalchalk.builder.BuilderModeSyncPayload;
import com.norrenor.magicalchalk.builder.BuilderTogglePayload;
import com.norrenor.magicalchalk.chalk.ChalkImportUiBridge;
import com.norrenor.magicalchalk.client.builder.BuilderBlockPickerOverlay;
import com.norrenor.magicalchalk.client.builder.BuilderClientState;
import com.norrenor.magicalchalk.client.builder.BuilderInputHandler;
import com.norrenor.magicalchalk.client.builder.BuilderStudioOverlay;
import com.norrenor.magicalchalk.client.builder.BuilderToolPickerOverlay;
import com.norrenor.magicalchalk.client.importing.ChalkImportScreen;
import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Handles client-side setup and input for the Magical Chalk feature.
 */
@Mod(value = "magicalchalk", dist = Dist.CLIENT)
public class MagicalChalkClient {
    /**
     * All nine bindings share the same category key and are registered in registerKeys; each
     * starts on a single keyboard key, here B.
     */
    public static final KeyMapping BUILDER_KEY = new KeyMapping(
            "key.magicalchalk.builder",
            InputConstants.Type.KEYSYM,
            InputConstants.KEY_B,
            "key.categories.magicalchalk");

    public static final KeyMapping TOOL_PICKER_KEY = new KeyMapping(
            "key.magicalchalk.tool_picker",
            InputConstants.Type.KEYSYM,
            InputConstants.KEY_R,
            "key.categories.magicalchalk");

    public static final KeyMapping ACTIVATE_TOOL_KEY = new KeyMapping(
            "key.magicalchalk.activate_tool",
            InputConstants.Type.KEYSYM,
            InputConstants.KEY_G,
            "key.categories.magicalchalk");

    public static final KeyMapping BLOCK_PICKER_KEY = new KeyMapping(
            "key.magicalchalk.block_picker",
            InputConstants.Type.KEYSYM,
            InputConstants.KEY_N,
            "key.categories.magicalchalk");

    public static final KeyMapping MENU_TOGGLE_KEY = new KeyMapping(
            "key.magicalchalk.menu_toggle",
            InputConstants.Type.KEYSYM,
            InputConstants.KEY_H,
            "key.categories.magicalchalk");

    public static final KeyMapping LAYER_UP_KEY = new KeyMapping(
            "key.magicalchalk.layer_up",
            InputConstants.Type.KEYSYM,
            InputConstants.KEY_V,
            "key.categories.magicalchalk");

    public static final KeyMapping LAYER_DOWN_KEY = new KeyMapping(
            "key.magicalchalk.layer_down",
            InputConstants.Type.KEYSYM,
            InputConstants.KEY_U,
            "key.categories.magicalchalk");

    public static final KeyMapping UNDO_KEY = new KeyMapping(
            "key.magicalchalk.undo",
            InputConstants.Type.KEYSYM,
            InputConstants.KEY_Z,
            "key.categories.magicalchalk");

    public static final KeyMapping REDO_KEY = new KeyMapping(
            "key.magicalchalk.redo",
            InputConstants.Type.KEYSYM,
            InputConstants.KEY_Y,
            "key.categories.magicalchalk");

    /**
     * Passes ChalkImportScreen::open to ChalkImportUiBridge and adds both registration listeners
     * to the mod bus. The bus fires those registration events later during setup, so the listeners
     * have to be added here in the constructor.
     */
    public MagicalChalkClient(IEventBus modEventBus) {
        ChalkImportUiBridge.bind(ChalkImportScreen::open);
        modEventBus.addListener(MagicalChalkClient::registerKeys);
        modEventBus.addListener(MagicalChalkClient::registerClientPayloads);

    }

    private static void registerKeys(RegisterKeyMappingsEvent event) {
        event.register(BUILDER_KEY);
        event.register(TOOL_PICKER_KEY);
        event.register(ACTIVATE_TOOL_KEY);
        event.register(BLOCK_PICKER_KEY);
        event.register(MENU_TOGGLE_KEY);
        event.register(LAYER_UP_KEY);
        event.register(LAYER_DOWN_KEY);
        event.register(UNDO_KEY);
        event.register(REDO_KEY);
    }

    private static void registerClientPayloads(RegisterPayloadHandlersEvent event) {
        // The version string is what the client and server sides of the "magicalchalk" namespace
        // must agree on for these payloads.
        PayloadRegistrar registrar = event.registrar("magicalchalk").versioned("8");
        // enqueueWork moves the update onto the main client thread, so the state read by the tick,
        // render and input handlers is not written from the network thread.
        registrar.playToClient(
                BuilderModeSyncPayload.TYPE,
                BuilderModeSyncPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> {
                    BuilderClientState.applySync(payload.active(), payload.toolOrdinal(), payload.blockId());
                    // Leaving builder mode closes the studio and both pickers, so no overlay keeps
                    // drawing or swallowing clicks after the HUD stops being rendered for an
                    // inactive builder.
                    if (!payload.active()) {
                        BuilderStudioOverlay.close();
                        BuilderClientState.closeAllPickers();
                    }
                }));
        // The server can open the studio overlay directly; the overlay state itself lives on the
        // client.
        registrar.playToClient(
                BuilderHubOpenPayload.TYPE,
                BuilderHubOpenPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(BuilderStudioOverlay::open));
    }

    @EventBusSubscriber(modid = "magicalchalk", value = Dist.CLIENT)
    public static class ClientEvents {
        @SubscribeEvent
        public static void onClientTick(ClientTickEvent.Post event) {
            Minecraft mc = Minecraft.getInstance();
            if (mc.player == null) {
                return;
            }

            if (mc.screen != null) {
                return;
            }

            // The input handler ticks before the search check, so it keeps running even while the
            // block picker search field has focus.
            BuilderInputHandler.tick();

            // While the search field is focused, queued clicks are drained and the method returns
            // early. Typing "z" into the search would otherwise also queue an undo, and returning
            // before the ACTIVATE_TOOL_KEY check stops a held G from activating the tool.
            if (BuilderClientState.isActive() && BuilderBlockPickerOverlay.isSearchFocused()) {
                consumeBuilderKeysWhileSearching();
                return;
            }

            // This is the only binding polled before the active check, so it works outside builder
            // mode and is how the mode gets entered; the server answers with a sync payload.
            while (BUILDER_KEY.consumeClick()) {
                PacketDistributor.sendToServer(new BuilderTogglePayload());
            }

            if (!BuilderClientState.isActive()) {
                return;
            }

            // Each while loop drains every click queued since the last tick, so pressing V twice
            // within one tick raises the layer by 2.
            while (LAYER_UP_KEY.consumeClick()) {
                BuilderClientState.adjustLayer(1);
            }
            while (LAYER_DOWN_KEY.consumeClick()) {
                BuilderClientState.adjustLayer(-1);
            }

            while (MENU_TOGGLE_KEY.consumeClick()) {
                BuilderStudioOverlay.toggle();
            }

            while (TOOL_PICKER_KEY.consumeClick()) {
                BuilderClientState.toggleToolPicker();
            }
            while (BLOCK_PICKER_KEY.consumeClick()) {
                BuilderClientState.toggleBlockPicker();
            }
            while (UNDO_KEY.consumeClick()) {
                PacketDistributor.sendToServer(new BuilderHubActionPayload("undo", ""));
            }
            while (REDO_KEY.consumeClick()) {
                PacketDistributor.sendToServer(new BuilderHubActionPayload("redo", ""));
            }

            // The activate key is read with isDown instead of consumeClick, so holding it calls
            // activateToolRepeat on every tick.
            if (ACTIVATE_TOOL_KEY.isDown()) {
                BuilderInputHandler.activateToolRepeat(false);
            }
        }

        @SubscribeEvent
        public static void onHud(RenderGuiEvent.Post event) {
            Minecraft mc = Minecraft.getInstance();
            if (mc.player == null) {
                return;
            }

            if (!BuilderClientState.isActive()) {
                return;
            }

            // Overlays are laid out in GUI-scaled coordinates, the same ones the mouse handlers
            // convert the cursor into.
            int sw = mc.getWindow().getGuiScaledWidth();
            int sh = mc.getWindow().getGuiScaledHeight();
            var g = event.getGuiGraphics();

            if (!BuilderStudioOverlay.isVisible()) {
                g.drawString(
                        mc.font,
                        Component.translatable("magicalchalk.builder.hud.shortcuts"),
                        4,
                        4,
                        0xFF66AAFF);
            }

            // Draw order decides stacking: the block picker is drawn last and so lands on top of
            // the tool picker and the studio.
            BuilderStudioOverlay.render(g, sw, sh);
            BuilderToolPickerOverlay.render(g, sw, sh);
            BuilderBlockPickerOverlay.render(g, sw, sh);

            // The status line only shows when the studio and both pickers are closed, so it never
            // overlaps them.
            if (!BuilderStudioOverlay.isVisible()
                    && !BuilderClientState.isToolPickerVisible()
                    && !BuilderClientState.isBlockPickerVisible()) {
                int layer = BuilderClientState.getLayerOffset();
                // A layer of 3 is shown as "+3" and -2 as "-2" through Integer.toString, while 0
                // switches to the key without a layer argument. A block id of "minecraft:stone" is
                // shown as "stone"; ids in other namespaces keep their prefix.
                Component status = layer != 0
                        ? Component.translatable(
                                "magicalchalk.builder.hud.status_layer",
                                BuilderClientState.getTool().labelComponent(),
                                BuilderClientState.getBlockId().replace("minecraft:", ""),
                                layer > 0 ? "+" + layer : Integer.toString(layer))
                        : Component.translatable(
                                "magicalchalk.builder.hud.status",
                                BuilderClientState.getTool().labelComponent(),
                                BuilderClientState.getBlockId().replace("minecraft:", ""));

                // A y of sh - 12 puts the status line on the bottom-left edge of the scaled
                // screen.
                g.drawString(mc.font, status, 4, sh - 12, 0xFFCCCCCC);
            }
        }

        @SubscribeEvent
        public static void onKey(InputEvent.Key event) {
            // Key releases are ignored, while held keys reach the block picker as REPEAT events.
            if (event.getAction() != InputConstants.PRESS && event.getAction() != InputConstants.REPEAT) {
                return;
            }

            Minecraft mc = Minecraft.getInstance();
            if (mc.player == null || mc.screen != null || !BuilderClientState.isActive()) {
                return;
            }

            // Raw key events reach the block picker here, outside the KeyMapping system.
            if (BuilderBlockPickerOverlay.handleKey(event.getKey(), event.getAction())) {
                return;
            }

        }

        /*
         * Drains pending clicks of the builder key bindings so they don't trigger
         * their actions while the block picker search field has focus.
         */
        private static void consumeBuilderKeysWhileSearching() {
            while (BUILDER_KEY.consumeClick()) {
            }
            while (TOOL_PICKER_KEY.consumeClick()) {
            }
            while (BLOCK_PICKER_KEY.consumeClick()) {
            }
            while (MENU_TOGGLE_KEY.consumeClick()) {
            }
            while (LAYER_UP_KEY.consumeClick()) {
            }
            while (LAYER_DOWN_KEY.consumeClick()) {
            }
            while (UNDO_KEY.consumeClick()) {
            }
            while (REDO_KEY.consumeClick()) {
            }
        }

        @SubscribeEvent
        public static void onMouseButton(InputEvent.MouseButton.Pre event) {
            // Only presses are handled; releases always pass through to vanilla.
            if (event.getAction() != InputConstants.PRESS) {
                return;
            }

            Minecraft mc = Minecraft.getInstance();
            if (mc.player == null || mc.screen != null || !BuilderClientState.isActive()) {
                return;
            }

            int sw = mc.getWindow().getGuiScaledWidth();
            int sh = mc.getWindow().getGuiScaledHeight();
            // The raw cursor position is in window pixels and is scaled to GUI units. For example,
            // with a window 1920 wide, a GUI width of 960 and a cursor at x 800, mx becomes 800 *
            // 960 / 1920 = 400.
            double mx = mc.mouseHandler.xpos() * sw / mc.getWindow().getScreenWidth();
            double my = mc.mouseHandler.ypos() * sh / mc.getWindow().getScreenHeight();

            // Each consumer that claims the click cancels the event, which keeps vanilla from also
            // attacking or using an item. The pickers get the first chance, then the studio, then
            // the general UI-blocking check.
            if (BuilderBlockPickerOverlay.handleClick(mx, my, sw, sh)) {
                event.setCanceled(true);
                return;
            }
            if (BuilderToolPickerOverlay.handleClick(mx, my, sw, sh)) {
                event.setCanceled(true);
                return;
            }

            if (BuilderStudioOverlay.isVisible()) {
                if (BuilderStudioOverlay.handleMouseClick(mx, my, event.getButton())) {
                    event.setCanceled(true);
                    return;
                }
            }

            if (BuilderInputHandler.isUiBlocking(mx, my, sw, sh)) {
                event.setCanceled(true);
                return;
            }

            // With movement frozen, every press is swallowed even when no overlay claimed it, and
            // the tool is not activated.
            if (BuilderClientState.isMovementFrozen()) {
                event.setCanceled(true);
                return;
            }

            // The left button activates the tool with false and the right button with true; any
            // other button is left uncancelled and reaches vanilla.
            if (event.getButton() == InputConstants.MOUSE_BUTTON_LEFT) {
                BuilderInputHandler.activateTool(false);
                event.setCanceled(true);
            } else if (event.getButton() == InputConstants.MOUSE_BUTTON_RIGHT) {
                BuilderInputHandler.activateTool(true);
                event.setCanceled(true);
            }
        }

        @SubscribeEvent
        public static void onMouseScroll(InputEvent.MouseScrollingEvent event) {
            Minecraft mc = Minecraft.getInstance();
            if (mc.player == null || mc.screen != null || !BuilderClientState.isActive()) {
                return;
            }

            // The same window-to-GUI scaling as in onMouseButton; the overlays hit-test against
            // these scaled coordinates.
            int sw = mc.getWindow().getGuiScaledWidth();
            int sh = mc.getWindow().getGuiScaledHeight();
            double mx = mc.mouseHandler.xpos() * sw / mc.getWindow().getScreenWidth();
            double my = mc.mouseHandler.ypos() * sh / mc.getWindow().getScreenHeight();

            // For scrolling, the tool picker is asked before the block picker, the reverse of the
            // click order.
            if (BuilderToolPickerOverlay.handleScroll(mx, my, event.getScrollDeltaY(), sw, sh)) {
                event.setCanceled(true);
                return;
            }
            if (BuilderBlockPickerOverlay.handleScroll(mx, my, event.getScrollDeltaY(), sw, sh)) {
                event.setCanceled(true);
                return;
            }

            if (BuilderStudioOverlay.isVisible() && BuilderStudioOverlay.handleMouseScroll(mx, my, event.getScrollDeltaY())) {
                event.setCanceled(true);
                return;
            }

            // With movement frozen, an unclaimed scroll is still cancelled, so vanilla does not
            // change the hotbar slot.
            if (BuilderClientState.isMovementFrozen()) {
                event.setCanceled(true);
            }
        }

    }
}
