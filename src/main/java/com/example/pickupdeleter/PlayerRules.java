/*
 * Keeps per-player item, enchantment and effect rules, content-mod assignments and global bans in
 * one JSON file, and answers the queries PickupHandler makes. Raw lists as written in the file sit
 * beside compiled forms with lowercased keys and normalized mod ids; queries read the compiled
 * forms, while mutations edit the raw lists, recompile and write the file back. Each query calls
 * checkReload first, which rereads the file at most every two seconds and only when its
 * modification time changed. All public methods are synchronized on the class, so the static state
 * is read and replaced under that one lock.
 */
package com.example.pickupdeleter;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.neoforged.fml.loading.FMLPaths;

import org.slf4j.Logger;

/**
 * Per-player rules, kept in a JSON file in the config directory.
 *
 *   "contentMods":  [ "examplemod_a", "examplemod_b" ],
 *   "assignments":  { "ExampleUsername": ["examplemod_a"] },
 *   "bannedItems":  [ "examplemod_c:some_banned_item" ],
 *   "players":      { "*":               ["#forge:ingots/iron"] }
 *
 * A player with an assignment entry (by username or UUID) cannot obtain items
 * from content mods other than the ones assigned to them. Players without an
 * assignment entry are not restricted by content mods. Player rules under "*"
 * apply to everyone; banned items are denied to everyone.
 */
public final class PlayerRules {

    private static final Logger LOGGER = LogUtils.getLogger();
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * The file sits directly in the loader's config directory; load creates it with sample content
     * when it is absent.
     */
    private static final Path FILE = FMLPaths.CONFIGDIR.get()
            .resolve("pickupdeleter-players.json");

    /** Edits are picked up within this window with no restart and no reload command. */
    private static final long RECHECK_MS = 2_000L;

    /**
     * Raw sections as last loaded or edited, with keys in their original spelling and insertion
     * order, so save writes them back in the same order.
     */
    private static Map<String, LinkedHashSet<String>> players = new LinkedHashMap<>();
    private static Map<String, LinkedHashSet<String>> assignments = new LinkedHashMap<>(); // raw mod ids
    private static LinkedHashSet<String> contentMods = new LinkedHashSet<>();
    private static LinkedHashSet<String> bannedItems = new LinkedHashSet<>(); // raw entries (items/mods/tags)

    /**
     * Compiled forms rebuilt by compile from the raw sections; keys here are lowercased so the
     * results of nameOf and uuidOf can look them up directly.
     */
    private static Map<String, RuleSet> compiledPlayers = new HashMap<>();
    /** key -> namespaces assigned to them */
    private static Map<String, Set<String>> compiledAssign = new HashMap<>();
    private static Set<String> contentSet = Set.of(); // normalized ids
    private static RuleSet bannedRules = new RuleSet();

    /**
     * lastModified is the file's modification time when last read or written and is compared in
     * checkReload to spot outside edits; lastCheck throttles those checks, and loaded marks that a
     * load was attempted.
     */
    private static long lastModified = -1;
    private static long lastCheck = 0;
    private static boolean loaded = false;

    private PlayerRules() {}

    /**
     * Lowercased with Locale.ROOT to match the lowercased keys built in compile, so rule keys
     * match usernames regardless of case.
     */
    private static String nameOf(Player player) {
        return player.getGameProfile().getName().toLowerCase(Locale.ROOT);
    }

    private static String uuidOf(Player player) {
        return player.getUUID().toString().toLowerCase(Locale.ROOT);
    }

    // ----- Queries used by the pickup handler ------------------------------

    /** True if the stack matches a banned-items rule. */
    public static synchronized boolean isBanned(ItemStack stack) {
        // Empty stacks return before checkReload, so they never trigger a file check.
        if (stack.isEmpty()) return false;
        checkReload();
        return bannedRules.matches(stack);
    }

    /**
     * Returns true on the first match: first the content-mod assignment test on the item's
     * namespace, then the "*", username and UUID rule sets in that order.
     */
    public static synchronized boolean isRestricted(Player player, ItemStack stack) {
        if (stack.isEmpty()) return false;
        checkReload();

        String name = nameOf(player);
        String uuid = uuidOf(player);
        Set<String> assignName = compiledAssign.get(name);
        Set<String> assignId = compiledAssign.get(uuid);

        // Only players with an assignment under their name or UUID are tested against content
        // mods. With contentMods [a, b] and an assignment of [a], b:sword is restricted, while
        // a:sword and minecraft:stone pass this step.
        if (assignName != null || assignId != null) {
            ResourceLocation rl = BuiltInRegistries.ITEM.getKey(stack.getItem());
            if (rl != null && isForeign(rl.getNamespace(), assignName, assignId)) {
                return true;
            }
        }

        RuleSet global = compiledPlayers.get("*");
        if (global != null && global.matches(stack)) return true;

        RuleSet named = compiledPlayers.get(name);
        if (named != null && named.matches(stack)) return true;

        RuleSet byId = compiledPlayers.get(uuid);
        return byId != null && byId.matches(stack);
    }

    /**
     * Whether an enchantment should be stripped from items of this player.
     * Besides the player rules, content-mod enchantments not assigned to the
     * player are stripped when enabled in the config.
     */
    public static synchronized boolean stripsEnchantment(Player player, ResourceLocation ench) {
        checkReload();

        String name = nameOf(player);
        String uuid = uuidOf(player);
        RuleSet global = compiledPlayers.get("*");
        RuleSet named = compiledPlayers.get(name);
        RuleSet byId = compiledPlayers.get(uuid);

        // Rule sets are tried in the order "*", username, UUID, and any match strips the
        // enchantment.
        if (global != null && global.matchesEnchantment(ench)) return true;
        if (named != null && named.matchesEnchantment(ench)) return true;
        if (byId != null && byId.matchesEnchantment(ench)) return true;

        // The content-mod fallback applies only with the config switch on and only to players with
        // an assignment; a player assigned only a loses enchantments from namespace b when b is a
        // content mod.
        return Config.STRIP_CONTENT_MOD_ENCHANTMENTS.get()
                && isForeignFor(name, uuid, ench.getNamespace());
    }

    /** Whether an effect should be blocked for this player. */
    public static synchronized boolean blocksEffect(Player player, ResourceLocation effect) {
        checkReload();

        String name = nameOf(player);
        String uuid = uuidOf(player);
        RuleSet global = compiledPlayers.get("*");
        RuleSet named = compiledPlayers.get(name);
        RuleSet byId = compiledPlayers.get(uuid);

        if (global != null && global.matchesEffect(effect)) return true;
        if (named != null && named.matchesEffect(effect)) return true;
        if (byId != null && byId.matchesEffect(effect)) return true;

        // The same content-mod fallback as for enchantments, under its own config switch.
        return Config.BLOCK_CONTENT_MOD_EFFECTS.get()
                && isForeignFor(name, uuid, effect.getNamespace());
    }

    /**
     * Strips restricted enchantments and stored enchantments from a stack in
     * place, matched by their registry id.
     * @return true if anything in the stack changed.
     */
    public static synchronized boolean stripEnchantments(Player player, ItemStack stack) {
        if (stack.isEmpty()) return false;
        boolean changed = false;

        // Both regular enchantments and enchantments stored on items such as books are handled.
        List<DataComponentType<ItemEnchantments>> types = List.of(
                DataComponents.ENCHANTMENTS, DataComponents.STORED_ENCHANTMENTS);

        for (DataComponentType<ItemEnchantments> type : types) {
            ItemEnchantments current = stack.get(type);
            if (current == null || current.isEmpty()) continue;

            // Holders are collected first and removed from a mutable copy, because
            // ItemEnchantments is immutable and the key set being iterated must not change during
            // the loop.
            List<Holder<Enchantment>> toStrip = new ArrayList<>();
            for (Holder<Enchantment> holder : current.keySet()) {
                ResourceLocation id = holder.unwrapKey()
                        .map(ResourceKey::location).orElse(null);
                if (id != null && stripsEnchantment(player, id)) {
                    toStrip.add(holder);
                }
            }
            if (toStrip.isEmpty()) continue;

            ItemEnchantments.Mutable mutable = new ItemEnchantments.Mutable(current);
            for (Holder<Enchantment> holder : toStrip) {
                // Setting level 0 drops the enchantment from the mutable copy.
                mutable.set(holder, 0);
            }
            // The stack gets a new component value only for a type where something was stripped,
            // which is also when changed becomes true.
            stack.set(type, mutable.toImmutable());
            changed = true;
        }
        return changed;
    }

    /** True only if this mod is a content mod that is NOT granted to {@code byName} or {@code byUuid}. */
    private static boolean isForeign(String ns, Set<String> byName, Set<String> byUuid) {
        // A mod granted under either the name key or the UUID key is not foreign. With both sets
        // null this returns true for any content mod, so callers must first confirm that the
        // player has an assignment.
        return contentSet.contains(ns)
                && (byName == null || !byName.contains(ns))
                && (byUuid == null || !byUuid.contains(ns));
    }

    private static boolean isForeignFor(String name, String uuid, String ns) {
        Set<String> byName = compiledAssign.get(name);
        Set<String> byUuid = compiledAssign.get(uuid);
        return (byName != null || byUuid != null) && isForeign(ns, byName, byUuid);
    }

    // ----- Mutations (auto-save) --------------------------------------------

    /** @param key a username, a UUID, or "*" */
    public static synchronized boolean add(String key, String entry) {
        // The key is matched ignoring case against existing keys, so "Name" and "NAME" share one
        // entry under whichever spelling was stored first.
        String existing = findKey(players, key);
        boolean added = players.computeIfAbsent(existing != null ? existing : key,
                        k -> new LinkedHashSet<>()).add(entry.trim());
        // Compile and save run only when the set changed, so adding an entry that is already
        // present does not rewrite the file.
        if (added) { compile(); save(); }
        return added;
    }

    public static synchronized boolean remove(String key, String entry) {
        String existing = findKey(players, key);
        if (existing == null) return false;
        // Entries are compared ignoring case; the key stays in the map even when its set becomes
        // empty.
        boolean removed = players.get(existing).removeIf(e -> e.equalsIgnoreCase(entry.trim()));
        if (removed) { compile(); save(); }
        return removed;
    }

    public static synchronized List<String> list(String key) {
        String existing = findKey(players, key);
        // A copy is returned, so callers cannot change the stored set through it.
        return existing == null ? List.of() : new ArrayList<>(players.get(existing));
    }

    public static synchronized boolean addBanned(String entry) {
        boolean added = bannedItems.add(entry.trim());
        if (added) { compile(); save(); }
        return added;
    }

    public static synchronized boolean removeBanned(String entry) {
        boolean removed = bannedItems.removeIf(e -> e.equalsIgnoreCase(entry.trim()));
        if (removed) { compile(); save(); }
        return removed;
    }

    public static synchronized List<String> bannedList() {
        return new ArrayList<>(bannedItems);
    }

    // ----- Assignments ("content mods") -------------------------------------

    /** @param key a username or a UUID */
    public static synchronized void assign(String key, Collection<String> mods) {
        String existing = findKey(assignments, key);
        LinkedHashSet<String> set = assignments.computeIfAbsent(
                existing != null ? existing : key, k -> new LinkedHashSet<>());
        set.addAll(mods);
        // Mod ids are stored as given and normalized later by compile; compile and save run even
        // when no mod was new.
        contentMods.addAll(mods); // assigning always implies it is a content mod
        compile(); save();
    }

    public static synchronized boolean unassignMod(String key, String modId) {
        String existing = findKey(assignments, key);
        if (existing == null) return false;
        LinkedHashSet<String> set = assignments.get(existing);
        boolean removed = set.removeIf(m -> m.equalsIgnoreCase(modId));
        if (removed) {
            // The key is dropped with its last mod because an empty assignment set still counts as
            // an assignment and would lock the player out of every content mod; removing it leaves
            // the player unrestricted.
            if (set.isEmpty()) assignments.remove(existing);
            compile(); save();
        }
        return removed;
    }

    public static synchronized boolean unassign(String key) {
        String existing = findKey(assignments, key);
        if (existing == null) return false;
        assignments.remove(existing);
        compile(); save();
        return true;
    }

    public static synchronized List<String> getAssignment(String key) {
        String existing = findKey(assignments, key);
        return existing == null ? List.of() : new ArrayList<>(assignments.get(existing));
    }

    public static synchronized Map<String, List<String>> allAssignments() {
        Map<String, List<String>> out = new LinkedHashMap<>();
        assignments.forEach((k, v) -> out.put(k, new ArrayList<>(v)));
        return out;
    }

    // ----- Manually-managed content mods ------------------------------------

    public static synchronized boolean addContentMod(String modId) {
        // Ids are stored as given here, while removeContentMod matches them ignoring case.
        boolean added = contentMods.add(modId);
        if (added) { compile(); save(); }
        return added;
    }

    public static synchronized boolean removeContentMod(String modId) {
        boolean removed = contentMods.removeIf(m -> m.equalsIgnoreCase(modId));
        if (removed) { compile(); save(); }
        return removed;
    }

    public static synchronized List<String> contentModList() {
        return new ArrayList<>(contentMods);
    }

    /** The content mods a player is NOT granted, i.e. what is currently locked for them. */
    public static synchronized List<String> bannedFor(String key) {
        // With contentMods [a, b, c] and an assignment of [A], the result is [b, c], because names
        // are compared ignoring case.
        List<String> own = getAssignment(key);
        List<String> out = new ArrayList<>();
        for (String m : contentMods) {
            if (own.stream().noneMatch(m::equalsIgnoreCase)) out.add(m);
        }
        return out;
    }

    /**
     * Linear scan ignoring case that returns the stored spelling of the first matching key in
     * insertion order, or null when none matches.
     */
    private static String findKey(Map<String, ?> map, String key) {
        for (String k : map.keySet()) {
            if (k.equalsIgnoreCase(key)) return k;
        }
        return null;
    }

    // ----- Loading ----------------------------------------------------------

    public static synchronized void checkReload() {
        long now = System.currentTimeMillis();
        // After the first load, checks are throttled: a call 1500 ms after the last check returns
        // at once, while one 2500 ms after goes on to look at the file.
        if (loaded && now - lastCheck < RECHECK_MS) return;
        lastCheck = now;

        try {
            // A reload happens when nothing has loaded yet, when the file is missing (load then
            // recreates it), or when its modification time differs from the last one read or
            // written.
            if (!loaded || !Files.exists(FILE)
                    || Files.getLastModifiedTime(FILE).toMillis() != lastModified) {
                load();
            }
        } catch (Exception e) {
            LOGGER.error("[PickupDeleter] Could not check {}", FILE, e);
        }
    }

    public static synchronized void load() {
        // loaded and lastCheck are set before reading, so a failed load still counts as an attempt
        // and the throttle still applies.
        loaded = true;
        lastCheck = System.currentTimeMillis();
        try {
            if (!Files.exists(FILE)) writeExample();
            // The time is recorded before parsing, so a file that fails to parse is not parsed
            // again on each check, only after it is modified again.
            lastModified = Files.getLastModifiedTime(FILE).toMillis();

            // The root must be a JSON object; anything else throws and the previous rules stay in
            // place.
            JsonObject root = JsonParser.parseString(Files.readString(FILE)).getAsJsonObject();

            // A file without any of the section keys is read as a plain
            // player-rule map.
            boolean sectioned = root.has("players") || root.has("assignments")
                    || root.has("contentMods") || root.has("bannedItems");

            Map<String, LinkedHashSet<String>> newPlayers = readMap(
                    sectioned ? (root.has("players") ? root.getAsJsonObject("players") : new JsonObject())
                              : root);
            Map<String, LinkedHashSet<String>> newAssign = sectioned && root.has("assignments")
                    ? readMap(root.getAsJsonObject("assignments")) : new LinkedHashMap<>();

            LinkedHashSet<String> newContent = new LinkedHashSet<>();
            if (sectioned && root.has("contentMods")) {
                for (JsonElement el : root.getAsJsonArray("contentMods")) {
                    // Content mod ids are normalized on load, while bannedItems, player and
                    // assignment entries are only trimmed.
                    newContent.add(norm(el.getAsString()));
                }
            }

            LinkedHashSet<String> newBanned = new LinkedHashSet<>();
            if (sectioned && root.has("bannedItems")) {
                for (JsonElement el : root.getAsJsonArray("bannedItems")) {
                    newBanned.add(el.getAsString().trim());
                }
            }

            // Fields are replaced only after every section has parsed, so an exception anywhere
            // above leaves all previous rules in place.
            players = newPlayers;
            assignments = newAssign;
            contentMods = newContent;
            bannedItems = newBanned;
            compile();

            LOGGER.info("[PickupDeleter] Loaded {} content mod(s), {} assignment(s), {} banned item rule(s), {} player rule key(s)",
                    contentMods.size(), assignments.size(), bannedItems.size(), players.size());
        } catch (Exception e) {
            LOGGER.error("[PickupDeleter] Failed to read {} - keeping previous rules. Is the JSON valid?", FILE, e);
        }
    }

    private static String norm(String modId) {
        return modId.trim().toLowerCase(Locale.ROOT);
    }

    /**
     * Every value must be a JSON array of strings; any other shape throws, and load then keeps the
     * previous rules.
     */
    private static Map<String, LinkedHashSet<String>> readMap(JsonObject obj) {
        Map<String, LinkedHashSet<String>> out = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> e : obj.entrySet()) {
            LinkedHashSet<String> set = new LinkedHashSet<>();
            for (JsonElement el : e.getValue().getAsJsonArray()) {
                set.add(el.getAsString().trim());
            }
            out.put(e.getKey(), set);
        }
        return out;
    }

    private static void compile() {
        Map<String, RuleSet> newPlayerRules = new HashMap<>();
        for (Map.Entry<String, LinkedHashSet<String>> e : players.entrySet()) {
            // Keys that differ only in case map to the same lowercased key, so their entries merge
            // into one RuleSet.
            RuleSet ruleSet = newPlayerRules.computeIfAbsent(
                    e.getKey().toLowerCase(Locale.ROOT), k -> new RuleSet());
            for (String entry : e.getValue()) {
                // Entries failing RuleSet.isValidEntry are logged and left out of the compiled
                // rules, but they stay in the raw lists and are saved back.
                if (RuleSet.isValidEntry(entry)) {
                    ruleSet.add(entry);
                } else {
                    LOGGER.warn("[PickupDeleter] Invalid entry '{}' for '{}' ignored", entry, e.getKey());
                }
            }
        }
        compiledPlayers = newPlayerRules;

        Map<String, Set<String>> newAssignments = new HashMap<>();
        for (Map.Entry<String, LinkedHashSet<String>> e : assignments.entrySet()) {
            Set<String> modSet = newAssignments.computeIfAbsent(
                    e.getKey().toLowerCase(Locale.ROOT), k -> new HashSet<>());
            // Assigned mod ids are normalized so they compare directly with contentSet and item
            // namespaces.
            for (String m : e.getValue()) modSet.add(norm(m));
        }
        compiledAssign = newAssignments;

        Set<String> newContentSet = new HashSet<>();
        for (String m : contentMods) newContentSet.add(norm(m));
        contentSet = newContentSet;

        // Banned items accept item entries only.
        RuleSet newBannedRules = new RuleSet();
        for (String entry : bannedItems) {
            // A banned entry must pass both checks to be compiled; others are logged and skipped
            // but remain in the raw list.
            if (RuleSet.isValidEntry(entry) && RuleSet.isItemEntry(entry)) {
                newBannedRules.add(entry);
            } else {
                LOGGER.warn("[PickupDeleter] Invalid bannedItems entry '{}' ignored "
                        + "(items/mods/tags only)", entry);
            }
        }
        bannedRules = newBannedRules;
    }

    private static JsonObject toJson(Map<String, LinkedHashSet<String>> map) {
        JsonObject o = new JsonObject();
        for (Map.Entry<String, LinkedHashSet<String>> e : map.entrySet()) {
            JsonArray arr = new JsonArray();
            e.getValue().forEach(arr::add);
            o.add(e.getKey(), arr);
        }
        return o;
    }

    /**
     * The saved file always has all four sections, so a file first read as a plain player map is
     * rewritten in sectioned form on the next save.
     */
    private static JsonObject buildRoot() {
        JsonObject root = new JsonObject();
        JsonArray cm = new JsonArray();
        contentMods.forEach(cm::add);
        root.add("contentMods", cm);
        root.add("assignments", toJson(assignments));
        JsonArray bi = new JsonArray();
        bannedItems.forEach(bi::add);
        root.add("bannedItems", bi);
        root.add("players", toJson(players));
        return root;
    }

    /**
     * Records the new modification time after writing so the next checkReload does not reparse
     * this write; on failure the in-memory change remains and the error is only logged.
     */
    private static void save() {
        try {
            Files.writeString(FILE, GSON.toJson(buildRoot()));
            lastModified = Files.getLastModifiedTime(FILE).toMillis();
        } catch (Exception e) {
            LOGGER.error("[PickupDeleter] Failed to save {}", FILE, e);
        }
    }

    /**
     * Called by load only when the file is missing; load then reads the written sample back like
     * any other file.
     */
    private static void writeExample() throws Exception {
        JsonObject root = new JsonObject();

        JsonArray cm = new JsonArray();
        cm.add("examplemod_a");
        cm.add("examplemod_b");
        root.add("contentMods", cm);

        JsonObject assign = new JsonObject();
        JsonArray nameAssignments = new JsonArray();
        nameAssignments.add("examplemod_a");
        assign.add("ExampleUsername", nameAssignments);
        root.add("assignments", assign);

        // Banned for everyone; item entries only.
        JsonArray banned = new JsonArray();
        banned.add("examplemod_c:some_banned_item");
        root.add("bannedItems", banned);

        JsonObject playerRulesJson = new JsonObject();
        // An empty "*" list applies no rules to everyone.
        playerRulesJson.add("*", new JsonArray());
        JsonArray extra = new JsonArray();
        extra.add("#forge:ingots/iron");
        extra.add("enchant:examplemod_b:*");                 // strip every enchantment from mod_b
        extra.add("effect:examplemod_b:some_effect");       // block a potion effect from mod_b
        playerRulesJson.add("ExampleUsername", extra);
        root.add("players", playerRulesJson);

        // The config directory is created first, since the file is written directly inside it.
        Files.createDirectories(FILE.getParent());
        Files.writeString(FILE, GSON.toJson(root));
    }
}
