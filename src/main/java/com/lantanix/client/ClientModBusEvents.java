/*
 * Client-only mod-bus listener that registers the open-menu key mapping during
 * RegisterKeyMappingsEvent, which lists it in the controls screen and lets consumeClick report its
 * presses.
 */
package com.lantanix.client;

import com.lantanix.LantaNix;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;

@EventBusSubscriber(modid = LantaNix.MODID, bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
final class ClientModBusEvents {
    private ClientModBusEvents() {
    }

    @SubscribeEvent
    static void onRegisterKeyMappings(RegisterKeyMappingsEvent event) {
        event.register(ClientEvents.OPEN_MENU);
    }
}
