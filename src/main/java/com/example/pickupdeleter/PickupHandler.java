/*
 * Enforces the rules held by PlayerRules on the server at five points: item pickup, item entities
 * joining a level, container opening, effect application and a periodic per-player sweep. Each
 * handler returns early on the client side or for non-server players, so rule lookups and any file
 * reload they trigger run only on the server. Pickup checks follow a fixed order: global bans,
 * then the creative exemption, then per-player restrictions, and last, enchantment stripping on
 * stacks that pass.
 */
package com.example.pickupdeleter;

import java.util.ArrayList;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.common.util.TriState;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;
import net.neoforged.neoforge.event.entity.player.ItemEntityPickupEvent;
import net.neoforged.neoforge.event.entity.player.PlayerContainerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Server-side event handlers that enforce the banned-item, per-player item,
 * enchantment and effect rules from {@link PlayerRules}.
 */
public class PickupHandler {

    @SubscribeEvent
    public void onPickup(ItemEntityPickupEvent.Pre event) {
        Player player = event.getPlayer();
        if (player.level().isClientSide) return;

        ItemEntity entity = event.getItemEntity();
        ItemStack stack = entity.getItem();

        // Bans are checked before the creative exemption, so banned items are refused and removed
        // even for creative players.
        if (PlayerRules.isBanned(stack)) {
            event.setCanPickup(TriState.FALSE);
            entity.discard();
            return;
        }

        if (Config.IGNORE_CREATIVE.get() && player.isCreative()) return;

        if (PlayerRules.isRestricted(player, stack)) {
            event.setCanPickup(TriState.FALSE);
            // With DELETE the item entity is discarded; with any other action it stays in the
            // world and only this player is refused it.
            if (Config.RESTRICTED_ACTION.get() == Config.Action.DELETE) {
                entity.discard();
                Enforcement.notifyDeleted(player, stack);
            } else {
                Enforcement.notifyDenied(player, stack);
            }
            return;
        }

        // Stacks that pass are changed in place before the pickup goes on, so restricted
        // enchantments are gone by the time the item reaches the inventory.
        PlayerRules.stripEnchantments(player, stack);
    }

    /** Banned item entities are prevented from joining a level. */
    @SubscribeEvent
    public void onItemJoin(EntityJoinLevelEvent event) {
        if (event.getLevel().isClientSide) return;
        if (!(event.getEntity() instanceof ItemEntity item)) return;
        if (PlayerRules.isBanned(item.getItem())) {
            // Cancelling keeps the entity from being added, so a banned drop never appears in the
            // level.
            event.setCanceled(true);
        }
    }

    /** Clears banned items from every slot of a container when a player opens it. */
    @SubscribeEvent
    public void onContainerOpen(PlayerContainerEvent.Open event) {
        if (event.getEntity().level().isClientSide) return;
        for (Slot slot : event.getContainer().slots) {
            if (PlayerRules.isBanned(slot.getItem())) {
                // A banned slot is emptied whole, whatever its stack size.
                slot.set(ItemStack.EMPTY);
            }
        }
    }

    /** Prevents effects blocked for the player from being applied. */
    @SubscribeEvent
    public void onEffectApplicable(MobEffectEvent.Applicable event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (Config.IGNORE_CREATIVE.get() && player.isCreative()) return;
        // An effect whose holder has no registry key yields a null id and is never blocked.
        ResourceLocation id = event.getEffectInstance().getEffect().unwrapKey()
                .map(ResourceKey::location).orElse(null);
        if (id != null && PlayerRules.blocksEffect(player, id)) {
            // DO_NOT_APPLY stops only this application; effects that are already active are
            // removed by the tick sweep.
            event.setResult(MobEffectEvent.Applicable.Result.DO_NOT_APPLY);
        }
    }

    /** Periodically sweeps the inventory and active effects of the player. */
    @SubscribeEvent
    public void onPlayerTick(PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        if (player.level().isClientSide) return;

        int interval = Config.SWEEP_INTERVAL_TICKS.get();
        if (interval <= 0) return; // a non-positive interval disables the sweep
        // With an interval of 20, a player is swept on its ticks 0, 20, 40 and so on; tickCount is
        // per player, so different players are swept on different server ticks.
        if (player.tickCount % interval != 0) return;
        if (Config.IGNORE_CREATIVE.get() && player.isCreative()) return;

        Inventory inv = player.getInventory();
        for (int i = 0; i < inv.getContainerSize(); i++) {
            // Whenever Enforcement.process returns true for a slot, that slot is replaced with an
            // empty stack here.
            if (Enforcement.process(player, inv.getItem(i))) {
                inv.setItem(i, ItemStack.EMPTY);
            }
        }
        if (Config.SWEEP_CURIOS.get()) {
            CuriosCompat.sweep(player);
        }
        // Remove active effects that are blocked for this player.
        for (MobEffectInstance effect : new ArrayList<>(player.getActiveEffects())) {
            ResourceLocation id = effect.getEffect().unwrapKey()
                    .map(ResourceKey::location).orElse(null);
            if (id != null && PlayerRules.blocksEffect(player, id)) {
                player.removeEffect(effect.getEffect());
            }
        }
    }
}
