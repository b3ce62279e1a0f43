// Stand-in for The Vault's QuestStatesData: each player's quest state and the quest config it hands out, as the host or a test sets them.
package iskallia.vault.world.data;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public class QuestStatesData {
    public static QuestStatesData INSTANCE;
    public final Map<UUID, QuestState> states = new ConcurrentHashMap<>();

    public static QuestStatesData get() {
        return INSTANCE;
    }

    public QuestState getState(ServerPlayer player) {
        return states.get(player.getUUID());
    }

    public static class QuestState {
        public final List<String> completed = new ArrayList<>();
        public final QuestConfig config = new QuestConfig();

        public List<String> getCompleted() {
            return completed;
        }

        public QuestConfig getConfig(ServerLevel level) {
            return config;
        }
    }

    public static class QuestConfig {
        public final List<String> quests = new ArrayList<>();

        public List<String> getQuests() {
            return quests;
        }
    }
}
