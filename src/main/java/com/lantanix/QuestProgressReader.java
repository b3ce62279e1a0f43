/*
 * Takes quest progress from the first reader that reports any: Vault Hunters, then FTB Quests,
 * then Better Questing. It falls back to an unsupported snapshot, so the result is never null.
 */
package com.lantanix;

import java.util.Optional;

import net.minecraft.server.level.ServerPlayer;

public final class QuestProgressReader {
    private QuestProgressReader() {
    }

    public static QuestProgressSnapshot readProgress(ServerPlayer player) {
        Optional<QuestProgressSnapshot> vaultHuntersProgress = VaultHuntersQuestProgressReader.readProgress(player);
        if (vaultHuntersProgress.isPresent()) {
            return vaultHuntersProgress.get();
        }

        Optional<QuestProgressSnapshot> ftbProgress = FtbQuestProgressReader.readProgress(player);
        return ftbProgress.or(() -> BetterQuestingProgressReader.readProgress(player)).orElseGet(QuestProgressSnapshot::unsupported);
    }
}
