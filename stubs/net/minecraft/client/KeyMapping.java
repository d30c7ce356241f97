// Stand-in for Minecraft (not the real thing): only what Magical Chalk calls.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A named binding of one key or mouse button. Presses of its key count clicks (consumeClick takes
 * one each) and keep it down until released. Only registered mappings (the game's own, and those
 * given to RegisterKeyMappingsEvent) react to keys.
 */
public class KeyMapping {
    private static final Map<String, KeyMapping> REGISTERED = new LinkedHashMap<>();

    private final String name;
    private final String category;
    private final InputConstants.Key defaultKey;
    private InputConstants.Key key;
    private int clickCount;
    private boolean isDown;

    public KeyMapping(String name, InputConstants.Type type, int keyCode, String category) {
        this.name = name;
        this.category = category;
        this.defaultKey = type.getOrCreate(keyCode);
        this.key = defaultKey;
    }

    public KeyMapping(String name, int keyCode, String category) {
        this(name, InputConstants.Type.KEYSYM, keyCode, category);
    }

    public String getName() {
        return name;
    }

    public InputConstants.Key getKey() {
        return key;
    }

    public InputConstants.Key getDefaultKey() {
        return defaultKey;
    }

    public boolean consumeClick() {
        if (clickCount == 0) {
            return false;
        }
        clickCount--;
        return true;
    }

    public boolean isDown() {
        return isDown;
    }

    public void setDown(boolean down) {
        this.isDown = down;
    }

    public boolean matches(int keyCode, int scanCode) {
        return key.getType() == InputConstants.Type.KEYSYM && key.getValue() == keyCode;
    }

    public boolean same(KeyMapping other) {
        return key == other.key;
    }

    /** One press of the key: every registered mapping on it counts a click. */
    public static void click(InputConstants.Key key) {
        for (KeyMapping m : on(key)) {
            m.clickCount++;
        }
    }

    public static void set(InputConstants.Key key, boolean down) {
        for (KeyMapping m : on(key)) {
            m.setDown(down);
        }
    }

    public static void releaseAll() {
        for (KeyMapping m : REGISTERED.values()) {
            m.setDown(false);
        }
    }

    /** Stand-in only: makes the mapping react to its key (what RegisterKeyMappingsEvent and Options do). */
    public static void register(KeyMapping mapping) {
        REGISTERED.putIfAbsent(mapping.getName(), mapping);
    }

    /** Stand-in only. */
    public static Collection<KeyMapping> registered() {
        return REGISTERED.values();
    }

    private static List<KeyMapping> on(InputConstants.Key key) {
        List<KeyMapping> out = new ArrayList<>();
        for (KeyMapping m : REGISTERED.values()) {
            if (m.key == key) {
                out.add(m);
            }
        }
        return out;
    }

    @Override
    public String toString() {
        return name + "=" + key;
    }
}
