/*
 * Client-only game-bus listener. On each key input it drains the pending presses of the open-menu
 * key and opens LantaNixScreen when a player exists and no other screen is showing.
 */
package com.lantanix.client;

import com.lantanix.LantaNix;

import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.InputEvent;

@EventBusSubscriber(modid = LantaNix.MODID, value = Dist.CLIENT)
final class ClientForgeBusEvents {
    private ClientForgeBusEvents() {
    }

    @SubscribeEvent
    static void onKeyInput(InputEvent.Key event) {
        Minecraft minecraft = Minecraft.getInstance();
        // The loop consumes every queued click, so presses made while a screen is open do not pile
        // up.
        while (ClientEvents.OPEN_MENU.consumeClick()) {
            if (minecraft.player != null && minecraft.screen == null) {
                minecraft.setScreen(new LantaNixScreen(null));
            }
        }
    }
}
