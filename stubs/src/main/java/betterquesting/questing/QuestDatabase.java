// Stand-in for Better Questing's QuestDatabase: the quest book's entries by id, as the host or a test sets them.
package betterquesting.questing;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class QuestDatabase {
    public static final QuestDatabase INSTANCE = new QuestDatabase();
    public final List<QuestInstance> quests = new ArrayList<>();

    public List<Map.Entry<Integer, QuestInstance>> getEntries() {
        List<Map.Entry<Integer, QuestInstance>> entries = new ArrayList<>();
        for (int id = 0; id < quests.size(); id++) {
            entries.add(new AbstractMap.SimpleImmutableEntry<>(id, quests.get(id)));
        }
        return entries;
    }
}
