// Stand-in for FTB Quests' BaseQuestFile: the quests of a quest book, as the host or a test sets them.
package dev.ftb.mods.ftbquests.quest;

import java.util.ArrayList;
import java.util.List;

public class BaseQuestFile {
    public final List<Quest> quests = new ArrayList<>();

    public <T> List<T> collect(Class<T> type) {
        return quests.stream().filter(type::isInstance).map(type::cast).toList();
    }
}
