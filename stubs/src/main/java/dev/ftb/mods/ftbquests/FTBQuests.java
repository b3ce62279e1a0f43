// Stand-in for FTB Quests' mod class: PROXY, the client's copy of the quest data the server synced to it.
package dev.ftb.mods.ftbquests;

import dev.ftb.mods.ftbquests.quest.BaseQuestFile;
import dev.ftb.mods.ftbquests.quest.TeamData;

public class FTBQuests {
    public static final ClientProxy PROXY = new ClientProxy();

    public static class ClientProxy {
        public BaseQuestFile clientQuestFile;
        public TeamData clientPlayerData;

        public boolean isClientDataLoaded() {
            return clientQuestFile != null && clientPlayerData != null;
        }

        public BaseQuestFile getClientQuestFile() {
            return clientQuestFile;
        }

        public TeamData getClientPlayerData() {
            return clientPlayerData;
        }
    }
}
