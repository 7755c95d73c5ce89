// Stand-in for Minecraft's Entity.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public abstract class Entity {
    private final Level level;
    private boolean removed;

    protected Entity(Level level) { this.level = level; }

    public Level level() { return level; }

    /**
     * Only sets the flag; the Level list still holds the entity.
     */
    public void discard() { removed = true; }

    public boolean isRemoved() { return removed; }
}
