// Stand-in for NeoForge's InputEvent: Key is posted after a key press has counted its clicks.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

public abstract class InputEvent extends Event {
    public static class Key extends InputEvent {
    }
}
