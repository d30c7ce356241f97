/*
 * Declares the mod's two items, chalk and magical chalk, in a deferred item register under the
 * magicalchalk namespace. Each stacks to one, and their suppliers run only once ITEMS is
 * registered with the mod event bus.
 */
package com.norrenor.magicalchalk.init;

import com.norrenor.magicalchalk.item.ChalkItem;
import com.norrenor.magicalchalk.item.MagicalChalkItem;

import net.minecraft.world.item.Item;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModItems {
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("magicalchalk");

    public static final DeferredItem<Item> CHALK = ITEMS.register("chalk",
        () -> new ChalkItem(new Item.Properties().stacksTo(1)));
    public static final DeferredItem<Item> MAGICAL_CHALK = ITEMS.register("magical_chalk",
        () -> new MagicalChalkItem(new Item.Properties().stacksTo(1)));

    private ModItems() {
    }
}
