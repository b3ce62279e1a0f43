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
        Minecraft minecraft = Minecraft.func_71410_x();
        // Only handles a player connected to a remote server, not an integrated one.
        if (minecraft.field_71439_g == null || minecraft.func_71401_C() != null)
        {
            return false;
        }

        Optional<QuestProgressSnapshot> snapshot = ClientFtbQuestProgressReader.readProgress();
        if (!snapshot.isPresent())
        {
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
        ServerData serverData = minecraft.func_147104_D();
        if (serverData != null)
        {
            if (serverData.field_78847_a != null && !serverData.field_78847_a.trim().isEmpty())
            {
                return serverData.field_78847_a.trim();
            }
            if (serverData.field_78845_b != null && !serverData.field_78845_b.trim().isEmpty())
            {
                return serverData.field_78845_b.trim();
            }
        }

        return "Multiplayer Server";
    }
}
