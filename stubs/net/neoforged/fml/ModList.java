// Stand-in for FML's ModList.
package net.neoforged.fml;

import java.util.Set;

public final class ModList {
    private static ModList instance = new ModList(Set.of());

    private final Set<String> loaded;

    private ModList(Set<String> loaded) { this.loaded = loaded; }

    public static ModList of(String... modIds) { return instance = new ModList(Set.of(modIds)); }

    public static ModList get() { return instance; }

    public boolean isLoaded(String modId) { return loaded.contains(modId); }
}
