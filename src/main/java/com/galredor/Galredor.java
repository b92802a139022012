package com.galredor;

import com.galredor.network.GalredorNetworking;
import com.galredor.registry.ModCreativeTabs;
import com.galredor.registry.ModDataComponents;
import com.galredor.registry.ModItems;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Entry point of Galredor: notes and journals with text, drawings,
 * and inserted pictures.
 */
@Mod(Galredor.MOD_ID)
public class Galredor {
    public static final String MOD_ID = "galredor";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    /**
     * Registration happens in the constructor because the mod event bus is handed in here. Payload
     * handlers hook onto the same bus because RegisterPayloadHandlersEvent is fired there.
     */
    public Galredor(IEventBus modEventBus) {
        ModDataComponents.DATA_COMPONENTS.register(modEventBus);
        ModItems.ITEMS.register(modEventBus);
        ModCreativeTabs.TABS.register(modEventBus);
        modEventBus.addListener(this::registerPayloads);
        // The game starts AWT headless, where the clipboard can't be read, so Ctrl+V could never
        // paste a picture. The client clears that before AWT first starts and AWT finds the display
        // itself; macOS stays headless, as AWT can't run there beside the game's window.
        if (FMLEnvironment.dist.isClient() && !System.getProperty("os.name").startsWith("Mac")) {
            System.clearProperty("java.awt.headless");
        }

        LOGGER.info("Galredor loaded: notes & journals ready.");
    }

    private void registerPayloads(RegisterPayloadHandlersEvent event) {
        GalredorNetworking.register(event);
    }
}
