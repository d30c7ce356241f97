// Stand-in for Minecraft (not the real thing): only what Magical Chalk calls.
package net.minecraft.locale;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/**
 * en_us texts: assets/minecraft/lang/en_us.json and assets/magicalchalk/lang/en_us.json from the
 * classpath; names of the stand-in's own blocks and items ("block.minecraft.oak_stairs" -> "Oak
 * Stairs") where no file gives them. An unknown key gives the key itself.
 */
public final class Language {
    private static final String[] FILES = {
            "/assets/minecraft/lang/en_us.json",
            "/assets/magicalchalk/lang/en_us.json"
    };
    private static volatile Language instance;

    private final Map<String, String> texts;

    private Language(Map<String, String> texts) {
        this.texts = texts;
    }

    public static Language getInstance() {
        Language lang = instance;
        if (lang == null) {
            synchronized (Language.class) {
                if (instance == null) {
                    instance = load();
                }
                lang = instance;
            }
        }
        return lang;
    }

    private static Language load() {
        Map<String, String> map = new HashMap<>();
        for (String file : FILES) {
            try (InputStream in = Language.class.getResourceAsStream(file)) {
                if (in == null) {
                    continue;
                }
                JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                for (Map.Entry<String, JsonElement> e : json.entrySet()) {
                    if (e.getValue().isJsonPrimitive()) {
                        map.put(e.getKey(), e.getValue().getAsString());
                    }
                }
            } catch (Exception e) {
                throw new IllegalStateException("Could not read " + file + ": " + e.getMessage(), e);
            }
        }
        return new Language(map);
    }

    public boolean has(String key) {
        return texts.containsKey(key) || builtInName(key) != null;
    }

    public String getOrDefault(String key) {
        return getOrDefault(key, key);
    }

    public String getOrDefault(String key, String fallback) {
        String text = texts.get(key);
        if (text != null) {
            return text;
        }
        String builtIn = builtInName(key);
        return builtIn != null ? builtIn : fallback;
    }

    /** "block.ns.path" / "item.ns.path" of a registered vanilla entry -> "Title Case Path". */
    private static String builtInName(String key) {
        // The game has no such fallback: names come only from loaded language files, so a key
        // missing from them gives the fallback there, where this stub may return a title-cased
        // registry path.
        String[] parts = key.split("\\.", 3);
        if (parts.length != 3 || !"minecraft".equals(parts[1])) {
            return null;
        }
        ResourceLocation id = ResourceLocation.tryParse("minecraft:" + parts[2]);
        if (id == null) {
            return null;
        }
        boolean known = switch (parts[0]) {
            case "block" -> BuiltInRegistries.BLOCK.containsKey(id);
            case "item" -> BuiltInRegistries.ITEM.containsKey(id);
            default -> false;
        };
        if (!known) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (String word : parts[2].split("_")) {
            if (word.isEmpty()) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return sb.toString();
    }
}
