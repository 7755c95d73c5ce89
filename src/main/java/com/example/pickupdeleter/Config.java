package com.example.pickupdeleter;

import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforge.common.ModConfigSpec.ConfigValue;

/** Server settings, read from config/pickupdeleter-common.toml. */
public final class Config {

    /** What happens to a restricted item: deleted, or left where it is. */
    public enum Action { DELETE, DROP }

    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    /** Creative players skip the player rules and the sweep, though never the pickup ban. */
    public static final ConfigValue<Boolean> IGNORE_CREATIVE = BUILDER.define("ignoreCreative", true);
    /**
     * DELETE by default; under DROP, Enforcement throws a copy of a restricted stack at the
     * player's feet. Banned stacks are deleted either way.
     */
    public static final ConfigValue<Action> RESTRICTED_ACTION = BUILDER.defineEnum("restrictedAction", Action.DELETE);
    /** Ticks between sweeps of a player; 0 turns the sweep off. */
    public static final ConfigValue<Integer> SWEEP_INTERVAL_TICKS =
            BUILDER.defineInRange("sweepIntervalTicks", 20, 0, Integer.MAX_VALUE);
    public static final ConfigValue<Boolean> SWEEP_CURIOS = BUILDER.define("sweepCurios", true);
    /** Content-mod enchantments and effects not assigned to a player are stripped or blocked. */
    public static final ConfigValue<Boolean> STRIP_CONTENT_MOD_ENCHANTMENTS =
            BUILDER.define("stripContentModEnchantments", false);
    public static final ConfigValue<Boolean> BLOCK_CONTENT_MOD_EFFECTS = BUILDER.define("blockContentModEffects", false);

    /**
     * Built from the values defined above it, so a new value goes before this line. An
     * out-of-range value in the file, such as -5 ticks, reads as the default.
     */
    public static final ModConfigSpec SPEC = BUILDER.build();

    private Config() {}
}
