// Stand-in for Better Questing's QuestingAPI: the UUID a player's quest progress is kept under.
package betterquesting.api.api;

import java.util.UUID;

import net.minecraft.world.entity.player.Player;

public final class QuestingAPI {
    private QuestingAPI() {
    }

    public static UUID getQuestingUUID(Player player) {
        return player.getUUID();
    }
}
