// Stand-in for FTB Quests' Quest: one quest of a quest book.
package dev.ftb.mods.ftbquests.quest;

public class Quest {
}
