// Stand-in for Minecraft's ServerLevel: the world a server player is in.
package net.minecraft.server.level;

public class ServerLevel {
}
