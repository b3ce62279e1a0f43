// Stand-in for FTB Quests' TeamData: the quests a player's team has completed, as the host or a test sets them.
package dev.ftb.mods.ftbquests.quest;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.entity.player.Player;

public class TeamData {
    private static final Map<UUID, TeamData> BY_PLAYER = new ConcurrentHashMap<>();
    public final Set<Quest> completed = ConcurrentHashMap.newKeySet();

    public static TeamData get(Player player) {
        return BY_PLAYER.computeIfAbsent(player.getUUID(), uuid -> new TeamData());
    }

    public boolean isCompleted(Quest quest) {
        return completed.contains(quest);
    }
}
