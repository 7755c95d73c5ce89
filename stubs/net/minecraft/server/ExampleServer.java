// Stand-in for the dedicated server and mod loader: loads the mod, then plays console lines.
package net.minecraft.server;

import com.example.pickupdeleter.PickupDeleter;
import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.function.Supplier;
import java.util.stream.IntStream;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.*;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.*;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.effect.*;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.*;
import net.minecraft.world.item.*;
import net.minecraft.world.item.enchantment.*;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.fml.*;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerContainerEvent;
import top.theillusivec4.curios.api.CuriosApi;

public final class ExampleServer {
    public static final Level LEVEL = new Level();
    private static final Registry<Enchantment> ENCHANTMENTS = new Registry<>(Registries.ENCHANTMENT);
    private static final Map<String, ServerPlayer> PLAYERS = new HashMap<>();

    public static CommandDispatcher<CommandSourceStack> start() {
        ModList.of(PickupDeleter.MODID, "curios");
        new PickupDeleter(BusBuilder.builder().build(), new ModContainer(PickupDeleter.MODID));
        return NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(new CommandDispatcher<>())).getDispatcher();
    }

    public static void main(String[] args) throws IOException {
        CommandDispatcher<CommandSourceStack> commands = start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            try {
                if (line.startsWith("/")) commands.execute(line.substring(1), new CommandSourceStack(4));
                else if (!line.isBlank()) System.out.println(play(line.trim().split("\\s+")));
            } catch (Exception e) {
                System.out.println("Error: " + e.getMessage());
            }
        }
    }

    private static String play(String[] w) {
        ServerPlayer player = PLAYERS.get(w[1]);
        String result = switch (w[0]) {
            case "join" -> {
                PLAYERS.put(w[1], player = join(w[1], w.length > 2 && w[2].equals("creative")));
                yield "joined";
            }
            case "tag" -> {
                bindTag(w[1], Arrays.copyOfRange(w, 2, w.length));
                yield "bound";
            }
            case "pickup" -> {
                // This entity never joins the level, so no join event fires for it, unlike an item
                // lying in a world.
                ItemEntity entity = new ItemEntity(LEVEL, stack(w[2], Arrays.copyOfRange(w, 3, w.length)));
                entity.playerTouch(player);
                yield entity.isRemoved() ? "item entity removed" : "item entity left on the ground";
            }
            case "spawn" -> LEVEL.addFreshEntity(new ItemEntity(LEVEL, stack(w[1]))) ? "spawned" : "blocked";
            case "open" -> {
                SimpleContainer chest = new SimpleContainer(Arrays.stream(w, 2, w.length).map(ExampleServer::stack).toArray(ItemStack[]::new));
                AbstractContainerMenu menu = new AbstractContainerMenu();
                for (int i = 0; i < chest.getContainerSize(); i++) menu.slots.add(new Slot(chest, i));
                NeoForge.EVENT_BUS.post(new PlayerContainerEvent.Open(player, menu));
                yield "chest holds " + menu.slots.stream().map(slot -> describe(slot.getItem())).toList();
            }
            case "equip" -> {
                CuriosApi.getCuriosInventory(player).get().getEquippedCurios().setStackInSlot(0, stack(w[2]));
                yield "equipped";
            }
            case "effect" -> player.addEffect(new MobEffectInstance(effect(w[2]))) ? "applied" : "not applied";
            case "tick" -> {
                for (int i = w.length > 2 ? Integer.parseInt(w[2]) : 1; i > 0; i--) player.tick();
                yield "ticked";
            }
            default -> "unknown line";
        };
        return player == null ? result : result + "; " + describe(player);
    }

    public static ServerPlayer join(String name, boolean creative) {
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        return new ServerPlayer(LEVEL, new GameProfile(id, name), creative);
    }

    private static <T> Holder<T> registered(Registry<T> registry, String id, Supplier<T> factory) {
        ResourceLocation location = ResourceLocation.parse(id);
        return registry.getHolder(location).orElseGet(() -> Registry.registerForHolder(registry, location, factory.get()));
    }

    public static void bindTag(String tag, String... items) {
        TagKey<Item> key = TagKey.create(Registries.ITEM, ResourceLocation.parse(tag));
        for (String id : items) BuiltInRegistries.ITEM.wrapAsHolder(item(id)).bindTags(List.of(key));
    }

    public static Item item(String id) { return registered(BuiltInRegistries.ITEM, id, Item::new).value(); }

    public static Holder<MobEffect> effect(String id) { return registered(BuiltInRegistries.MOB_EFFECT, id, MobEffect::new); }

    public static ItemStack stack(String id, String... enchantments) {
        ItemStack stack = new ItemStack(item(id));
        if (enchantments.length == 0) return stack;
        ItemEnchantments.Mutable mutable = new ItemEnchantments.Mutable(ItemEnchantments.EMPTY);
        for (String enchantment : enchantments) mutable.set(registered(ENCHANTMENTS, enchantment, Enchantment::new), 1);
        boolean book = stack.getItem() == item("enchanted_book");
        stack.set(book ? DataComponents.STORED_ENCHANTMENTS : DataComponents.ENCHANTMENTS, mutable.toImmutable());
        return stack;
    }

    private static String id(Holder<?> holder) { return holder.unwrapKey().get().location().toString(); }

    public static String describe(ItemStack stack) {
        if (stack.isEmpty()) return "empty";
        String text = BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
        for (ItemEnchantments e : Arrays.asList(stack.get(DataComponents.ENCHANTMENTS), stack.get(DataComponents.STORED_ENCHANTMENTS))) {
            if (e != null) text += e.keySet().stream().map(ExampleServer::id).toList();
        }
        return text;
    }

    private static String describe(ServerPlayer player) {
        return player.getGameProfile().getName() + " holds " + IntStream.range(0, 36).mapToObj(player.getInventory()::getItem)
                        .filter(stack -> !stack.isEmpty()).map(ExampleServer::describe).toList()
                + ", curio " + describe(CuriosApi.getCuriosInventory(player).get().getEquippedCurios().getStackInSlot(0))
                + ", effects " + player.getActiveEffects().stream().map(e -> id(e.getEffect())).toList();
    }
}
