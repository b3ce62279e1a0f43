// Stand-in for Minecraft's ServerPlayer: a player on a server; system messages go to its chat, kept and printed.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public final MinecraftServer server;
    public final List<Component> chat = new ArrayList<>();

    public ServerPlayer(MinecraftServer server, UUID uuid) {
        super(uuid);
        this.server = server;
    }

    public ServerLevel serverLevel() {
        return server.overworld();
    }

    public void sendSystemMessage(Component message) {
        chat.add(message);
        System.out.println("[Chat] " + message.getString());
    }
}
