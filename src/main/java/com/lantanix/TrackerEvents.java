/*
 * Server-side listeners that decide when QuestProgressWriter.writeFor runs: on each player login,
 * every 200 server ticks while TrackerConfig reports a data root directory, when the server stops,
 * and through the /lantanix refresh command. The periodic write and the stopping write use only
 * the first player in the server's list. On login it can also send a chat warning with a clickable
 * link to ignorepopup, at most once per player until the server stops.
 */
package com.lantanix;

import com.mojang.brigadier.CommandDispatcher;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public class TrackerEvents {
    /**
     * At the standard 20 ticks per second, 200 ticks is about 10 seconds.
     */
    private static final int PROGRESS_UPDATE_INTERVAL_TICKS = 200;
    /**
     * UUIDs of players already warned. onServerStopping clears it, so a later server started in
     * the same process warns them again.
     */
    private final Set<UUID> warnedPlayers = new HashSet<>();
    /**
     * Counts down once per post-tick from 200. It reaches zero on tick 200, then is reset, so
     * writes are attempted on ticks 200, 400, 600 and so on.
     */
    private int ticksUntilProgressUpdate = PROGRESS_UPDATE_INTERVAL_TICKS;

    @SubscribeEvent
    public void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            maybeWarnMissingOutputPath(player);
            QuestProgressWriter.writeFor(player);
        }
    }

    @SubscribeEvent
    public void onServerTick(ServerTickEvent.Post event) {
        ticksUntilProgressUpdate--;
        if (ticksUntilProgressUpdate > 0) {
            return;
        }

        ticksUntilProgressUpdate = PROGRESS_UPDATE_INTERVAL_TICKS;
        // The countdown is reset before this check, so a missing directory skips only this cycle
        // and the timer keeps running.
        if (!TrackerConfig.hasDataRootDirectory()) {
            return;
        }
        // Only the first listed player's progress is written each cycle.
        writeForFirstOnlinePlayer(event.getServer());
    }

    @SubscribeEvent
    public void onServerStopping(ServerStoppingEvent event) {
        writeForFirstOnlinePlayer(event.getServer());
        warnedPlayers.clear();
    }

    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();
        dispatcher.register(Commands.literal(LantaNix.MODID)
                .executes(context -> {
                    // Running the bare command only prints the usage line.
                    context.getSource().sendSuccess(() -> Component.literal("/" + LantaNix.MODID + " <ignorepopup|refresh>"), false);
                    return 1;
                })
                .then(Commands.literal("ignorepopup")
                        .executes(context -> {
                            // No permission requirement is attached, so any command source can
                            // turn the popup off. The chat link in the warning runs this branch.
                            TrackerConfig.setShowOnWorldGenMessage(false);
                            context.getSource().sendSuccess(() -> Component.literal(LantaNix.DISPLAY_NAME + " popup disabled."), false);
                            return 1;
                        }))
                .then(Commands.literal("refresh")
                        .executes(context -> {
                            // getPlayerOrException throws when the source is not a player, such as
                            // the server console, so Brigadier reports an error and nothing is
                            // written.
                            ServerPlayer player = context.getSource().getPlayerOrException();
                            QuestProgressWriter.writeFor(player);
                            context.getSource().sendSuccess(() -> Component.literal(LantaNix.DISPLAY_NAME + " refreshed."), false);
                            return 1;
                        })));
    }

    private void maybeWarnMissingOutputPath(ServerPlayer player) {
        // The warning is sent only when no data root is configured and the popup setting is still
        // on.
        if (TrackerConfig.hasDataRootDirectory() || !TrackerConfig.shouldShowOnWorldGenMessage()) {
            return;
        }

        // Set.add returns false for a UUID that is already present, which stops repeat warnings.
        if (!warnedPlayers.add(player.getUUID())) {
            return;
        }

        MutableComponent message = Component.literal("[Universal Quest Tracker] ").withStyle(ChatFormatting.GOLD)
                .append(Component.literal("Your config for " + LantaNix.DISPLAY_NAME + " doesn't have a " + LantaNix.DISPLAY_NAME + "Data folder selected, please edit your " + LantaNix.MODID + "-common.toml. Would you like this message to stop showing up? ").withStyle(ChatFormatting.YELLOW))
                .append(Component.literal("Click here to ignore popup.")
                        .withStyle(style -> style
                                .withColor(ChatFormatting.AQUA)
                                .withUnderlined(true)
                                .withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/" + LantaNix.MODID + " ignorepopup"))
                                .withHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, Component.literal("Set ShowOnWorldGenMessage to False")))));
        player.sendSystemMessage(message);
    }

    private static void writeForFirstOnlinePlayer(MinecraftServer server) {
        List<ServerPlayer> players = server.getPlayerList().getPlayers();
        // On an empty server nothing is written.
        if (!players.isEmpty()) {
            QuestProgressWriter.writeFor(players.get(0));
        }
    }
}
