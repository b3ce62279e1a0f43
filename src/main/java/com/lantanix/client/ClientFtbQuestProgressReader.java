/*
 * Reads the local player's quest completion counts from the FTB Quests mod, entirely through
 * reflection, so this code has no compile-time dependency on that mod. readProgress checks that
 * the mod is loaded and fetches its static PROXY. It confirms that client data is loaded, then
 * gets the quest file and player data from the proxy. It collects every Quest object and counts
 * those the player data reports as completed. Any reflective or cast failure yields an empty
 * result, and the shared lastFailureMessage field keeps repeated identical warnings out of the
 * log.
 */
package com.lantanix.client;

import com.lantanix.QuestProgressSnapshot;
import com.lantanix.LantaNix;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.neoforged.fml.ModList;

final class ClientFtbQuestProgressReader
{
    /**
     * Holds the message of the last logged failure, and is cleared on a successful count so that
     * the same failure is logged again if it recurs later.
     */
    private static String lastFailureMessage = "";

    private ClientFtbQuestProgressReader()
    {
    }

    static Optional<QuestProgressSnapshot> readProgress()
    {
        // Returning early here means Class.forName below is never reached when the mod's classes
        // are absent.
        if (!ModList.get().isLoaded("ftbquests"))
        {
            return Optional.empty();
        }

        try
        {
            Object proxy = getFtbQuestsProxy();
            // Unsynced data gives an empty result rather than a zero count, so no misleading
            // 0-of-N snapshot is produced.
            if (proxy == null || !isClientDataLoaded(proxy))
            {
                return Optional.empty();
            }

            Object questFile = invokeNoArg(proxy, "getClientQuestFile");
            Object teamData = invokeNoArg(proxy, "getClientPlayerData");
            if (questFile == null || teamData == null)
            {
                return Optional.empty();
            }

            List<?> quests = getQuests(questFile);
            if (quests.isEmpty())
            {
                // An empty quest list is still a successful read and produces a 0 of 0 snapshot.
                return Optional.of(QuestProgressSnapshot.of("FTB Quests", 0, 0));
            }

            int completed = countCompletedQuests(teamData, quests);
            lastFailureMessage = "";
            return Optional.of(QuestProgressSnapshot.of("FTB Quests", completed, quests.size()));
        }
        catch (ReflectiveOperationException | ClassCastException exception)
        {
            return logFailure(
                "Could not read client FTB Quests progress. LantaNix will retry after quest data syncs.",
                exception
            );
        }
    }

    private static Object getFtbQuestsProxy() throws ReflectiveOperationException
    {
        Class<?> ftbQuestsClass = Class.forName("dev.ftb.mods.ftbquests.FTBQuests");
        Field proxyField = ftbQuestsClass.getField("PROXY");
        // PROXY is read as a static field, hence the null receiver.
        return proxyField.get(null);
    }

    private static boolean isClientDataLoaded(Object proxy) throws ReflectiveOperationException
    {
        // A proxy without this method is treated as already loaded.
        Method isClientDataLoaded = findMethod(proxy.getClass(), "isClientDataLoaded");
        // A missing method counts as loaded, and a non-Boolean return raises ClassCastException,
        // which readProgress catches.
        return isClientDataLoaded == null || (Boolean)isClientDataLoaded.invoke(proxy);
    }

    private static Object invokeNoArg(Object target, String methodName) throws ReflectiveOperationException
    {
        Method method = findMethod(target.getClass(), methodName);
        // Null here means no public zero-argument method of that name was found (or the method
        // itself returned null); readProgress treats either as not ready.
        return method == null ? null : method.invoke(target);
    }

    private static List<?> getQuests(Object questFile) throws ReflectiveOperationException
    {
        Class<?> questClass = Class.forName("dev.ftb.mods.ftbquests.quest.Quest");
        Method collect = findMethod(questFile.getClass(), "collect", Class.class);
        if (collect == null)
        {
            // Turning a missing method into an exception routes it through the same catch and log
            // path as other reflective failures.
            throw new NoSuchMethodException("collect(Class)");
        }

        Object result = collect.invoke(questFile, questClass);
        // Each supported result is copied into a List, because the caller needs both size() and a
        // second pass over the quests.
        if (result instanceof Collection)
        {
            return new ArrayList<>((Collection<?>)result);
        }
        if (result instanceof Stream)
        {
            return ((Stream<?>)result).collect(Collectors.toList());
        }
        if (result instanceof Iterable)
        {
            List<Object> quests = new ArrayList<>();
            for (Object quest : (Iterable<?>)result)
            {
                quests.add(quest);
            }
            return quests;
        }

        // Unrecognised result types, including null, raise ClassCastException, which readProgress
        // catches and logs.
        throw new ClassCastException("Unsupported quest collection type: " + result);
    }

    private static int countCompletedQuests(Object teamData, List<?> quests) throws ReflectiveOperationException
    {
        int completed = 0;
        for (Object quest : quests)
        {
            // The lookup runs per quest because the matching overload depends on each quest's
            // runtime class.
            Method isCompleted = findMethodForArgument(teamData.getClass(), "isCompleted", quest);
            if (isCompleted == null)
            {
                throw new NoSuchMethodException("isCompleted(" + quest.getClass().getName() + ")");
            }

            if ((Boolean)isCompleted.invoke(teamData, quest))
            {
                completed++;
            }
        }
        return completed;
    }

    /**
     * Only public methods are searched, inherited ones included, and the first match wins. With no
     * parameter types, only a zero-argument method matches.
     */
    private static Method findMethod(Class<?> type, String name, Class<?>... parameterTypes)
    {
        for (Method method : type.getMethods())
        {
            if (method.getName().equals(name))
            {
                if (parameterTypes.length == 0 && method.getParameterCount() == 0)
                {
                    return method;
                }
                if (parameterTypes.length > 0 && hasExactParameters(method, parameterTypes))
                {
                    return method;
                }
            }
        }
        return null;
    }

    private static boolean hasExactParameters(Method method, Class<?>... parameterTypes)
    {
        Class<?>[] actualParameterTypes = method.getParameterTypes();
        if (actualParameterTypes.length != parameterTypes.length)
        {
            return false;
        }

        for (int index = 0; index < actualParameterTypes.length; index++)
        {
            // Types must be equal, not just assignable, so for example collect(Object) would not
            // match a Class argument.
            if (!actualParameterTypes[index].equals(parameterTypes[index]))
            {
                return false;
            }
        }
        return true;
    }

    private static Method findMethodForArgument(Class<?> type, String name, Object argument)
    {
        for (Method method : type.getMethods())
        {
            Class<?>[] parameterTypes = method.getParameterTypes();
            // Unlike findMethod, a parameter declared as any supertype or interface of the
            // argument's class matches, and the return type must be boolean or Boolean.
            if (
                method.getName().equals(name)
                    && parameterTypes.length == 1
                    && parameterTypes[0].isAssignableFrom(argument.getClass())
                    && (method.getReturnType() == boolean.class || method.getReturnType() == Boolean.class)
            )
            {
                return method;
            }
        }
        return null;
    }

    private static Optional<QuestProgressSnapshot> logFailure(String message, Exception exception)
    {
        // Log each distinct failure only once until a read succeeds again.
        if (!message.equals(lastFailureMessage))
        {
            LantaNix.LOGGER.warn(message, exception);
            lastFailureMessage = message;
        }
        // The result is always empty, so readProgress can return it directly from its catch block.
        return Optional.empty();
    }
}
