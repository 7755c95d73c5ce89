// Stand-in for NeoForge's MobEffectEvent.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.Event;

public abstract class MobEffectEvent extends Event {
    public static class Applicable extends MobEffectEvent {
        public enum Result { APPLY, DEFAULT, DO_NOT_APPLY }

        /**
         * Holds only players here, whereas NeoForge fires this for any living entity.
         */
        private final Player entity;
        private final MobEffectInstance effectInstance;
        private Result result = Result.DEFAULT;

        public Applicable(Player entity, MobEffectInstance effectInstance) {
            this.entity = entity;
            this.effectInstance = effectInstance;
        }

        public Player getEntity() { return entity; }

        public MobEffectInstance getEffectInstance() { return effectInstance; }

        public void setResult(Result result) { this.result = result; }

        public Result getResult() { return result; }
    }
}
