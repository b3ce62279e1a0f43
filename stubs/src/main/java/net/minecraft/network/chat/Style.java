// Stand-in for Minecraft's Style: colour, underline and the click and hover actions of a component.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

/**
 * Holds only these four attributes; Minecraft's Style also has bold, italic, font, insertion and
 * more.
 */
public record Style(ChatFormatting color, boolean underlined, ClickEvent clickEvent, HoverEvent hoverEvent) {
    public static final Style EMPTY = new Style(null, false, null, null);

    public Style withColor(ChatFormatting newColor) {
        return new Style(newColor, underlined, clickEvent, hoverEvent);
    }

    public Style withUnderlined(boolean newUnderlined) {
        return new Style(color, newUnderlined, clickEvent, hoverEvent);
    }

    public Style withClickEvent(ClickEvent newClickEvent) {
        return new Style(color, underlined, newClickEvent, hoverEvent);
    }

    public Style withHoverEvent(HoverEvent newHoverEvent) {
        return new Style(color, underlined, clickEvent, newHoverEvent);
    }
}
