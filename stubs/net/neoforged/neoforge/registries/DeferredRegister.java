// Stand-in for NeoForge (not the real thing): only what Magical Chalk calls.
package net.neoforged.neoforge.registries;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;

/**
 * Entries named under a namespace, created and registered when the mod bus it was registered on
 * fires RegisterEvent (the launcher posts it).
 */
public class DeferredRegister<T> {
    private final Registry<T> registry;
    private final String namespace;
    private final Map<DeferredHolder<T, ? extends T>, Supplier<? extends T>> entries = new LinkedHashMap<>();
    private boolean registered;

    protected DeferredRegister(Registry<T> registry, String namespace) {
        this.registry = registry;
        this.namespace = namespace;
    }

    public static <T> DeferredRegister<T> create(Registry<T> registry, String namespace) {
        return new DeferredRegister<>(registry, namespace);
    }

    public static Items createItems(String namespace) {
        return new Items(namespace);
    }

    public String getNamespace() { return namespace; }

    @SuppressWarnings("unchecked")
    public <I extends T> DeferredHolder<T, I> register(String name, Supplier<? extends I> supplier) {
        if (registered) {
            throw new IllegalStateException("Cannot register new entries after RegisterEvent has been fired");
        }
        DeferredHolder<T, I> holder = (DeferredHolder<T, I>) createHolder(ResourceLocation.fromNamespaceAndPath(namespace, name));
        entries.put(holder, supplier);
        return holder;
    }

    protected DeferredHolder<T, ? extends T> createHolder(ResourceLocation id) {
        return new DeferredHolder<>(id);
    }

    /** Listens for RegisterEvent on the (mod) bus. */
    public void register(IEventBus bus) {
        // In this stub, any RegisterEvent starts registration, and calling this again only adds
        // another listener; NeoForge checks the event's registry key and throws if a second bus is
        // given.
        bus.addListener(RegisterEvent.class, event -> registerEntries());
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void registerEntries() {
        if (registered) {
            return;
        }
        registered = true;
        for (Map.Entry<DeferredHolder<T, ? extends T>, Supplier<? extends T>> entry : new ArrayList<>(entries.entrySet())) {
            T value = entry.getValue().get();
            ResourceLocation id = entry.getKey().getId();
            ((DeferredHolder) entry.getKey()).bind(value);
            onRegistered(id, value);
        }
    }

    protected void onRegistered(ResourceLocation id, T value) {
        Registry.register(registry, id, value);
    }

    public static class Items extends DeferredRegister<Item> {
        protected Items(String namespace) {
            super(BuiltInRegistries.ITEM, namespace);
        }

        @Override
        @SuppressWarnings("unchecked")
        public <I extends Item> DeferredItem<I> register(String name, Supplier<? extends I> supplier) {
            return (DeferredItem<I>) super.register(name, supplier);
        }

        @Override
        protected DeferredHolder<Item, ? extends Item> createHolder(ResourceLocation id) {
            return new DeferredItem<>(id);
        }
    }
}
