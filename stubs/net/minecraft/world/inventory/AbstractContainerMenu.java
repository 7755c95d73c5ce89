// Stand-in for Minecraft's AbstractContainerMenu.
package net.minecraft.world.inventory;

import java.util.*;

public class AbstractContainerMenu {
    public final List<Slot> slots = new ArrayList<>();
}
