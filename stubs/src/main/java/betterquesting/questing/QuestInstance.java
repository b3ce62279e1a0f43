// Stand-in for Better Questing's QuestInstance: a quest and the players who completed it.
package betterquesting.questing;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class QuestInstance {
    public final Set<UUID> completedBy = new HashSet<>();

    public boolean isComplete(UUID uuid) {
        return completedBy.contains(uuid);
    }
}
