// Stand-in for Minecraft's Registry.
package net.minecraft.core;

import java.util.*;
import net.minecraft.resources.*;

public class Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, Holder<T>> byId = new HashMap<>();
    private final Map<T, Holder<T>> byValue = new HashMap<>();

    public Registry(ResourceKey<? extends Registry<T>> key) { this.key = key; }

    public static <T> Holder<T> registerForHolder(Registry<T> registry, ResourceLocation id, T value) {
        Holder<T> holder = new Holder<>(new ResourceKey<>(registry.key.location(), id), value);
        // A duplicate id is overwritten here, whereas Minecraft's registry throws.
        registry.byId.put(id, holder);
        registry.byValue.put(value, holder);
        return holder;
    }

    public boolean containsKey(ResourceLocation id) { return byId.containsKey(id); }

    public ResourceLocation getKey(T value) {
        Holder<T> holder = byValue.get(value);
        return holder == null ? null : holder.unwrapKey().get().location();
    }

    public Optional<Holder<T>> getHolder(ResourceLocation id) { return Optional.ofNullable(byId.get(id)); }

    /**
     * Gives null for an unregistered value, where Minecraft returns a direct holder.
     */
    public Holder<T> wrapAsHolder(T value) { return byValue.get(value); }
}
