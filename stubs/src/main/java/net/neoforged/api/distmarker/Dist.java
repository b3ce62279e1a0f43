// Stand-in for NeoForge's Dist: the physical sides a subscriber can ask for.
package net.neoforged.api.distmarker;

public enum Dist {
    CLIENT,
    DEDICATED_SERVER
}
