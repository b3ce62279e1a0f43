/*
 * Entry point for the mod. On construction it calls TrackerConfig.repairConfigFileBeforeLoad, then
 * registers the common config spec as lantanix-common.toml, then subscribes a TrackerEvents
 * instance to the NeoForge game event bus.
 */
package com.lantanix;

import com.mojang.logging.LogUtils;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.NeoForge;

import org.slf4j.Logger;

@Mod(LantaNix.MODID)
public class LantaNix {
    public static final String MODID = "lantanix";
    public static final String DISPLAY_NAME = "LantaNix";
    public static final Logger LOGGER = LogUtils.getLogger();

    public LantaNix(IEventBus modEventBus, ModContainer modContainer) {
        TrackerConfig.repairConfigFileBeforeLoad();
        modContainer.registerConfig(ModConfig.Type.COMMON, TrackerConfig.SPEC, MODID + "-common.toml");
        NeoForge.EVENT_BUS.register(new TrackerEvents());
    }
}
