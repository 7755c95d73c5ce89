package com.example.pickupdeleter;

import com.mojang.logging.LogUtils;

import java.util.HashSet;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class RuleSet {

    private static final String ENCHANT = "enchant:";
    private static final String EFFECT = "effect:";

    private final Set<ResourceLocation> items = new HashSet<>();
    private final Set<String> namespaces = new HashSet<>();
    private final Set<TagKey<Item>> tags = new HashSet<>();

    // Exact ids and whole-namespace wildcards ("modid:*") for enchantment and effect rules.
    private final Set<ResourceLocation> enchantments = new HashSet<>();
    private final Set<String> enchantNamespaces = new HashSet<>();
    private final Set<ResourceLocation> effects = new HashSet<>();
    private final Set<String> effectNamespaces = new HashSet<>();
    /**
     * True if the raw entry refers to an item/tag rather than an enchantment
     * or effect. Untagged entries default to item IDs.
     */
    public static boolean isItemEntry(String raw) {
        String s = raw.trim();
        // Only the exact lowercase prefixes count, so "#" tags and plain ids both land here as
        // item entries.
        return !s.startsWith(ENCHANT) && !s.startsWith(EFFECT);
    }

    /** True if {@code raw} parses into a usable rule for its (item, effect, or enchantment) type. */
    public static boolean isValidEntry(String raw) {
        String s = raw.trim();
        if (s.isEmpty()) {
            return false;
        }
        if (s.startsWith(ENCHANT)) {
            // An empty body after the prefix fails parsing or the wildcard pattern, so "enchant:"
            // alone is rejected.
            return validIdOrWildcard(s.substring(ENCHANT.length()));
        }
        if (s.startsWith(EFFECT)) {
            return validIdOrWildcard(s.substring(EFFECT.length()));
        }
        if (s.startsWith("#")) {
            return ResourceLocation.tryParse(s.substring(1)) != null;
        }
        return validIdOrWildcard(s);
    }

    private static boolean validIdOrWildcard(String s) {
        if (s.endsWith(":*")) {
            // The wildcard namespace is checked against a lowercase pattern because "modid:*" is
            // not itself a parseable id; e.g. "create:*" passes with namespace "create".
            return s.substring(0, s.length() - 2).matches("[a-z0-9_.-]+");
        }
        return ResourceLocation.tryParse(s) != null;
    }

    /** Adds one entry. Returns false if an item or effect id is not registered. */
    public boolean add(String raw) {
        String s = raw.trim();
        if (s.startsWith(ENCHANT)) {
            return addTyped(s.substring(ENCHANT.length()), enchantments, enchantNamespaces, "enchantment", null);
        }
        if (s.startsWith(EFFECT)) {
            return addTyped(s.substring(EFFECT.length()), effects, effectNamespaces, "effect",
                    id -> BuiltInRegistries.MOB_EFFECT.containsKey(id));
        }
        if (s.startsWith("#")) {
            // Tags are not checked for existence; an unknown tag simply never matches.
            tags.add(TagKey.create(Registries.ITEM, ResourceLocation.parse(s.substring(1))));
            return true;
        }
        return addTyped(s, items, namespaces, "item", id -> BuiltInRegistries.ITEM.containsKey(id));
    }

    /**
     * Parses a typed rule body into the id/namespace sets, optionally warning when
     * the id is not a registered {@code what} (a likely typo or missing mod).
     * Returns false only when a registry check is given and the id is not registered.
     */
    private static boolean addTyped(String rest, Set<ResourceLocation> ids, Set<String> ns, String what,
            Predicate<ResourceLocation> registered) {
        if (rest.endsWith(":*")) {
            // Strips the two-character ":*" suffix, so "modid:*" stores "modid"; wildcards are
            // never checked against any registry.
            ns.add(rest.substring(0, rest.length() - 2));
            return true;
        }
        // Unlike isValidEntry, this parses without a null check, so entries should be validated
        // first; a malformed id throws here.
        ResourceLocation id = ResourceLocation.parse(rest);
        // The id is stored even when unregistered, so a typo still sits in the set and only a
        // warning plus false result report it.
        ids.add(id);
        // Enchantments pass no registry check and are always accepted.
        if (registered == null) {
            return true;
        }
        boolean known = registered.test(id);
        if (!known) {
            LogUtils.getLogger().warn("[PickupDeleter] '{}' is not a registered {} (typo, or mod not installed?)", rest, what);
        }
        return known;
    }

    /** True if this item stack should be deleted. */
    public boolean matches(ItemStack stack) {
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        // A namespace rule covers every item from that mod, so it can delete more than the listed
        // ids.
        if (items.contains(id) || namespaces.contains(id.getNamespace())) {
            return true;
        }
        // Tags are tested one by one after the cheaper set lookups, so cost grows with the number
        // of tag rules.
        for (TagKey<Item> tag : tags) {
            if (stack.is(tag)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True if this enchantment id matches an enchantment rule.
     */
    public boolean matchesEnchantment(ResourceLocation id) {
        return enchantments.contains(id) || enchantNamespaces.contains(id.getNamespace());
    }

    /**
     * True if this mob effect id matches an effect rule.
     */
    public boolean matchesEffect(ResourceLocation id) {
        return effects.contains(id) || effectNamespaces.contains(id.getNamespace());
    }

}
