// Stand-in for Minecraft's ServerPlayer.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class ServerPlayer extends Player {
    private final boolean creative;

    public ServerPlayer(Level level, GameProfile gameProfile, boolean creative) {
        super(level, gameProfile);
        this.creative = creative;
    }

    /**
     * Fixed at join, unlike Minecraft, which reads the current game mode.
     */
    @Override
    public boolean isCreative() { return creative; }
}
