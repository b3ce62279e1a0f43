/*
 * Holds one player's quest counts. unsupported marks no quest system, using the literal name
 * string "null" and zero counts, while of always marks the system as installed.
 */
package com.lantanix;

public record QuestProgressSnapshot(
        boolean questSystemInstalled,
        String questSystemName,
        int completedQuests,
        int totalQuests
) {
    public static QuestProgressSnapshot unsupported() {
        return new QuestProgressSnapshot(false, "null", 0, 0);
    }

    public static QuestProgressSnapshot of(String questSystemName, int completedQuests, int totalQuests) {
        return new QuestProgressSnapshot(true, questSystemName, completedQuests, totalQuests);
    }
}
