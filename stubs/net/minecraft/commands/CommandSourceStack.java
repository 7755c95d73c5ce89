// Stand-in for Minecraft's CommandSourceStack.
package net.minecraft.commands;

import java.util.function.Supplier;
import net.minecraft.network.chat.Component;

public class CommandSourceStack {
    private final int permissionLevel;

    public CommandSourceStack(int permissionLevel) { this.permissionLevel = permissionLevel; }

    public boolean hasPermission(int level) { return permissionLevel >= level; }

    /**
     * Prints only; Minecraft also broadcasts to operators when allowLogging is true.
     */
    public void sendSuccess(Supplier<Component> message, boolean allowLogging) { System.out.println(message.get().getString()); }

    public void sendFailure(Component message) { System.out.println("Failed: " + message.getString()); }
}
