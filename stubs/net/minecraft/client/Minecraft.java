// Stand-in for Minecraft (not the real thing): only what Magical Chalk calls.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.world.phys.HitResult;

/** The client: one instance, filled in by StandInClient.start when the player joins. */
public class Minecraft {
    private static Minecraft instance;

    public LocalPlayer player;
    public ClientLevel level;
    public final Options options;
    public Screen screen;
    public final Font font;
    public HitResult hitResult;
    public final MouseHandler mouseHandler;
    private final Window window;
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final BlockRenderDispatcher blockRenderer = new BlockRenderDispatcher();

    private Minecraft() {
        this.options = new Options();
        this.font = new Font();
        this.mouseHandler = new MouseHandler();
        // 1920x1080 at GUI scale 2: a 960x540 GUI.
        this.window = new Window(1920, 1080, 2);
        mouseHandler.setPosition(window.getScreenWidth() / 2.0, window.getScreenHeight() / 2.0);
    }

    public static synchronized Minecraft getInstance() {
        if (instance == null) {
            instance = new Minecraft();
        }
        return instance;
    }

    public Window getWindow() {
        return window;
    }

    public RenderBuffers renderBuffers() {
        return renderBuffers;
    }

    public BlockRenderDispatcher getBlockRenderer() {
        return blockRenderer;
    }

    /** Closes the open screen (removed()) and opens the new one at the GUI size (init). */
    public void setScreen(Screen newScreen) {
        Screen old = this.screen;
        if (old != null && old != newScreen) {
            old.removed();
        }
        this.screen = newScreen;
        if (newScreen != null) {
            mouseHandler.releaseMouse();
            KeyMapping.releaseAll();
            newScreen.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
        } else {
            mouseHandler.grabMouse();
        }
    }

}
