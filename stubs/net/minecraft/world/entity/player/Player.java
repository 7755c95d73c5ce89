// Stand-in for Minecraft's Player, with LivingEntity's effects.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import java.util.*;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.world.effect.*;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

public abstract class Player extends Entity {
    public int tickCount;
    private final GameProfile gameProfile;
    private final Inventory inventory = new Inventory();
    private final Map<Holder<MobEffect>, MobEffectInstance> activeEffects = new LinkedHashMap<>();

    protected Player(Level level, GameProfile gameProfile) {
        super(level);
        this.gameProfile = gameProfile;
    }

    public GameProfile getGameProfile() { return gameProfile; }

    public UUID getUUID() { return gameProfile.getId(); }

    public Inventory getInventory() { return inventory; }

    public abstract boolean isCreative();

    public void displayClientMessage(Component message, boolean actionBar) {
        System.out.println("[to " + gameProfile.getName() + "] " + message.getString());
    }

    public ItemEntity drop(ItemStack stack, boolean includeThrowerName) {
        ItemEntity entity = new ItemEntity(level(), stack);
        level().addFreshEntity(entity);
        return entity;
    }

    public boolean addEffect(MobEffectInstance effect) {
        MobEffectEvent.Applicable event = NeoForge.EVENT_BUS.post(new MobEffectEvent.Applicable(this, effect));
        if (event.getResult() == MobEffectEvent.Applicable.Result.DO_NOT_APPLY) return false;
        // Replaces any existing instance and fires no Added event, whereas Minecraft merges into
        // the existing one.
        activeEffects.put(effect.getEffect(), effect);
        return true;
    }

    public Collection<MobEffectInstance> getActiveEffects() { return activeEffects.values(); }

    /**
     * Fires no Remove event, which NeoForge can cancel.
     */
    public boolean removeEffect(Holder<MobEffect> effect) { return activeEffects.remove(effect) != null; }

    public void tick() {
        tickCount++;
        // Fires only Post, whereas NeoForge also fires PlayerTickEvent.Pre.
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(this));
    }
}
