// Stand-in for Blaze3D (not the real thing): only what Magical Chalk calls.
package com.mojang.blaze3d.platform;

import java.util.HashMap;
import java.util.Map;
import org.lwjgl.glfw.GLFW;

/** Key and mouse constants; the values are GLFW's (only compile-time constants are read, so no native code loads). */
public final class InputConstants {
    public static final int PRESS = GLFW.GLFW_PRESS;
    public static final int RELEASE = GLFW.GLFW_RELEASE;
    public static final int REPEAT = GLFW.GLFW_REPEAT;
    public static final int MOUSE_BUTTON_LEFT = GLFW.GLFW_MOUSE_BUTTON_LEFT;
    public static final int MOUSE_BUTTON_RIGHT = GLFW.GLFW_MOUSE_BUTTON_RIGHT;
    public static final int MOUSE_BUTTON_MIDDLE = GLFW.GLFW_MOUSE_BUTTON_MIDDLE;

    public static final int KEY_0 = GLFW.GLFW_KEY_0, KEY_1 = GLFW.GLFW_KEY_1, KEY_2 = GLFW.GLFW_KEY_2,
            KEY_3 = GLFW.GLFW_KEY_3, KEY_4 = GLFW.GLFW_KEY_4, KEY_5 = GLFW.GLFW_KEY_5, KEY_6 = GLFW.GLFW_KEY_6,
            KEY_7 = GLFW.GLFW_KEY_7, KEY_8 = GLFW.GLFW_KEY_8, KEY_9 = GLFW.GLFW_KEY_9;
    public static final int KEY_A = GLFW.GLFW_KEY_A, KEY_B = GLFW.GLFW_KEY_B, KEY_C = GLFW.GLFW_KEY_C,
            KEY_D = GLFW.GLFW_KEY_D, KEY_E = GLFW.GLFW_KEY_E, KEY_F = GLFW.GLFW_KEY_F, KEY_G = GLFW.GLFW_KEY_G,
            KEY_H = GLFW.GLFW_KEY_H, KEY_I = GLFW.GLFW_KEY_I, KEY_J = GLFW.GLFW_KEY_J, KEY_K = GLFW.GLFW_KEY_K,
            KEY_L = GLFW.GLFW_KEY_L, KEY_M = GLFW.GLFW_KEY_M, KEY_N = GLFW.GLFW_KEY_N, KEY_O = GLFW.GLFW_KEY_O,
            KEY_P = GLFW.GLFW_KEY_P, KEY_Q = GLFW.GLFW_KEY_Q, KEY_R = GLFW.GLFW_KEY_R, KEY_S = GLFW.GLFW_KEY_S,
            KEY_T = GLFW.GLFW_KEY_T, KEY_U = GLFW.GLFW_KEY_U, KEY_V = GLFW.GLFW_KEY_V, KEY_W = GLFW.GLFW_KEY_W,
            KEY_X = GLFW.GLFW_KEY_X, KEY_Y = GLFW.GLFW_KEY_Y, KEY_Z = GLFW.GLFW_KEY_Z;
    public static final int KEY_SPACE = GLFW.GLFW_KEY_SPACE, KEY_ESCAPE = GLFW.GLFW_KEY_ESCAPE,
            KEY_RETURN = GLFW.GLFW_KEY_ENTER, KEY_BACKSPACE = GLFW.GLFW_KEY_BACKSPACE, KEY_TAB = GLFW.GLFW_KEY_TAB,
            KEY_LSHIFT = GLFW.GLFW_KEY_LEFT_SHIFT, KEY_MINUS = GLFW.GLFW_KEY_MINUS, KEY_PERIOD = GLFW.GLFW_KEY_PERIOD,
            KEY_DELETE = GLFW.GLFW_KEY_DELETE, KEY_LEFT = GLFW.GLFW_KEY_LEFT, KEY_RIGHT = GLFW.GLFW_KEY_RIGHT;

    private InputConstants() {
    }

    /**
     * Always looks the key up by key code and ignores scanCode; the game instead returns a
     * SCANCODE key when the key code is its unknown value.
     */
    public static Key getKey(int keyCode, int scanCode) {
        return Type.KEYSYM.getOrCreate(keyCode);
    }

    public enum Type {
        KEYSYM, SCANCODE, MOUSE;

        private final Map<Integer, Key> keys = new HashMap<>();

        public Key getOrCreate(int value) {
            return keys.computeIfAbsent(value, v -> new Key(this, v));
        }
    }

    /** One physical key or mouse button; one instance per (type, value). */
    public static final class Key {
        private final Type type;
        private final int value;

        private Key(Type type, int value) {
            this.type = type;
            this.value = value;
        }

        public Type getType() {
            return type;
        }

        public int getValue() {
            return value;
        }

        /**
         * The name is the prefix plus the raw number, so a MOUSE value of 0 gives key.mouse.0
         * where the game uses names such as key.mouse.left, and SCANCODE keys also get
         * key.keyboard here.
         */
        public String getName() {
            return (type == Type.MOUSE ? "key.mouse." : "key.keyboard.") + value;
        }

        @Override
        public String toString() {
            return getName();
        }
    }
}
