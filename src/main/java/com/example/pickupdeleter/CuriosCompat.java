/*
 * Walks the equipped Curios slots of a player in index order, hands each stack to
 * Enforcement.process and empties the slot whenever process returns true.
 */
package com.example.pickupdeleter;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.items.IItemHandlerModifiable;
import top.theillusivec4.curios.api.CuriosApi;

/** Sweeps a player's Curios slots; Curios' classes are only reached when Curios is loaded. */
public final class CuriosCompat {

    private CuriosCompat() {}

    public static void sweep(Player player) {
        if (!ModList.get().isLoaded("curios")) return;
        CuriosApi.getCuriosInventory(player).ifPresent(handler -> {
            IItemHandlerModifiable slots = handler.getEquippedCurios();
            for (int i = 0; i < slots.getSlots(); i++) {
                if (Enforcement.process(player, slots.getStackInSlot(i))) {
                    // process never clears the slot itself; under DROP it drops only a copy.
                    // Without this set the item would stay equipped, and under DROP it would also
                    // exist as a dropped copy.
                    slots.setStackInSlot(i, ItemStack.EMPTY);
                }
            }
        });
    }
}
