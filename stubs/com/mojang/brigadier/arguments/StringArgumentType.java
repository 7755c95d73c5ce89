// Stand-in for brigadier's StringArgumentType.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public final class StringArgumentType implements ArgumentType<String> {
    private final ArgumentType<String> rule;

    private StringArgumentType(ArgumentType<String> rule) { this.rule = rule; }

    public static StringArgumentType word() { return new StringArgumentType(StringReader::readUnquotedString); }

    public static StringArgumentType string() { return new StringArgumentType(StringReader::readString); }

    public static StringArgumentType greedyString() {
        return new StringArgumentType(reader -> {
            String rest = reader.getRemaining();
            while (reader.canRead()) reader.skip();
            return rest;
        });
    }

    public static String getString(CommandContext<?> context, String name) { return context.getArgument(name, String.class); }

    @Override
    public String parse(StringReader reader) throws CommandSyntaxException { return rule.parse(reader); }
}
