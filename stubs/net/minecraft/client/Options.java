// Stand-in for Minecraft (not the real thing): only what Magical Chalk calls.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

/** The game's own key mappings (default keys), registered when the options are made. */
public class Options {
    public final KeyMapping keyUp = key("key.forward", InputConstants.Type.KEYSYM, InputConstants.KEY_W, "key.categories.movement");
    public final KeyMapping keyLeft = key("key.left", InputConstants.Type.KEYSYM, InputConstants.KEY_A, "key.categories.movement");
    public final KeyMapping keyDown = key("key.back", InputConstants.Type.KEYSYM, InputConstants.KEY_S, "key.categories.movement");
    public final KeyMapping keyRight = key("key.right", InputConstants.Type.KEYSYM, InputConstants.KEY_D, "key.categories.movement");
    public final KeyMapping keyJump = key("key.jump", InputConstants.Type.KEYSYM, InputConstants.KEY_SPACE, "key.categories.movement");
    /**
     * The game makes this a ToggleKeyMapping; here it is a plain one.
     */
    public final KeyMapping keyShift = key("key.sneak", InputConstants.Type.KEYSYM, InputConstants.KEY_LSHIFT, "key.categories.movement");
    public final KeyMapping keyAttack = key("key.attack", InputConstants.Type.MOUSE, InputConstants.MOUSE_BUTTON_LEFT, "key.categories.gameplay");
    public final KeyMapping keyUse = key("key.use", InputConstants.Type.MOUSE, InputConstants.MOUSE_BUTTON_RIGHT, "key.categories.gameplay");
    public final KeyMapping keyPickItem = key("key.pickItem", InputConstants.Type.MOUSE, InputConstants.MOUSE_BUTTON_MIDDLE, "key.categories.gameplay");
    public final KeyMapping keyDrop = key("key.drop", InputConstants.Type.KEYSYM, InputConstants.KEY_Q, "key.categories.inventory");
    public final KeyMapping keySwapOffhand = key("key.swapOffhand", InputConstants.Type.KEYSYM, InputConstants.KEY_F, "key.categories.inventory");
    public final KeyMapping[] keyHotbarSlots = new KeyMapping[9];

    /**
     * Unlike the game's constructor, which takes the client and loads the saved options file, this
     * one reads nothing, so each mapping keeps its default key.
     */
    public Options() {
        for (int i = 0; i < 9; i++) {
            keyHotbarSlots[i] = key("key.hotbar." + (i + 1), InputConstants.Type.KEYSYM, InputConstants.KEY_1 + i, "key.categories.inventory");
        }
    }

    private static KeyMapping key(String name, InputConstants.Type type, int code, String category) {
        KeyMapping m = new KeyMapping(name, type, code, category);
        KeyMapping.register(m);
        return m;
    }
}
