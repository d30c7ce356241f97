// Stand-in for Brigadier (not the real thing): only what Magical Chalk calls.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class StringArgumentType implements ArgumentType<String> {
    public enum StringType { SINGLE_WORD, QUOTABLE_PHRASE }

    private final StringType type;

    private StringArgumentType(StringType type) {
        this.type = type;
    }

    public static StringArgumentType word() { return new StringArgumentType(StringType.SINGLE_WORD); }
    public static StringArgumentType string() { return new StringArgumentType(StringType.QUOTABLE_PHRASE); }

    public static String getString(CommandContext<?> context, String name) {
        return context.getArgument(name, String.class);
    }

    public StringType getType() { return type; }

    @Override
    public String parse(StringReader reader) throws CommandSyntaxException {
        String value = type == StringType.SINGLE_WORD ? reader.readUnquotedString() : reader.readString();
        // Throws on an empty result, for example a quoted "" or a word starting with a disallowed
        // character; Brigadier's string argument returns the empty string instead.
        if (value.isEmpty()) {
            throw new CommandSyntaxException("Expected string", reader.getString(), reader.getCursor());
        }
        return value;
    }
}
