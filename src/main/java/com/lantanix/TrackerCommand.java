/*
 * Handles the /lantanix server command. With no argument or an unrecognised one it replies with
 * the usage text, "ignorepopup" turns off the world-gen message setting, and "refresh" rewrites
 * quest progress for the sender's player.
 */
package com.lantanix;

import net.minecraft.command.CommandBase;
import net.minecraft.command.CommandException;
import net.minecraft.command.ICommandSender;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.text.TextComponentString;

public class TrackerCommand extends CommandBase {
    @Override
    public String func_71517_b() {
        return "lantanix";
    }

    @Override
    public String func_71518_a(ICommandSender sender) {
        return "/lantanix <ignorepopup|refresh>";
    }

    @Override
    public void func_184881_a(MinecraftServer server, ICommandSender sender, String[] args) throws CommandException {
        if (args.length == 0) {
            sender.func_145747_a(new TextComponentString(func_71518_a(sender)));
            return;
        }

        if ("ignorepopup".equalsIgnoreCase(args[0])) {
            TrackerConfig.setShowOnWorldGenMessage(false);
            sender.func_145747_a(new TextComponentString("LantaNix popup disabled."));
            return;
        }

        if ("refresh".equalsIgnoreCase(args[0])) {
            // The confirmation is only sent if this call and writeFor both return normally.
            EntityPlayerMP player = func_71521_c(sender);
            QuestProgressWriter.writeFor(player);
            sender.func_145747_a(new TextComponentString("LantaNix refreshed."));
            return;
        }

        // An unknown first argument, such as "/lantanix foo", gets the same usage reply as no
        // argument; arguments after the first are never read.
        sender.func_145747_a(new TextComponentString(func_71518_a(sender)));
    }
}
