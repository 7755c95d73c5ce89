// Stand-in for Minecraft's ResourceLocation.
package net.minecraft.resources;

public final class ResourceLocation {
    private final String namespace;
    private final String path;

    private ResourceLocation(String namespace, String path) {
        this.namespace = namespace;
        this.path = path;
    }

    public static ResourceLocation parse(String id) {
        ResourceLocation location = tryParse(id);
        // Throws IllegalArgumentException here, whereas Minecraft throws its
        // ResourceLocationException.
        if (location == null) throw new IllegalArgumentException("Invalid resource location: " + id);
        return location;
    }

    public static ResourceLocation tryParse(String id) {
        // An empty namespace before the colon is rejected here, whereas Minecraft falls back to
        // minecraft.
        int colon = id.indexOf(':');
        String namespace = colon < 0 ? "minecraft" : id.substring(0, colon);
        String path = id.substring(colon + 1);
        return namespace.matches("[a-z0-9_.-]+") && path.matches("[a-z0-9/._-]+")
                ? new ResourceLocation(namespace, path) : null;
    }

    public String getNamespace() { return namespace; }

    @Override
    public String toString() { return namespace + ":" + path; }

    @Override
    public boolean equals(Object other) {
        return other instanceof ResourceLocation location && toString().equals(location.toString());
    }

    @Override
    public int hashCode() { return toString().hashCode(); }
}
