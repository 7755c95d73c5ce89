// Stand-in for Minecraft's Holder.
package net.minecraft.core;

import java.util.*;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

public class Holder<T> {
    private final ResourceKey<T> key;
    private final T value;
    private final Set<TagKey<T>> tags = new HashSet<>();

    Holder(ResourceKey<T> key, T value) {
        this.key = key;
        this.value = value;
    }

    public T value() { return value; }

    public Optional<ResourceKey<T>> unwrapKey() { return Optional.of(key); }

    public boolean is(TagKey<T> tag) { return tags.contains(tag); }

    /**
     * Adds to the bound tags, whereas Minecraft's bindTags replaces them.
     */
    public void bindTags(Collection<TagKey<T>> tags) { this.tags.addAll(tags); }
}
