// Stand-in for the Curios API: one curio slot for each player.
package top.theillusivec4.curios.api;

import java.util.*;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandlerModifiable;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;

/**
 * Caches a handler per player and never returns empty, unlike Curios, whose Optional can be empty.
 */
public final class CuriosApi {
    private static final Map<Player, ICuriosItemHandler> INVENTORIES = new WeakHashMap<>();

    public static Optional<ICuriosItemHandler> getCuriosInventory(Player player) {
        return Optional.of(INVENTORIES.computeIfAbsent(player, p -> {
            ItemStack[] slots = {ItemStack.EMPTY};
            IItemHandlerModifiable curios = new IItemHandlerModifiable() {
                public int getSlots() { return slots.length; }

                public ItemStack getStackInSlot(int slot) { return slots[slot]; }

                public void setStackInSlot(int slot, ItemStack stack) { slots[slot] = stack; }
            };
            return () -> curios;
        }));
    }
}
