/*
 * Declares the client key mapping, bound to U by default, that ClientModBusEvents registers and
 * ClientForgeBusEvents polls to open the menu.
 */
package com.lantanix.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;

public final class ClientEvents {
    static final KeyMapping OPEN_MENU = new KeyMapping(
            "key.lantanix.open_menu",
            InputConstants.Type.KEYSYM,
            InputConstants.KEY_U,
            "key.categories.lantanix");

    private ClientEvents() {
    }
}
