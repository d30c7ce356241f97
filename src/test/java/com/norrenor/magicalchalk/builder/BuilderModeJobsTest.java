/*
 * Drives builder mode end to end through one launched game that all tests share: chat commands,
 * key presses, hub action packets and a relog. Each test checks both sides: the server player's
 * game mode, flight and speed modifier, and the client's builder state and studio overlay. Because
 * the game and its player outlive each test, every test starts by leaving builder mode and
 * clearing the chat log. The HUD is read by posting a render event into a recording graphics
 * object and collecting the text it draws.
 */
package com.norrenor.magicalchalk.builder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norrenor.magicalchalk.client.builder.BuilderClientState;
import com.norrenor.magicalchalk.client.builder.BuilderStudioOverlay;
import java.awt.image.BufferedImage;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.GameType;
import net.neoforged.fml.loading.StandInLauncher;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J18, J19, J25, J27: builder mode on the server, its client sync and the HUD. */
class BuilderModeJobsTest {
    /**
     * Identifies the movement speed attribute modifier that builder mode adds, so its presence can
     * be checked.
     */
    private static final ResourceLocation SPEED = ResourceLocation.fromNamespaceAndPath("magicalchalk", "builder_speed");

    /**
     * Static so that the single launcher started in start() can use it; every test in the class
     * shares that game and its world.
     */
    @TempDir
    static Path dir;
    static StandInLauncher game;

    @BeforeAll
    static void start() {
        game = StandInLauncher.start(dir, true);
    }

    @BeforeEach
    void leaveBuilder() {
        // Both resets are needed because state carries over between tests: an earlier test may
        // leave builder mode on, and the chatLog.contains checks would otherwise match older
        // messages.
        BuilderModeService.disable(game.player());
        game.player().chatLog.clear();
    }

    private static ServerPlayer player() {
        return game.player();
    }

    /**
     * True only while the modifier is attached to the player's movement speed attribute; leaving
     * builder mode must remove it.
     */
    private static boolean hasSpeed(ServerPlayer p) {
        return p.getAttribute(Attributes.MOVEMENT_SPEED).getModifier(SPEED) != null;
    }

    /** The texts the HUD draws this frame (RenderGuiEvent.Post), as "x,y text". */
    private static List<String> hud() {
        List<String> texts = new ArrayList<>();
        Minecraft mc = Minecraft.getInstance();
        // The image matches the window's full pixel size, so whatever the HUD draws fits inside
        // it.
        BufferedImage image = new BufferedImage(mc.getWindow().getScreenWidth(), mc.getWindow().getScreenHeight(),
                BufferedImage.TYPE_INT_ARGB);
        // Each drawString call is recorded as "x,y text" and then passed on to the normal drawing,
        // so the HUD still renders while the test reads its lines and positions.
        GuiGraphics g = new GuiGraphics(mc, image) {
            @Override
            public int drawString(Font font, String text, int x, int y, int color, boolean shadow) {
                texts.add(x + "," + y + " " + text);
                return super.drawString(font, text, x, y, color, shadow);
            }
        };
        // Posting the event runs the HUD listeners once, with a partial tick of 1.0F, so the
        // returned list holds one frame's text.
        NeoForge.EVENT_BUS.post(new RenderGuiEvent.Post(g, 1.0F));
        return texts;
    }

    @Test
    void builderAndBuildCommandsTurnBuilderModeOnAndOpenTheStudio() {
        // The player must start in survival so that the switch to creative, and back again, can be
        // seen.
        assertEquals(GameType.SURVIVAL, player().gameMode.getGameModeForPlayer());
        for (String command : new String[] {"/builder", "/build"}) {
            // Turning builder mode off at the start of each pass makes the second alias also start
            // from off.
            BuilderModeService.disable(player());
            game.run(command);
            assertTrue(BuilderModeService.isActive(player()), command);
            assertEquals(GameType.CREATIVE, player().gameMode.getGameModeForPlayer(), command);
            assertTrue(player().getAbilities().mayfly && player().getAbilities().flying, command);
            assertTrue(hasSpeed(player()), command);
            // The client-side state and the studio overlay must follow the server without any
            // tick.
            assertTrue(BuilderClientState.isActive(), command);
            assertTrue(BuilderStudioOverlay.isVisible(), command);
        }
        // Leaving restores survival and drops the modifier.
        BuilderModeService.disable(player());
        assertEquals(GameType.SURVIVAL, player().gameMode.getGameModeForPlayer());
        assertFalse(hasSpeed(player()));
    }

    @Test
    void keyBTogglesBuilderModeAndTheHudShowsShortcutsAndStatus() {
        // Outside builder mode the HUD draws no text at all.
        assertTrue(hud().isEmpty());
        game.run("key b");
        // The key press is checked only after one tick has run.
        game.tick(1);
        assertTrue(BuilderModeService.isActive(player()));
        assertTrue(BuilderClientState.isActive());
        // B opens the studio too; the HUD lines show once it is hidden.
        assertTrue(BuilderStudioOverlay.isVisible());
        game.run("key h");
        game.tick(1);
        // The status line sits 12 scaled pixels above the bottom; for a GUI-scaled height of 240
        // it is drawn at y 228.
        int bottom = Minecraft.getInstance().getWindow().getGuiScaledHeight() - 12;
        assertEquals(List.of("4,4 Builder: R tools | N blocks | H menu | V/U layer | Z/Y undo/redo | B exit",
                "4," + bottom + " Tool: Single | Block: stone"), hud());

        game.run("key v");
        game.tick(1);
        // V raises the layer by one, and the status line gains a "Layer: +1" part.
        assertTrue(hud().contains("4," + bottom + " Tool: Single | Block: stone | Layer: +1"), hud().toString());

        game.run("key b");
        game.tick(1);
        assertFalse(BuilderModeService.isActive(player()));
        assertFalse(BuilderClientState.isActive());
        // Leaving builder mode also resets the layer offset that V raised to 0.
        assertEquals(0, BuilderClientState.getLayerOffset());
        assertTrue(hud().isEmpty());
    }

    @Test
    void hubActionPacketsRunOnTheServer() {
        // open_hub turns builder mode on and opens the studio.
        PacketDistributor.sendToServer(new BuilderHubActionPayload("open_hub", ""));
        // Each action is checked right after it is sent, with no tick between, so the packet takes
        // effect before sendToServer returns.
        assertTrue(BuilderModeService.isActive(player()));
        assertTrue(BuilderStudioOverlay.isVisible());

        PacketDistributor.sendToServer(new BuilderHubActionPayload("chalk", ""));
        // The "chalk" action replaces whatever is in the main hand with the chalk item.
        assertEquals("magicalchalk:chalk", BuiltInRegistries.ITEM.getKey(player().getMainHandItem().getItem()).toString());

        PacketDistributor.sendToServer(new BuilderHubActionPayload("list", ""));
        // This world has no saved structures, so the list action only prints the empty message.
        assertTrue(player().chatLog.contains("No saved structures."), player().chatLog.toString());

        double y = player().getY();
        PacketDistributor.sendToServer(new BuilderHubActionPayload("layer_up", ""));
        // layer_up moves the player up exactly one block, and the chat reports the floored Y; from
        // y -60.0 it prints "Layer Y: -59".
        assertEquals(y + 1, player().getY());
        assertTrue(player().chatLog.contains("Layer Y: " + (int) Math.floor(y + 1)), player().chatLog.toString());

        PacketDistributor.sendToServer(new BuilderHubActionPayload("paste", ""));
        assertTrue(player().chatLog.contains("Clipboard is empty: copy a zone with the Selection tool first."));

        PacketDistributor.sendToServer(new BuilderHubActionPayload("exit", ""));
        assertFalse(BuilderModeService.isActive(player()));
        assertEquals(GameType.SURVIVAL, player().gameMode.getGameModeForPlayer());
        assertFalse(BuilderClientState.isActive());
        // Exiting from the hub also closes the studio on the client, not only the server-side
        // mode.
        assertFalse(BuilderStudioOverlay.isVisible());
    }

    @Test
    void flightIsKeptEachTickAndRelogLeavesBuilderModeCleanly() {
        game.run("/builder");
        // Flight is turned off by hand; after one tick builder mode has turned it back on.
        player().getAbilities().flying = false;
        game.tick(1);
        assertTrue(player().getAbilities().flying);

        game.run("relog");
        game.tick(1);
        // After the relog the player is read again, because the checks must be made on the player
        // that came back.
        ServerPlayer back = player();
        assertFalse(BuilderModeService.isActive(back));
        assertEquals(GameType.SURVIVAL, back.gameMode.getGameModeForPlayer());
        assertFalse(back.getAbilities().flying);
        assertFalse(hasSpeed(back));
        assertFalse(BuilderClientState.isActive());
    }
}
