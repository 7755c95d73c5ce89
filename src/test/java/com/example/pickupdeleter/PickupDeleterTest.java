/*
 * Drives the mod on a small example server: start() builds the command dispatcher once, and join
 * adds players. Tests use pickups, spawns, container opens, ticks, effects and commands, then
 * check slots, return values and the saved rules JSON. Each test starts from exampleRules, and a
 * test that changes a Config value sets it back itself.
 */
package com.example.pickupdeleter;

import static net.minecraft.server.ExampleServer.*;
import static org.junit.jupiter.api.Assertions.*;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.nio.file.*;
import java.util.List;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.*;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerContainerEvent;
import org.junit.jupiter.api.*;
import top.theillusivec4.curios.api.CuriosApi;

class PickupDeleterTest {
    static final CommandDispatcher<CommandSourceStack> COMMANDS = start();
    static final Path RULES = FMLPaths.CONFIGDIR.get().resolve("pickupdeleter-players.json");
    static final Path CONFIG = FMLPaths.CONFIGDIR.get().resolve("pickupdeleter-common.toml");
    /**
     * These are instance fields, so each test gets freshly joined players; the second argument is
     * the creative flag, making Bea creative and Alex not.
     */
    final ServerPlayer alex = join("Alex", false);
    final ServerPlayer bea = join("Bea", true);

    /**
     * Baseline: only examplemod_a is assigned to Alex, so examplemod_b items are restricted for
     * Alex; TNT is banned for all, and "*" strips examplemod_b enchantments and blocks poison.
     */
    @BeforeEach
    void exampleRules() throws Exception {
        rules("""
                {"contentMods": ["examplemod_a", "examplemod_b"], "assignments": {"Alex": ["examplemod_a"]},
                 "bannedItems": ["minecraft:tnt"], "players": {"*": ["enchant:examplemod_b:*", "effect:minecraft:poison"]}}""");
    }

    /**
     * Loads right after writing, so the rules apply on the test's next line.
     */
    static void rules(String json) throws Exception {
        Files.writeString(RULES, json);
        PlayerRules.load();
    }

    /**
     * isRemoved is true both on pickup and on deletion; false means the item stayed on the ground,
     * as under DROP. Tests read the slot to tell pickup from deletion.
     */
    static boolean touch(ServerPlayer player, String item, String... enchantments) {
        ItemEntity entity = new ItemEntity(LEVEL, stack(item, enchantments));
        entity.playerTouch(player);
        return entity.isRemoved();
    }

    static String slot(ServerPlayer player, int slot) {
        return describe(player.getInventory().getItem(slot));
    }

    static int run(String command) throws Exception {
        return COMMANDS.execute("pickupdeleter " + command, new CommandSourceStack(2));
    }

    /**
     * Whitespace is stripped so contains checks ignore how the JSON is indented.
     */
    static String saved() throws Exception {
        return Files.readString(RULES).replaceAll("\\s", "");
    }

    @Test
    void startWritesTheConfigAndTheFirstLoadTheExampleRules() throws Exception {
        assertTrue(Files.readString(CONFIG).contains("sweepIntervalTicks = 20"));
        // With no rules file, load falls back to example rules whose only banned item is
        // examplemod_c:some_banned_item.
        Files.delete(RULES);
        PlayerRules.load();
        assertEquals("[examplemod_c:some_banned_item]", PlayerRules.bannedList().toString());
    }

    @Test
    void pickupDeniesBannedAndRestrictedItemsAndStripsEnchantments() {
        // TNT is banned, so even creative Bea loses it; Alex's examplemod_b gem is deleted under
        // the default DELETE.
        assertTrue(touch(bea, "minecraft:tnt"));
        assertTrue(touch(alex, "examplemod_b:gem"));
        Config.RESTRICTED_ACTION.set(Config.Action.DROP);
        // Under DROP the pickup is refused and the entity stays, so touch is false.
        assertFalse(touch(alex, "examplemod_b:gem"));
        Config.RESTRICTED_ACTION.set(Config.Action.DELETE);
        // Alex's empty slot gives "empty" and Bea's gives "" after the replace, so any item that
        // landed in either slot changes the string.
        assertEquals("empty", slot(alex, 0) + slot(bea, 0).replace("empty", ""));
        touch(bea, "examplemod_b:gem"); // creative players skip the player rules
        // Only zap matches enchant:examplemod_b:*, so of [zap, sharpness] the sword keeps
        // [sharpness].
        touch(alex, "minecraft:diamond_sword", "examplemod_b:zap", "minecraft:sharpness");
        touch(alex, "minecraft:enchanted_book", "examplemod_b:zap");
        assertEquals("examplemod_b:gem", slot(bea, 0));
        assertEquals("minecraft:diamond_sword[minecraft:sharpness]", slot(alex, 0));
        assertEquals("minecraft:enchanted_book[]", slot(alex, 1));
    }

    @Test
    void bannedItemsCannotJoinTheLevel() {
        assertFalse(LEVEL.addFreshEntity(new ItemEntity(LEVEL, stack("minecraft:tnt"))));
        assertTrue(LEVEL.addFreshEntity(new ItemEntity(LEVEL, stack("minecraft:stone"))));
    }

    @Test
    void openingAContainerClearsBannedStacks() {
        SimpleContainer chest = new SimpleContainer(stack("minecraft:stone"), stack("minecraft:tnt"));
        AbstractContainerMenu menu = new AbstractContainerMenu();
        menu.slots.addAll(List.of(new Slot(chest, 0), new Slot(chest, 1)));
        NeoForge.EVENT_BUS.post(new PlayerContainerEvent.Open(alex, menu));
        assertEquals("minecraft:stone empty", describe(chest.getItem(0)) + " " + describe(chest.getItem(1)));
    }

    @Test
    void blockedEffectsAreNotApplied() {
        assertFalse(alex.addEffect(new MobEffectInstance(effect("minecraft:poison"))));
        assertTrue(alex.addEffect(new MobEffectInstance(effect("minecraft:speed"))));
    }

    @Test
    void sweepGoesThroughInventoryCuriosAndEffectsOnItsInterval() throws Exception {
        // Poison is applied while no rules exist, so the sweep must remove an effect that is
        // already active, not refuse a new one.
        rules("{}");
        alex.addEffect(new MobEffectInstance(effect("minecraft:poison")));
        exampleRules();
        alex.getInventory().setItem(5, stack("examplemod_b:gem"));
        alex.getInventory().setItem(6, stack("minecraft:iron_sword", "examplemod_b:zap"));
        CuriosApi.getCuriosInventory(alex).get().getEquippedCurios().setStackInSlot(0, stack("minecraft:tnt"));
        // With the default interval of 20, ticks 1 to 19 change nothing and tick 20 sweeps.
        for (int i = 0; i < 19; i++) alex.tick();
        assertEquals("examplemod_b:gem", slot(alex, 5));
        alex.tick();
        assertEquals("empty minecraft:iron_sword[]", slot(alex, 5) + " " + slot(alex, 6));
        assertTrue(CuriosApi.getCuriosInventory(alex).get().getEquippedCurios().getStackInSlot(0).isEmpty());
        assertTrue(alex.getActiveEffects().isEmpty());
    }

    @Test
    void sweepDropsUnderDropAndSkipsCreativeAndAZeroInterval() {
        bea.getInventory().setItem(0, stack("minecraft:tnt"));
        alex.getInventory().setItem(0, stack("examplemod_b:gem"));
        // Interval 0 turns the sweep off, so the gem survives the tick.
        Config.SWEEP_INTERVAL_TICKS.set(0);
        alex.tick();
        assertEquals("examplemod_b:gem", slot(alex, 0));
        Config.RESTRICTED_ACTION.set(Config.Action.DROP);
        // Interval 1 sweeps each tick: Alex's gem is dropped, while creative Bea keeps the TNT.
        Config.SWEEP_INTERVAL_TICKS.set(1);
        alex.tick();
        bea.tick();
        // Defaults go back before the asserts, so a failing assert still leaves them restored.
        Config.RESTRICTED_ACTION.set(Config.Action.DELETE);
        Config.SWEEP_INTERVAL_TICKS.set(20);
        assertEquals("empty minecraft:tnt", slot(alex, 0) + " " + slot(bea, 0));
        // The drop spawned the gem as the level's newest item entity.
        assertEquals(item("examplemod_b:gem"), ((ItemEntity) LEVEL.getAllEntities().get(LEVEL.getAllEntities().size() - 1)).getItem().getItem());
    }

    @Test
    void rulesFileEditsApplyWithoutRestartAndABrokenFileKeepsTheRules() throws Exception {
        assertFalse(PlayerRules.isRestricted(alex, stack("minecraft:dirt")));
        Thread.sleep(2_100);
        // There is no load call here, so the next query picks up the edit by itself. The file is a
        // bare map with "*" at the top and no bannedItems, so TNT stops being banned.
        Files.writeString(RULES, "{\"*\": [\"minecraft:dirt\"]}");
        assertTrue(PlayerRules.isRestricted(alex, stack("minecraft:dirt")));
        assertFalse(PlayerRules.isBanned(stack("minecraft:tnt")));
        // Loading broken JSON fails, and the dirt rule from before stays.
        rules("{\"*\": [");
        assertTrue(PlayerRules.isRestricted(alex, stack("minecraft:dirt")));
    }

    @Test
    void rulesMatchByKeyNamespaceAndTagAndGrantAssignedContentMods() throws Exception {
        bindTag("c:ingots/iron", "minecraft:iron_ingot");
        // Name keys match regardless of case ("alex", "ALEX"), and UUID keys match too.
        // Assignments by name and by UUID both count, and "Examplemod_B " still grants
        // examplemod_b. "Not An Id" doesn't stop Alex's other rule.
        rules("""
                {"contentMods": ["examplemod_a", "examplemod_b"], "bannedItems": ["#c:ingots/iron"],
                 "assignments": {"alex": ["examplemod_a"], "%s": ["Examplemod_B "], "%s": ["examplemod_b"]},
                 "players": {"ALEX": ["examplemod_c:*", "Not An Id"], "%2$s": ["minecraft:dirt"], "*": ["minecraft:sand"]}}"""
                .formatted(alex.getUUID(), bea.getUUID()));
        ServerPlayer cid = join("Cid", false);
        assertTrue(PlayerRules.isBanned(stack("minecraft:iron_ingot")));
        assertTrue(PlayerRules.isRestricted(alex, stack("examplemod_c:any")) && PlayerRules.isRestricted(bea, stack("minecraft:dirt"))
                && PlayerRules.isRestricted(cid, stack("minecraft:sand")) && PlayerRules.isRestricted(bea, stack("examplemod_a:gem")));
        // Cid has no assignment, so content mods restrict nothing for Cid, while Bea, assigned
        // only examplemod_b, is denied examplemod_a.
        assertFalse(PlayerRules.isRestricted(alex, stack("examplemod_b:gem")) || PlayerRules.isRestricted(cid, stack("examplemod_a:gem")));
        ResourceLocation glow = ResourceLocation.parse("examplemod_a:glow");
        assertFalse(PlayerRules.stripsEnchantment(bea, glow));
        Config.STRIP_CONTENT_MOD_ENCHANTMENTS.set(true);
        // Stripping needs the setting on and a player whose assignment lacks the mod: Bea, not Cid
        // (no assignment) or Alex (has it).
        assertTrue(PlayerRules.stripsEnchantment(bea, glow));
        assertFalse(PlayerRules.stripsEnchantment(cid, glow) || PlayerRules.stripsEnchantment(alex, glow));
        Config.STRIP_CONTENT_MOD_ENCHANTMENTS.set(false);
    }

    @Test
    void configIsReadFromItsFile() throws Exception {
        Files.writeString(CONFIG, "ignoreCreative = false\nrestrictedAction = \"DROP\"\nsweepIntervalTicks = -5\n"
                + "sweepCurios = false\nstripContentModEnchantments = true\nblockContentModEffects = true");
        ModContainer container = new ModContainer(PickupDeleter.MODID);
        container.registerConfig(ModConfig.Type.COMMON, Config.SPEC);
        assertEquals("[false, DROP, 20, false, true, true]", List.of(Config.IGNORE_CREATIVE.get(), Config.RESTRICTED_ACTION.get(),
                Config.SWEEP_INTERVAL_TICKS.get(), Config.SWEEP_CURIOS.get(), Config.STRIP_CONTENT_MOD_ENCHANTMENTS.get(),
                Config.BLOCK_CONTENT_MOD_EFFECTS.get()).toString()); // -5 is out of range: the default
        // With the file gone, registering again restores the defaults, so restrictedAction is
        // DELETE for later tests.
        Files.delete(CONFIG);
        container.registerConfig(ModConfig.Type.COMMON, Config.SPEC);
        assertEquals(Config.Action.DELETE, Config.RESTRICTED_ACTION.get());
    }

    @Test
    void playerRuleCommands() throws Exception {
        // The quoted "*" is the everyone key; answer returns 1 on success.
        assertEquals(1, run("rules add \"*\" minecraft:dirt"));
        assertTrue(touch(alex, "minecraft:dirt") && slot(alex, 0).equals("empty"));
        assertTrue(saved().contains("\"minecraft:dirt\"]"));
        assertEquals(1, run("rules list \"*\""));
        // Removal ignores case; afterwards Alex picks up dirt, so touch is true and slot 0 holds
        // it.
        assertEquals(1, run("rules remove \"*\" MINECRAFT:DIRT"));
        assertEquals("minecraft:dirt", touch(alex, "minecraft:dirt") ? slot(alex, 0) : "denied");
    }

    @Test
    void bannedItemCommands() throws Exception {
        assertEquals(1, run("banned add minecraft:stone"));
        assertFalse(LEVEL.addFreshEntity(new ItemEntity(LEVEL, stack("minecraft:stone"))));
        assertEquals(1, run("banned remove minecraft:tnt"));
        assertEquals(0, run("banned remove minecraft:tnt"));
        assertTrue(saved().contains("\"bannedItems\":[\"minecraft:stone\"]"));
    }

    @Test
    void assignmentCommands() throws Exception {
        // The double space still gives two mods, since the argument is split on runs of
        // whitespace.
        assertEquals(1, run("assign Alex examplemod_b  Examplemod_C"));
        PlayerRules.load();
        assertEquals("[]", PlayerRules.bannedFor("Alex").toString());
        assertEquals("examplemod_c:gem", touch(alex, "examplemod_c:gem") ? slot(alex, 0) : "denied");
        assertEquals(1, run("unassign alex examplemod_c"));
        assertEquals(1, run("locked Alex"));
        assertEquals("[examplemod_c]", PlayerRules.bannedFor("Alex").toString());
        assertEquals(1, run("assignments"));
        assertEquals(1, run("unassign Alex"));
        assertEquals(0, run("assignments Alex"));
        assertTrue(saved().contains("\"assignments\":{}"));
    }

    @Test
    void contentModCommands() throws Exception {
        // Examplemod_C becomes a content mod that Alex isn't assigned, so the gem is deleted on
        // pickup.
        assertEquals(1, run("contentmods add Examplemod_C"));
        assertTrue(touch(alex, "examplemod_c:gem") && slot(alex, 0).equals("empty"));
        assertEquals(1, run("contentmods remove examplemod_b"));
        assertTrue(saved().contains("\"contentMods\":[\"examplemod_a\",\"Examplemod_C\"]"));
        PlayerRules.load();
        assertEquals(1, run("contentmods remove Examplemod_C"));
    }

    @Test
    void onlyOperatorsMayUseTheCommands() {
        // A level 1 source fails the root requirement, so no command is found.
        assertThrows(CommandSyntaxException.class, () -> COMMANDS.execute("pickupdeleter banned list", new CommandSourceStack(1)));
    }
}
