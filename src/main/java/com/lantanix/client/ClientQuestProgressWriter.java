/*
 * Saves the current player's FTB Quests progress to quest storage while connected to a remote
 * server. writeForCurrentClient checks the connection state and asks ClientFtbQuestProgressReader
 * for a snapshot. It then stores that snapshot under the resolved modpack name and the server's
 * display name, returning true only when a record was written.
 */
package com.lantanix.client;

import com.lantanix.ModpackNameResolver;
import com.lantanix.QuestProgressSnapshot;
import com.lantanix.QuestProgressStorage;

import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ServerData;

final class ClientQuestProgressWriter
{
    private ClientQuestProgressWriter()
    {
    }

    static boolean writeForCurrentClient()
    {
        Minecraft minecraft = Minecraft.getInstance();
        // Only handles a player connected to a remote server, not an integrated one.
        if (minecraft.player == null || minecraft.getSingleplayerServer() != null)
        {
            return false;
        }

        Optional<QuestProgressSnapshot> snapshot = ClientFtbQuestProgressReader.readProgress();
        if (!snapshot.isPresent())
        {
            // False here covers both the mod being absent and quest data that is unsynced or
            // unreadable.
            return false;
        }

        QuestProgressStorage.updateRecord(
            ModpackNameResolver.resolve(),
            resolveMultiplayerWorldName(minecraft),
            snapshot.get()
        );
        return true;
    }

    private static String resolveMultiplayerWorldName(Minecraft minecraft)
    {
        ServerData serverData = minecraft.getCurrentServer();
        if (serverData != null)
        {
            // The server list name is preferred over the address, both trimmed; a blank name with
            // a set address yields the trimmed address.
            if (serverData.name != null && !serverData.name.trim().isEmpty())
            {
                return serverData.name.trim();
            }
            if (serverData.ip != null && !serverData.ip.trim().isEmpty())
            {
                return serverData.ip.trim();
            }
        }

        // Used when there is no server data or both name and address are blank.
        return "Multiplayer Server";
    }
}
