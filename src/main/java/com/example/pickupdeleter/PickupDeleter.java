/*
 * Mod entry point: constructing it registers Config.SPEC as the common config, puts a
 * PickupHandler instance on the game event bus, and makes PickupDeleterCommand.register run when
 * the server collects its commands.
 */
package com.example.pickupdeleter;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/** The mod's start: registers the config, the event handlers and the commands. */
@Mod(PickupDeleter.MODID)
public class PickupDeleter {

    public static final String MODID = "pickupdeleter";

    public PickupDeleter(IEventBus modBus, ModContainer container) {
        container.registerConfig(ModConfig.Type.COMMON, Config.SPEC);
        NeoForge.EVENT_BUS.register(new PickupHandler());
        NeoForge.EVENT_BUS.addListener(RegisterCommandsEvent.class, PickupDeleterCommand::register);
    }
}
