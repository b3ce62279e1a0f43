/*
 * Counts how many Better Questing quests a server player has completed, reaching the mod only
 * through reflection. readProgress gets the quest database singleton, resolves the player's
 * questing UUID, then walks every database entry and calls isComplete on each non-null quest. It
 * returns a snapshot labelled "Better Questing" with the completed and total counts. Reflection
 * and cast failures give an empty result, and the shared lastFailureMessage stops the same warning
 * from being logged again until a successful read clears it.
 */
package com.lantanix;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.ModList;

public final class BetterQuestingProgressReader {
    /**
     * Text of the last warning logged, or empty when none is pending, so logFailure can skip
     * repeats.
     */
    private static String lastFailureMessage = "";

    private BetterQuestingProgressReader() {}

    public static Optional<QuestProgressSnapshot> readProgress(ServerPlayer player) {
        // Returning before any Class.forName call keeps an absent mod from producing a logged
        // failure.
        if (!ModList.get().isLoaded("betterquesting")) return Optional.empty();

        try {
            Object database = getQuestDatabase();
            // A null INSTANCE gives an empty result without logging and leaves lastFailureMessage
            // as it was.
            if (database == null) return Optional.empty();

            UUID playerId = getQuestingUuid(player);
            int completed = 0;
            int total = 0;

            for (Object entry : getQuestEntries(database)) {
                Object quest = entry.getClass().getMethod("getValue").invoke(entry);
                // Entries whose value is null count toward neither figure: three entries, one with
                // a null value and one completed, give 1 of 2.
                if (quest == null) continue;

                total++;
                Method isComplete = quest.getClass().getMethod("isComplete", UUID.class);
                if ((Boolean) isComplete.invoke(quest, playerId)) {
                    completed++;
                }
            }

            // Clearing after a success means the next failure is logged again instead of being
            // suppressed as a repeat.
            lastFailureMessage = "";
            return Optional.of(QuestProgressSnapshot.of("Better Questing", completed, total));
        } catch (ReflectiveOperationException | ClassCastException e) {
            return logFailure("Could not read Better Questing progress. LantaNix will show null until it can read progress.", e);
        }
    }

    private static Object getQuestDatabase() throws ReflectiveOperationException {
        Class<?> databaseClass = Class.forName("betterquesting.questing.QuestDatabase");
        Field instanceField = databaseClass.getField("INSTANCE");
        return instanceField.get(null);
    }

    // Accepts either an iterable or an array of database entries.
    private static Iterable<?> getQuestEntries(Object database) throws ReflectiveOperationException {
        // If the result is null or neither Iterable nor array, this method throws
        // ClassCastException, which readProgress catches and reports like any reflection failure.
        Object entriesObject = database.getClass().getMethod("getEntries").invoke(database);
        if (entriesObject instanceof Iterable) return (Iterable<?>) entriesObject;
        if (entriesObject != null && entriesObject.getClass().isArray()) {
            int length = Array.getLength(entriesObject);
            List<Object> entries = new ArrayList<>(length);
            for (int i = 0; i < length; i++) entries.add(Array.get(entriesObject, i));
            return entries;
        }

        throw new ClassCastException("Unsupported Better Questing entry collection: "
                + (entriesObject == null ? "null" : entriesObject.getClass().getName()));
    }

    // Falls back to the player's profile id when the API returns no UUID.
    private static UUID getQuestingUuid(ServerPlayer player) throws ReflectiveOperationException {
        Class<?> apiClass = Class.forName("betterquesting.api.api.QuestingAPI");
        Method getUuid = apiClass.getMethod("getQuestingUUID", Class.forName("net.minecraft.world.entity.player.Player"));
        Object uuid = getUuid.invoke(null, player);
        return uuid instanceof UUID ? (UUID) uuid : player.getUUID();
    }

    private static Optional<QuestProgressSnapshot> logFailure(String message, Exception apiFailure) {
        // readProgress always passes the same message, so a run of failing reads logs one warning
        // until a successful read resets the stored text.
        if (!message.equals(lastFailureMessage)) {
            LantaNix.LOGGER.warn(message, apiFailure);
            lastFailureMessage = message;
        }
        return Optional.empty();
    }
}
