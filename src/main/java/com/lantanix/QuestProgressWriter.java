/*
 * Records a player's quest progress by passing the resolved modpack name, the server's world name
 * and the player's progress snapshot to QuestProgressStorage.updateRecord.
 */
package com.lantanix;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class QuestProgressWriter {
	private QuestProgressWriter() {
	}

	public static void writeFor(ServerPlayer player) {
		writeStatus(player.server, player);
	}

	private static void writeStatus(MinecraftServer server, ServerPlayer player) {
		QuestProgressStorage.updateRecord(
			ModpackNameResolver.resolve(),
			server.getWorldData().getLevelName(),
			QuestProgressReader.readProgress(player)
		);
	}
}
