/*
 * Builds the /pickupdeleter command tree and turns each leaf into a PlayerRules call wrapped by
 * answer. The single permission requirement sits on the root, so no subcommand is reachable below
 * level 2. answer reloads the rules, runs the call and maps its result to feedback and a command
 * result of 1 or 0. Keys use the string argument, one word or a quoted string; entries and mod
 * lists use greedy strings that take the rest of the input.
 */
package com.example.pickupdeleter;

import static com.mojang.brigadier.arguments.StringArgumentType.getString;
import static com.mojang.brigadier.arguments.StringArgumentType.greedyString;
import static com.mojang.brigadier.arguments.StringArgumentType.string;
import static com.mojang.brigadier.arguments.StringArgumentType.word;
import static net.minecraft.commands.Commands.argument;
import static net.minecraft.commands.Commands.literal;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/**
 * The /pickupdeleter commands, for operators. Each leaf calls one {@link PlayerRules} method and
 * answers with its result. A key is a username, a UUID or "*" (typed quoted).
 */
public final class PickupDeleterCommand {

    private PickupDeleterCommand() {}

    public static void register(RegisterCommandsEvent event) {
        event.getDispatcher().register(literal("pickupdeleter")
                .requires(source -> source.hasPermission(2))
                .then(literal("rules")
                        .then(literal("add").then(key().then(argument("entry", greedyString())
                                .executes(answer("Already there", ctx -> PlayerRules.add(key(ctx), getString(ctx, "entry")))))))
                        .then(literal("remove").then(key().then(argument("entry", greedyString())
                                .executes(answer("No such rule", ctx -> PlayerRules.remove(key(ctx), getString(ctx, "entry")))))))
                        .then(literal("list").then(key()
                                .executes(answer("No rules", ctx -> PlayerRules.list(key(ctx)))))))
                .then(literal("banned")
                        .then(literal("add").then(argument("entry", greedyString())
                                .executes(answer("Already banned", ctx -> PlayerRules.addBanned(getString(ctx, "entry"))))))
                        .then(literal("remove").then(argument("entry", greedyString())
                                .executes(answer("Not banned", ctx -> PlayerRules.removeBanned(getString(ctx, "entry"))))))
                        .then(literal("list")
                                .executes(answer("Nothing banned", ctx -> PlayerRules.bannedList()))))
                .then(literal("assign").then(key().then(argument("mods", greedyString())
                        .executes(answer("", ctx -> {
                            // Trimming before the split on runs of whitespace keeps out an empty
                            // first name, so " examplemod_b  Examplemod_C" gives [examplemod_b,
                            // Examplemod_C]. The lambda returns true whatever assign does, so
                            // answer always says "Done" and the empty none text is never shown.
                            PlayerRules.assign(key(ctx), List.of(getString(ctx, "mods").trim().split("\\s+")));
                            return true;
                        })))))
                .then(literal("unassign").then(key()
                        .executes(answer("No assignment", ctx -> PlayerRules.unassign(key(ctx))))
                        .then(argument("mod", word())
                                .executes(answer("Not assigned", ctx -> PlayerRules.unassignMod(key(ctx), getString(ctx, "mod")))))))
                .then(literal("assignments")
                        .executes(answer("No assignments", ctx -> PlayerRules.allAssignments()))
                        .then(key().executes(answer("Nothing assigned", ctx -> PlayerRules.getAssignment(key(ctx))))))
                .then(literal("locked").then(key()
                        .executes(answer("Nothing locked", ctx -> PlayerRules.bannedFor(key(ctx))))))
                .then(literal("contentmods")
                        .then(literal("add").then(argument("mod", word())
                                .executes(answer("Already a content mod", ctx -> PlayerRules.addContentMod(getString(ctx, "mod"))))))
                        .then(literal("remove").then(argument("mod", word())
                                .executes(answer("Not a content mod", ctx -> PlayerRules.removeContentMod(getString(ctx, "mod"))))))
                        .then(literal("list")
                                .executes(answer("No content mods", ctx -> PlayerRules.contentModList())))));
    }

    /**
     * Both key helpers use the name "key", so a node built by key() and the getter in its executes
     * lambda refer to the same parsed value.
     */
    private static RequiredArgumentBuilder<CommandSourceStack, String> key() {
        return argument("key", string());
    }

    private static String key(CommandContext<CommandSourceStack> ctx) {
        return getString(ctx, "key");
    }

    /**
     * Runs one PlayerRules call and answers with its result, or "Done" for an edit; a false or
     * empty result answers {@code none} as a failure.
     */
    private static Command<CommandSourceStack> answer(String none,
            Function<CommandContext<CommandSourceStack>, Object> call) {
        return ctx -> {
            // Edits apply to the rules on disk: an edit before any query would otherwise save
            // rules that were never loaded over the file.
            PlayerRules.checkReload();
            Object result = call.apply(ctx);
            // A false Boolean, an empty collection and an empty map all count as nothing. For
            // example, "banned list" with no bans sends "Nothing banned" as a failure and returns
            // 0, which the dispatcher hands back as the command's result.
            if (Boolean.FALSE.equals(result) || result instanceof Collection<?> c && c.isEmpty()
                    || result instanceof Map<?, ?> m && m.isEmpty()) {
                ctx.getSource().sendFailure(Component.literal(none));
                return 0;
            }
            // Any Boolean that reaches this line is true and prints "Done"; lists, maps and other
            // values print their toString, such as the list of bans.
            String text = result instanceof Boolean ? "Done" : result.toString();
            // The true flag asks Minecraft to also log the feedback and show it to other
            // operators, not only to the sender.
            ctx.getSource().sendSuccess(() -> Component.literal(text), true);
            return 1;
        };
    }
}
