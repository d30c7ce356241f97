// Stand-in for Minecraft (not the real thing): only what Magical Chalk calls.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.vertex.PoseStack;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;
import javax.imageio.ImageIO;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.Input;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.MovementInputUpdateEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Stand-in only: the client half of the integrated game, driven by the launcher's console.
 * Keys, mouse and wheel go where the game sends them (the open screen, else the input events and
 * key mappings); a tick runs the key mappings' actions; render and screenshot draw one frame.
 */
public final class StandInClient {
    /**
     * What an attack/use/pick click that no one cancelled does to the world ("attack", "use" or
     * "pick"); the launcher may set it to run its own action. By default it is only printed.
     */
    public static Consumer<String> worldAction = action -> System.out.println("[client] " + action + " reaches the world");

    private static ServerPlayer serverPlayer;
    private static Vec3 lastServerPos;
    private static float lastServerYRot;
    private static float lastServerXRot;
    private static List<String> frame;
    private static Vec3 frameCamera = Vec3.ZERO;

    private StandInClient() {
    }

    /** The player joins: a LocalPlayer mirroring the server player in a client level over the same blocks. */
    public static void start(ServerPlayer player) {
        Minecraft mc = Minecraft.getInstance();
        serverPlayer = player;
        if (mc.screen != null) {
            mc.setScreen(null);
        }
        KeyMapping.releaseAll();
        mc.level = new ClientLevel(player.level());
        mc.player = new LocalPlayer(mc.level, player.getGameProfile());
        mc.hitResult = null;
        lastServerPos = null;
        syncFromServer();
        pick();
    }

    /** The player left: no client world until the next start. */
    public static void stop() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.screen != null) {
            mc.setScreen(null);
        }
        mc.player = null;
        mc.level = null;
        mc.hitResult = null;
        serverPlayer = null;
    }

    public static void tick() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) {
            return;
        }
        syncFromServer();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        if (mc.player == null) {
            return;
        }
        if (mc.screen != null) {
            mc.screen.tick();
        }
        pick();
        if (mc.screen == null) {
            handleKeybinds(mc);
        }
        move(mc);
        pick();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        syncToServer();
        drawFrame();
    }

    // ---- keyboard ----

    /** mode null: press and release; "hold": press and keep down; "release": let go. */
    public static void key(String letter, String mode) {
        int code = keyCode(letter);
        if (code < 0) {
            System.out.println("[client] unknown key: " + letter);
            return;
        }
        if (mode == null || mode.equals("hold")) {
            press(code, printable(letter));
        }
        if (mode == null || mode.equals("release")) {
            release(code);
        }
        if (mode != null && !mode.equals("hold") && !mode.equals("release")) {
            System.out.println("[client] unknown key mode: " + mode + " (hold|release)");
        }
    }

    /**
     * Types text: each character is a key press (and a typed character for a screen). Tokens
     * {backspace}, {enter}, {escape} (or {esc}), {tab} press those keys.
     */
    public static void type(String text) {
        int i = 0;
        while (i < text.length()) {
            char c = text.charAt(i);
            if (c == '{') {
                int end = text.indexOf('}', i);
                if (end > i) {
                    int code = keyCode(text.substring(i + 1, end));
                    if (code >= 0) {
                        press(code, (char) 0);
                        release(code);
                        i = end + 1;
                        continue;
                    }
                }
            }
            int code = switch (c) {
                case '\b' -> InputConstants.KEY_BACKSPACE;
                case '\n', '\r' -> InputConstants.KEY_RETURN;
                case 27 -> InputConstants.KEY_ESCAPE;
                default -> keyCode(Character.toString(c));
            };
            press(code < 0 ? 0 : code, c >= ' ' ? c : (char) 0);
            if (code >= 0) {
                release(code);
            }
            i++;
        }
    }

    private static void press(int code, char typed) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.screen != null) {
            if (code > 0) {
                mc.screen.keyPressed(code, 0, 0);
            }
            // The same key also arrives as a typed character, as from a real keyboard.
            if (typed != 0 && mc.screen != null) {
                mc.screen.charTyped(typed, 0);
            }
        } else if (code > 0) {
            InputConstants.Key key = InputConstants.Type.KEYSYM.getOrCreate(code);
            KeyMapping.set(key, true);
            KeyMapping.click(key);
        }
        if (code > 0) {
            NeoForge.EVENT_BUS.post(new InputEvent.Key(code, 0, InputConstants.PRESS, 0));
        }
    }

    private static void release(int code) {
        KeyMapping.set(InputConstants.Type.KEYSYM.getOrCreate(code), false);
        NeoForge.EVENT_BUS.post(new InputEvent.Key(code, 0, InputConstants.RELEASE, 0));
    }

    private static char printable(String letter) {
        return letter.length() == 1 && letter.charAt(0) >= ' ' ? letter.charAt(0) : (char) 0;
    }

    /** GLFW key code for a letter, digit, a few punctuation marks or a key name; -1 when unknown. */
    static int keyCode(String name) {
        if (name == null || name.isEmpty()) {
            return -1;
        }
        if (name.length() == 1) {
            char c = Character.toUpperCase(name.charAt(0));
            if (c >= 'A' && c <= 'Z') {
                return InputConstants.KEY_A + (c - 'A');
            }
            if (c >= '0' && c <= '9') {
                return InputConstants.KEY_0 + (c - '0');
            }
            return switch (c) {
                case ' ' -> InputConstants.KEY_SPACE;
                case '-', '_' -> InputConstants.KEY_MINUS;
                case '.' -> InputConstants.KEY_PERIOD;
                default -> -1;
            };
        }
        return switch (name.toLowerCase(Locale.ROOT)) {
            case "space" -> InputConstants.KEY_SPACE;
            case "escape", "esc" -> InputConstants.KEY_ESCAPE;
            case "enter", "return" -> InputConstants.KEY_RETURN;
            case "backspace" -> InputConstants.KEY_BACKSPACE;
            case "tab" -> InputConstants.KEY_TAB;
            case "shift", "lshift" -> InputConstants.KEY_LSHIFT;
            case "delete" -> InputConstants.KEY_DELETE;
            case "left" -> InputConstants.KEY_LEFT;
            case "right" -> InputConstants.KEY_RIGHT;
            default -> -1;
        };
    }

    // ---- mouse ----

    /** A click (press and release) at GUI coordinates; null x/y keeps the cursor where it is. */
    public static void mouse(String button, Double x, Double y) {
        int b = switch (button == null ? "left" : button.toLowerCase(Locale.ROOT)) {
            case "left" -> InputConstants.MOUSE_BUTTON_LEFT;
            case "right" -> InputConstants.MOUSE_BUTTON_RIGHT;
            case "middle" -> InputConstants.MOUSE_BUTTON_MIDDLE;
            default -> -1;
        };
        if (b < 0) {
            System.out.println("[client] unknown mouse button: " + button + " (left|right|middle)");
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        double[] gui = moveCursor(x, y);
        for (int action : new int[] {InputConstants.PRESS, InputConstants.RELEASE}) {
            boolean down = action == InputConstants.PRESS;
            if (mc.screen != null) {
                if (down) {
                    mc.screen.mouseClicked(gui[0], gui[1], b);
                } else if (mc.screen != null) {
                    mc.screen.mouseReleased(gui[0], gui[1], b);
                }
                mc.mouseHandler.setButton(b, false);
                continue;
            }
            InputEvent.MouseButton.Pre pre = NeoForge.EVENT_BUS.post(new InputEvent.MouseButton.Pre(b, action, 0));
            if (((ICancellableEvent) pre).isCanceled()) {
                continue;
            }
            mc.mouseHandler.setButton(b, down);
            InputConstants.Key key = InputConstants.Type.MOUSE.getOrCreate(b);
            KeyMapping.set(key, down);
            if (down) {
                KeyMapping.click(key);
            }
            NeoForge.EVENT_BUS.post(new InputEvent.MouseButton.Post(b, action, 0));
        }
    }

    /** The wheel at GUI coordinates: to the open screen, else MouseScrollingEvent, else the hotbar. */
    public static void scroll(double dy, Double x, Double y) {
        Minecraft mc = Minecraft.getInstance();
        double[] gui = moveCursor(x, y);
        if (mc.screen != null) {
            mc.screen.mouseScrolled(gui[0], gui[1], 0, dy);
            return;
        }
        InputEvent.MouseScrollingEvent event = NeoForge.EVENT_BUS.post(new InputEvent.MouseScrollingEvent(
                0, dy, mc.mouseHandler.xpos(), mc.mouseHandler.ypos(), mc.mouseHandler.isLeftPressed(),
                mc.mouseHandler.isMiddlePressed(), mc.mouseHandler.isRightPressed()));
        if (((ICancellableEvent) event).isCanceled()) {
            return;
        }
        worldAction.accept("scroll " + fmt(dy));
    }

    private static double[] moveCursor(Double x, Double y) {
        Minecraft mc = Minecraft.getInstance();
        double sx = (double) mc.getWindow().getScreenWidth() / mc.getWindow().getGuiScaledWidth();
        double sy = (double) mc.getWindow().getScreenHeight() / mc.getWindow().getGuiScaledHeight();
        if (x != null && y != null) {
            mc.mouseHandler.setPosition(x * sx, y * sy);
        }
        return new double[] {mc.mouseHandler.xpos() / sx, mc.mouseHandler.ypos() / sy};
    }

    // ---- tick parts ----

    /** Clicks on the interaction keys become InteractionKeyMappingTriggered, and act unless cancelled. */
    private static void handleKeybinds(Minecraft mc) {
        Options o = mc.options;
        interact(o.keyAttack, 0, "attack");
        interact(o.keyUse, 1, "use");
        interact(o.keyPickItem, 2, "pick");
        for (int i = 0; i < o.keyHotbarSlots.length; i++) {
            while (o.keyHotbarSlots[i].consumeClick()) {
                worldAction.accept("hotbar " + (i + 1));
            }
        }
        while (o.keySwapOffhand.consumeClick()) {
            worldAction.accept("swap_offhand");
        }
        while (o.keyDrop.consumeClick()) {
            worldAction.accept("drop");
        }
    }

    private static void interact(KeyMapping mapping, int button, String action) {
        while (mapping.consumeClick()) {
            InputEvent.InteractionKeyMappingTriggered event = NeoForge.EVENT_BUS.post(
                    new InputEvent.InteractionKeyMappingTriggered(button, mapping, InteractionHand.MAIN_HAND));
            if (!((ICancellableEvent) event).isCanceled()) {
                worldAction.accept(action);
            }
        }
    }

    /** Movement keys into the player's Input, MovementInputUpdateEvent, then a walk step along the view. */
    private static void move(Minecraft mc) {
        LocalPlayer player = mc.player;
        Options o = mc.options;
        Input input = player.input;
        boolean keys = mc.screen == null;
        input.up = keys && o.keyUp.isDown();
        input.down = keys && o.keyDown.isDown();
        input.left = keys && o.keyLeft.isDown();
        input.right = keys && o.keyRight.isDown();
        input.jumping = keys && o.keyJump.isDown();
        input.shiftKeyDown = keys && o.keyShift.isDown();
        input.tick(input.shiftKeyDown, 0.3F);
        NeoForge.EVENT_BUS.post(new MovementInputUpdateEvent(player, input));
        double speed = 0.2;
        double yaw = Math.toRadians(player.getYRot());
        double fwd = input.forwardImpulse * speed;
        double side = input.leftImpulse * speed;
        double dx = -Math.sin(yaw) * fwd + Math.cos(yaw) * side;
        double dz = Math.cos(yaw) * fwd + Math.sin(yaw) * side;
        double dy = player.getAbilities().flying ? ((input.jumping ? 0.3 : 0) - (input.shiftKeyDown ? 0.3 : 0)) : 0;
        if (dx != 0 || dy != 0 || dz != 0) {
            player.setPos(player.getX() + dx, player.getY() + dy, player.getZ() + dz);
        }
    }

    /** The crosshair target: a block ray from the eyes, as far as the player can reach. */
    private static void pick() {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        if (player == null || mc.level == null) {
            mc.hitResult = null;
            return;
        }
        double reach = player.getAbilities().instabuild ? 5.0 : 4.5;
        Vec3 eye = player.getEyePosition(1.0F);
        Vec3 end = eye.add(player.getViewVector(1.0F).scale(reach));
        mc.hitResult = mc.level.clip(new ClipContext(eye, end, ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, player));
    }

    /** A server-side move (teleport) wins; otherwise the client keeps its own position. Hands always follow the server. */
    private static void syncFromServer() {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        if (player == null || serverPlayer == null) {
            return;
        }
        Vec3 pos = serverPlayer.position();
        if (lastServerPos == null || !pos.equals(lastServerPos)) {
            player.setPos(pos.x, pos.y, pos.z);
        }
        if (lastServerPos == null || serverPlayer.getYRot() != lastServerYRot || serverPlayer.getXRot() != lastServerXRot) {
            player.setYRot(serverPlayer.getYRot());
            player.setXRot(serverPlayer.getXRot());
        }
        lastServerPos = pos;
        lastServerYRot = serverPlayer.getYRot();
        lastServerXRot = serverPlayer.getXRot();
        player.setItemInHand(InteractionHand.MAIN_HAND, serverPlayer.getItemInHand(InteractionHand.MAIN_HAND));
        player.setItemInHand(InteractionHand.OFF_HAND, serverPlayer.getItemInHand(InteractionHand.OFF_HAND));
        player.getAbilities().flying = serverPlayer.getAbilities().flying;
        player.getAbilities().mayfly = serverPlayer.getAbilities().mayfly;
        player.getAbilities().instabuild = serverPlayer.getAbilities().instabuild;
    }

    /** The client's movement and view go to the server, as the movement packets do. */
    private static void syncToServer() {
        LocalPlayer player = Minecraft.getInstance().player;
        if (player == null || serverPlayer == null) {
            return;
        }
        if (!player.position().equals(serverPlayer.position())) {
            serverPlayer.setPos(player.getX(), player.getY(), player.getZ());
        }
        serverPlayer.setYRot(player.getYRot());
        serverPlayer.setXRot(player.getXRot());
        lastServerPos = serverPlayer.position();
        lastServerYRot = serverPlayer.getYRot();
        lastServerXRot = serverPlayer.getXRot();
    }

    // ---- drawing ----

    /** Draws the HUD (RenderGuiEvent) and the open screen onto an image of the window and saves it as PNG. */
    public static void screenshot(Path png) {
        BufferedImage image = drawFrame();
        try {
            Path parent = png.toAbsolutePath().getParent();
            if (parent != null) {
                Files.createDirectories(parent);
            }
            ImageIO.write(image, "png", png.toFile());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        System.out.println("[client] screenshot " + png);
    }

    /** One GUI frame, as the game draws between ticks: the HUD and the open screen. */
    private static BufferedImage drawFrame() {
        Minecraft mc = Minecraft.getInstance();
        int w = mc.getWindow().getScreenWidth();
        int h = mc.getWindow().getScreenHeight();
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        GuiGraphics g = new GuiGraphics(mc, image);
        int gw = g.guiWidth();
        int gh = g.guiHeight();
        // The world behind: sky over the floor, split at the horizon.
        g.fill(0, 0, gw, gh / 2, 0xFF7BA4DB);
        g.fill(0, gh / 2, gw, gh, 0xFF5B7F3A);
        if (mc.player != null) {
            RenderGuiEvent.Pre pre = NeoForge.EVENT_BUS.post(new RenderGuiEvent.Pre(g, 1.0F));
            if (!((ICancellableEvent) pre).isCanceled()) {
                if (mc.screen == null) {
                    g.fill(gw / 2 - 4, gh / 2, gw / 2 + 5, gh / 2 + 1, 0xFFFFFFFF);
                    g.fill(gw / 2, gh / 2 - 4, gw / 2 + 1, gh / 2 + 5, 0xFFFFFFFF);
                }
                NeoForge.EVENT_BUS.post(new RenderGuiEvent.Post(g, 1.0F));
            }
        }
        if (mc.screen != null) {
            double[] gui = moveCursor(null, null);
            mc.screen.render(g, (int) gui[0], (int) gui[1], 1.0F);
        }
        g.flush();
        return image;
    }

    /**
     * One world frame: RenderLevelStageEvent for the stages of a frame (the camera at the player's
     * eyes); prints and returns what was drawn, in world coordinates.
     */
    public static List<String> render() {
        Minecraft mc = Minecraft.getInstance();
        List<String> out = new ArrayList<>();
        if (mc.player == null || mc.level == null) {
            System.out.println("[render] no world");
            return out;
        }
        frame = out;
        Vec3 eye = mc.player.getEyePosition(1.0F);
        frameCamera = eye;
        Camera camera = new Camera(eye, mc.player.getYRot(), mc.player.getXRot());
        try {
            for (RenderLevelStageEvent.Stage stage : new RenderLevelStageEvent.Stage[] {
                    RenderLevelStageEvent.Stage.AFTER_SKY, RenderLevelStageEvent.Stage.AFTER_SOLID_BLOCKS,
                    RenderLevelStageEvent.Stage.AFTER_ENTITIES, RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS,
                    RenderLevelStageEvent.Stage.AFTER_PARTICLES, RenderLevelStageEvent.Stage.AFTER_LEVEL}) {
                NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(stage, new PoseStack(), camera, 1.0F));
                // Whatever is still buffered is drawn by the game at the end of the frame.
                mc.renderBuffers().bufferSource().endBatch();
            }
        } finally {
            frame = null;
            frameCamera = Vec3.ZERO;
        }
        if (out.isEmpty()) {
            System.out.println("[render] nothing drawn");
        }
        for (String line : out) {
            System.out.println("[render] " + line);
        }
        return out;
    }

    /** Stand-in only: a block model drawn at a camera-relative position. */
    public static void recordBlock(double x, double y, double z, BlockState state) {
        if (frame != null) {
            frame.add("block " + fmt(x + frameCamera.x) + " " + fmt(y + frameCamera.y) + " " + fmt(z + frameCamera.z)
                    + " " + state);
        }
    }

    /** Stand-in only: a shape (line box, filled box, line) between two camera-relative corners. */
    public static void recordShape(String kind, RenderType type, double x1, double y1, double z1,
            double x2, double y2, double z2, float r, float g, float b, float a) {
        if (frame != null) {
            frame.add(kind + " " + fmt(x1 + frameCamera.x) + " " + fmt(y1 + frameCamera.y) + " " + fmt(z1 + frameCamera.z)
                    + " to " + fmt(x2 + frameCamera.x) + " " + fmt(y2 + frameCamera.y) + " " + fmt(z2 + frameCamera.z)
                    + String.format(Locale.ROOT, " color %.2f %.2f %.2f %.2f", r, g, b, a));
        }
    }

    /** Whole numbers without decimals, others to three places. */
    static String fmt(double v) {
        double rounded = Math.rint(v);
        if (Math.abs(v - rounded) < 1e-4) {
            return Long.toString((long) rounded);
        }
        String s = String.format(Locale.ROOT, "%.3f", v);
        return s.replaceAll("0+$", "");
    }

    /** The held item: id and count, its name, and its tooltip lines. */
    public static List<String> hand() {
        syncFromServer();
        List<String> out = new ArrayList<>();
        LocalPlayer player = Minecraft.getInstance().player;
        if (player == null) {
            out.add("hand: no player");
        } else {
            ItemStack stack = player.getMainHandItem();
            if (stack.isEmpty()) {
                out.add("hand: empty");
            } else {
                out.add("hand: " + BuiltInRegistries.ITEM.getKey(stack.getItem()) + " x" + stack.getCount());
                out.add("name: " + stack.getHoverName().getString());
                List<Component> tooltip = new ArrayList<>();
                stack.getItem().appendHoverText(stack, Item.TooltipContext.EMPTY, tooltip, TooltipFlag.NORMAL);
                for (Component line : tooltip) {
                    out.add("tooltip: " + line.getString());
                }
            }
        }
        for (String line : out) {
            System.out.println("[client] " + line);
        }
        return out;
    }
}
