/*
 * Mod entry point: the constructor wires everything once at load. It registers the server and
 * client config specs, then a listener that re-pushes config values into runtime state whenever a
 * config event fires. It then hooks the item and effect registers and the creative-tab listener
 * onto the mod event bus, sets up networking, and subscribes the event and loot handlers on the
 * global Forge bus.
 */
package com.drabetro.vowforge;

import com.drabetro.vowforge.client.VowConfigScreen;
import com.drabetro.vowforge.net.Net;
import com.drabetro.vowforge.server.VowEffects;
import com.drabetro.vowforge.server.VowEvents;
import com.drabetro.vowforge.server.VowGameRules;
import com.drabetro.vowforge.server.VowLoot;
import com.mojang.logging.LogUtils;

import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.config.ModConfigEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

import org.slf4j.Logger;

/**
 * Vow Forge — binding vows for Jujutsu Kaisen, Forge-only.
 * Registers the configs, the vow tablet, effects, gamerules, networking and event handlers.
 */
@Mod(VowForge.MODID)
public class VowForge {
    public static final String MODID = "vowforge";
    public static final Logger LOG = LogUtils.getLogger();

    /** The mod's version from its mod info, or "?" if the mod container isn't found. */
    public static String version() {
        // Resolves this mod's container by MODID and maps it to its version string; the Optional
        // is empty, and "?" returned, when no container matches.
        return ModList.get().getModContainerById(MODID)
                .map(c -> c.getModInfo().getVersion().toString()).orElse("?");
    }

    /**
     * Holds item suppliers only; VOW_TABLET becomes a real item only after ITEMS.register(bus)
     * below attaches this register to the mod event bus.
     */
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, MODID);
    /** The Binding Vows tablet item. */
    public static final RegistryObject<Item> VOW_TABLET = ITEMS.register("vow_tablet",
            () -> new VowTabletItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.UNCOMMON)));

    public VowForge() {
        IEventBus bus = FMLJavaModLoadingContext.get().getModEventBus();
        ModLoadingContext.get().registerConfig(ModConfig.Type.SERVER, VowConfig.SPEC);
        ModLoadingContext.get().registerConfig(ModConfig.Type.CLIENT, VowConfig.CLIENT_SPEC);
        // Fires for any ModConfigEvent of either registered config; apply() only copies the Black
        // Flash caps into Totals, and it swallows failures if the values are not readable yet.
        bus.addListener((ModConfigEvent e) -> VowConfig.apply());
        // Client config screen
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> VowConfigScreen::register);
        // vowforge* gamerules
        VowGameRules.register();
        ITEMS.register(bus);
        VowEffects.EFFECTS.register(bus);
        bus.addListener(this::tabs);
        Net.init();
        // Registering a class subscribes its static event handlers.
        MinecraftForge.EVENT_BUS.register(VowEvents.class);
        MinecraftForge.EVENT_BUS.register(VowLoot.class);   // jujutsu-mob vanilla-material loot
        LOG.info("Vow Forge loaded");
    }

    private void tabs(BuildCreativeModeTabContentsEvent e) {
        // Only the tab whose key equals f_256869_ gets the tablet; events for every other tab pass
        // through untouched.
        if (e.getTabKey() == CreativeModeTabs.f_256869_) e.accept(VOW_TABLET);
    }
}
