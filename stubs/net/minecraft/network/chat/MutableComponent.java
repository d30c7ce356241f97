// Stand-in for Minecraft (not the real thing): only what Magical Chalk calls.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

/** A literal or translatable text with formats and appended siblings. */
public class MutableComponent implements Component {
    /**
     * Unlike the game's pattern, this one doesn't match a lone % at the end, so with argument x
     * the text %s 100% gives x 100% here, while the game shows the whole pattern unformatted.
     */
    private static final Pattern FORMAT = Pattern.compile("%(?:(\\d+)\\$)?([A-Za-z%])");

    private final String literal;
    private final String key;
    private final String fallback;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private final List<ChatFormatting> formats = new ArrayList<>();

    private MutableComponent(String literal, String key, String fallback, Object[] args) {
        this.literal = literal;
        this.key = key;
        this.fallback = fallback;
        this.args = args;
    }

    static MutableComponent standInLiteral(String text) {
        return new MutableComponent(text == null ? "null" : text, null, null, null);
    }

    static MutableComponent standInTranslatable(String key, String fallback, Object[] args) {
        return new MutableComponent(null, key, fallback, args == null ? new Object[0] : args);
    }

    public MutableComponent append(Component other) {
        siblings.add(other);
        return this;
    }

    public MutableComponent append(String text) {
        return append(Component.literal(text));
    }

    public MutableComponent withStyle(ChatFormatting... styles) {
        formats.addAll(Arrays.asList(styles));
        return this;
    }

    public MutableComponent withStyle(ChatFormatting style) {
        formats.add(style);
        return this;
    }

    public String getKey() {
        return key;
    }

    @Override
    public List<Component> getSiblings() {
        return siblings;
    }

    /** This component's own text, without siblings. */
    public String standInOwnText() {
        if (key == null) {
            return literal;
        }
        Language lang = Language.getInstance();
        String pattern = lang.getOrDefault(key, fallback != null ? fallback : key);
        return format(pattern, args);
    }

    /** %s and %N$s take the arguments (components as their text), %% is a percent sign; a bad pattern is shown as is. */
    private static String format(String pattern, Object[] args) {
        Matcher m = FORMAT.matcher(pattern);
        StringBuilder sb = new StringBuilder();
        int next = 0;
        int last = 0;
        while (m.find()) {
            sb.append(pattern, last, m.start());
            last = m.end();
            String type = m.group(2);
            if ("%".equals(type) && m.group(1) == null) {
                sb.append('%');
                continue;
            }
            if (!"s".equals(type)) {
                return pattern;
            }
            int index = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
            if (index < 0 || index >= args.length) {
                return pattern;
            }
            Object arg = args[index];
            sb.append(arg instanceof Component c ? c.getString() : String.valueOf(arg));
        }
        sb.append(pattern.substring(last));
        return sb.toString();
    }

    @Override
    public String getString() {
        StringBuilder sb = new StringBuilder(standInOwnText());
        for (Component sibling : siblings) {
            sb.append(sibling.getString());
        }
        return sb.toString();
    }

    @Override
    public MutableComponent plainCopy() {
        return new MutableComponent(literal, key, fallback, args);
    }

    @Override
    public MutableComponent copy() {
        MutableComponent copy = plainCopy();
        copy.formats.addAll(formats);
        copy.siblings.addAll(siblings);
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        // Formats are compared as the list of withStyle calls, so adding BOLD twice differs from
        // adding it once here; the game compares the resulting style, where both are equal.
        return this == o || (o instanceof MutableComponent c && java.util.Objects.equals(literal, c.literal)
                && java.util.Objects.equals(key, c.key) && Arrays.equals(args, c.args)
                && siblings.equals(c.siblings) && formats.equals(c.formats));
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(literal, key, siblings, formats);
    }

    @Override
    public String toString() {
        return key == null ? "literal{" + literal + "}" : "translation{key='" + key + "', args=" + Arrays.toString(args) + "}";
    }
}
