/*
 * Builds a completed-versus-total QuestProgressSnapshot for one player from the_vault's
 * QuestStatesData, looked up by class and method name at run time. It returns empty when the mod
 * isn't loaded, when the data holder is null, or on any reflective or runtime failure. A player
 * with no state counts as 0 of 0.
 */
package com.lantanix;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Optional;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.ModList;

/** Reads The Vault/Vault Hunters quest state through reflection. */
public final class VaultHuntersQuestProgressReader {
    /**
     * Last warning that was logged. It is set back to empty after a successful read, so the next
     * failure is logged again.
     */
    private static String lastFailureMessage = "";

    private VaultHuntersQuestProgressReader() {
    }

    public static Optional<QuestProgressSnapshot> readProgress(ServerPlayer player) {
        // Checked first so the class lookup is never attempted when the mod is absent.
        if (!ModList.get().isLoaded("the_vault")) {
            return Optional.empty();
        }

        try {
            Class<?> questStatesDataClass = Class.forName("iskallia.vault.world.data.QuestStatesData");
            Method getData = questStatesDataClass.getMethod("get");
            // get is static, so it is invoked with a null receiver.
            Object questStatesData = getData.invoke(null);
            if (questStatesData == null) {
                return Optional.empty();
            }

            Object state = questStatesDataClass.getMethod("getState", ServerPlayer.class).invoke(questStatesData, player);
            if (state == null) {
                return Optional.of(QuestProgressSnapshot.of("The Vault", 0, 0));
            }

            int completed = sizeOf(state.getClass().getMethod("getCompleted").invoke(state));
            Object level = getServerLevel(player);
            Object config = state.getClass()
                    .getMethod("getConfig", Class.forName("net.minecraft.server.level.ServerLevel"))
                    .invoke(state, level);
            // Without a config, total falls back to completed: 3 completed is reported as 3 of 3.
            int total = config == null
                    ? completed
                    : sizeOf(config.getClass().getMethod("getQuests").invoke(config));

            lastFailureMessage = "";
            return Optional.of(QuestProgressSnapshot.of("The Vault", completed, total));
        } catch (ReflectiveOperationException | RuntimeException exception) {
            return logFailure("Could not read The Vault quest progress. " + LantaNix.DISPLAY_NAME + " will show null until it can read progress.", exception);
        }
    }

    /**
     * Tries the public method serverLevel(), then getLevel(), then a public level field. Only
     * NoSuchMethodException moves on to the next option; any other reflective error reaches the
     * catch in readProgress.
     */
    private static Object getServerLevel(ServerPlayer player) throws ReflectiveOperationException {
        try {
            return player.getClass().getMethod("serverLevel").invoke(player);
        } catch (NoSuchMethodException ignored) {
            try {
                return player.getClass().getMethod("getLevel").invoke(player);
            } catch (NoSuchMethodException secondIgnored) {
                Field level = player.getClass().getField("level");
                return level.get(player);
            }
        }
    }

    /**
     * A result that is not a Collection, null included, counts as zero.
     */
    private static int sizeOf(Object value) {
        if (value instanceof Collection<?> collection) {
            return collection.size();
        }
        return 0;
    }

    private static Optional<QuestProgressSnapshot> logFailure(String message, Exception exception) {
        // readProgress always passes the same text, so after the first logged failure further
        // failures stay silent until a successful read clears the message.
        if (!message.equals(lastFailureMessage)) {
            LantaNix.LOGGER.warn(message, exception);
            lastFailureMessage = message;
        }
        return Optional.empty();
    }
}
