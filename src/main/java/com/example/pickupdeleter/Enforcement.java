package com.example.pickupdeleter;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** Applies the rules to a stack a player holds, and tells the player what happened. */
public final class Enforcement {

    private Enforcement() {}

    /**
     * Banned stacks are deleted; restricted ones deleted, or dropped at the player's feet under
     * DROP; others lose their blocked enchantments. Returns true if the caller must clear the slot.
     */
    public static boolean process(Player player, ItemStack stack) {
        // Checked before the player rules, so a banned stack is deleted even under DROP.
        if (PlayerRules.isBanned(stack)) {
            notifyDeleted(player, stack);
            return true;
        }
        if (PlayerRules.isRestricted(player, stack)) {
            if (Config.RESTRICTED_ACTION.get() == Config.Action.DROP) {
                // A copy is dropped because the caller clears the original slot once this returns
                // true.
                player.drop(stack.copy(), false);
                notifyDenied(player, stack);
            } else {
                notifyDeleted(player, stack);
            }
            return true;
        }
        // Only stacks that stay in their slot get here.
        PlayerRules.stripEnchantments(player, stack);
        return false;
    }

    public static void notifyDeleted(Player player, ItemStack stack) {
        // true puts the message on the action bar, e.g. "minecraft:tnt is not allowed and was
        // deleted".
        player.displayClientMessage(Component.literal(BuiltInRegistries.ITEM.getKey(stack.getItem())
                + " is not allowed and was deleted"), true);
    }

    public static void notifyDenied(Player player, ItemStack stack) {
        player.displayClientMessage(Component.literal("You may not hold "
                + BuiltInRegistries.ITEM.getKey(stack.getItem())), true);
    }
}
