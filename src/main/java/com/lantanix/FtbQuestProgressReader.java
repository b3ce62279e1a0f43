/*
 * Reads a player's quest completion counts from FTB Quests entirely through reflection, so nothing
 * here links against that mod at compile time. readProgress checks the mod is loaded, fetches the
 * server quest file singleton and the player's team data, collects every Quest from the file, and
 * asks the team data whether each one is completed. Reflection and cast failures become an empty
 * Optional, and lastFailureMessage keeps an identical warning from being logged again until a read
 * succeeds.
 */
package com.lantanix;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.fml.ModList;

public final class FtbQuestProgressReader {
    /**
     * Holds the last warning that was logged. logFailure skips a message equal to it, and a
     * successful count clears it so the next failure is logged again.
     */
    private static String lastFailureMessage = "";

    private FtbQuestProgressReader() {
    }

    /**
     * Returns empty when the mod is absent, no quest file exists, or a lookup fails. A quest file
     * with zero quests yields a 0 of 0 snapshot before any completion check runs.
     */
    public static Optional<QuestProgressSnapshot> readProgress(ServerPlayer player) {
        if (!ModList.get().isLoaded("ftbquests")) {
            return Optional.empty();
        }

        try {
            Object questFile = getServerQuestFile();
            if (questFile == null) {
                return Optional.empty();
            }

            Object teamData = getTeamData(player);
            List<?> quests = getQuests(questFile);
            if (quests.isEmpty()) {
                return Optional.of(QuestProgressSnapshot.of("FTB Quests", 0, 0));
            }

            int completed = countCompletedQuests(teamData, quests);
            lastFailureMessage = "";
            return Optional.of(QuestProgressSnapshot.of("FTB Quests", completed, quests.size()));
        } catch (ReflectiveOperationException | ClassCastException exception) {
            return logFailure("Could not read FTB Quests progress. LantaNix will try again later.",
                    exception);
        }
    }

    private static Object getServerQuestFile() throws ReflectiveOperationException {
        Class<?> serverQuestFileClass = Class.forName("dev.ftb.mods.ftbquests.quest.ServerQuestFile");

        // When a no-arg boolean exists() is present and reports false, there is no singleton, and
        // the null return makes readProgress return empty.
        Method exists = findMethod(serverQuestFileClass, "exists");
        if (exists != null && exists.getParameterCount() == 0 && exists.getReturnType() == boolean.class) {
            boolean hasInstance = (Boolean) exists.invoke(null);
            if (!hasInstance) {
                return null;
            }
        }

        // Prefers a public no-arg getInstance() and falls back to reading an INSTANCE field as a
        // static.
        Method getInstance = findMethod(serverQuestFileClass, "getInstance");
        if (getInstance != null && getInstance.getParameterCount() == 0) {
            return getInstance.invoke(null);
        }

        Field instance = findField(serverQuestFileClass, "INSTANCE");
        return instance == null ? null : instance.get(null);
    }

    private static Object getTeamData(ServerPlayer player) throws ReflectiveOperationException {
        Class<?> teamDataClass = Class.forName("dev.ftb.mods.ftbquests.quest.TeamData");
        Method get = teamDataClass.getMethod("get", Player.class);
        return get.invoke(null, player);
    }

    private static List<?> getQuests(Object questFile) throws ReflectiveOperationException {
        Class<?> questClass = Class.forName("dev.ftb.mods.ftbquests.quest.Quest");
        // The parameter type must be exactly Class, so a collect declared with any other parameter
        // type is not found.
        Method collect = findMethod(questFile.getClass(), "collect", Class.class);
        if (collect == null) {
            throw new NoSuchMethodException("collect(Class)");
        }

        Object result = collect.invoke(questFile, questClass);
        // Turns whatever collect returns into a List: collections are copied, streams are drained
        // and other iterables are walked. Any other result, null included, becomes a
        // ClassCastException that readProgress handles.
        if (result instanceof Collection<?> collection) {
            return new ArrayList<>(collection);
        }

        if (result instanceof Stream<?> stream) {
            return stream.toList();
        }

        if (result instanceof Iterable<?> iterable) {
            List<Object> quests = new ArrayList<>();
            iterable.forEach(quests::add);
            return quests;
        }

        throw new ClassCastException("Unsupported quest collection type: " + result);
    }

    private static int countCompletedQuests(Object teamData, List<?> quests) throws ReflectiveOperationException {
        int completed = 0;
        for (Object quest : quests) {
            // The lookup runs for each quest because the matching overload depends on that quest's
            // runtime class. For example, a quest whose class is a subclass of the parameter type
            // still matches.
            Method isCompleted = findMethodForArgument(teamData.getClass(), "isCompleted", quest);
            if (isCompleted == null) {
                throw new NoSuchMethodException("isCompleted(" + quest.getClass().getName() + ")");
            }

            if ((Boolean) isCompleted.invoke(teamData, quest)) {
                completed++;
            }
        }
        return completed;
    }

    /**
     * Returns the first public method with this name, inherited ones included. With no
     * parameterTypes only a zero-argument method qualifies; otherwise the parameter list must
     * match exactly. The order among overloads follows getMethods, which is unspecified.
     */
    private static Method findMethod(Class<?> type, String name, Class<?>... parameterTypes) {
        for (Method method : type.getMethods()) {
            if (method.getName().equals(name)) {
                if (parameterTypes.length == 0 && method.getParameterCount() == 0) {
                    return method;
                }

                if (parameterTypes.length > 0 && hasExactParameters(method, parameterTypes)) {
                    return method;
                }
            }
        }
        return null;
    }

    private static boolean hasExactParameters(Method method, Class<?>... parameterTypes) {
        Class<?>[] actualParameterTypes = method.getParameterTypes();
        if (actualParameterTypes.length != parameterTypes.length) {
            return false;
        }

        for (int index = 0; index < actualParameterTypes.length; index++) {
            if (!actualParameterTypes[index].equals(parameterTypes[index])) {
                return false;
            }
        }

        return true;
    }

    /**
     * Unlike findMethod, this accepts any single parameter type assignable from the argument's
     * runtime class. It also requires a boolean or Boolean return so the caller can unbox the
     * result.
     */
    private static Method findMethodForArgument(Class<?> type, String name, Object argument) {
        for (Method method : type.getMethods()) {
            Class<?>[] parameterTypes = method.getParameterTypes();
            if (method.getName().equals(name)
                    && parameterTypes.length == 1
                    && parameterTypes[0].isAssignableFrom(argument.getClass())
                    && (method.getReturnType() == boolean.class || method.getReturnType() == Boolean.class)) {
                return method;
            }
        }
        return null;
    }

    /**
     * Tries public fields first, inherited ones included, then fields declared on the type itself.
     * If neither has the name, NoSuchFieldException propagates to readProgress.
     */
    private static Field findField(Class<?> type, String name) throws ReflectiveOperationException {
        try {
            Field field = type.getField(name);
            field.setAccessible(true);
            return field;
        } catch (NoSuchFieldException ignored) {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field;
        }
    }

    /**
     * Always returns empty so callers can return its result directly. The warning and its stack
     * trace are logged only when the message differs from the last one.
     */
    private static Optional<QuestProgressSnapshot> logFailure(String message, Exception exception) {
        if (!message.equals(lastFailureMessage)) {
            LantaNix.LOGGER.warn(message, exception);
            lastFailureMessage = message;
        }
        return Optional.empty();
    }
}
