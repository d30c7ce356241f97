// Stand-in for Minecraft (not the real thing): only what Magical Chalk calls.
package net.minecraft.network.chat;

import java.util.List;

/**
 * Chat text. getString() resolves translatable keys through net.minecraft.locale.Language
 * (the mod's assets/magicalchalk/lang/en_us.json) with %s / %1$s arguments; an unknown key gives the key.
 */
public interface Component {
    /** The plain text of this component and its siblings. */
    String getString();

    List<Component> getSiblings();

    MutableComponent copy();

    MutableComponent plainCopy();

    static MutableComponent literal(String text) {
        return MutableComponent.standInLiteral(text);
    }

    static MutableComponent translatable(String key) {
        return MutableComponent.standInTranslatable(key, null, new Object[0]);
    }

    static MutableComponent translatable(String key, Object... args) {
        return MutableComponent.standInTranslatable(key, null, args);
    }

    static MutableComponent empty() {
        return literal("");
    }

}
