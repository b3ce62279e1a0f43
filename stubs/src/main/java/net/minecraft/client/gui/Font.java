// Stand-in for Minecraft's Font: every character 6 px wide; split wraps text at spaces to a width.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    public static final int CHARACTER_WIDTH = 6;

    public int width(String text) {
        // Counts 6 px per character; Minecraft measures each glyph's own width and skips
        // formatting codes.
        return text.length() * CHARACTER_WIDTH;
    }

    public int width(FormattedCharSequence text) {
        return width(text.text());
    }

    // A word longer than the width is cut over several lines.
    public List<FormattedCharSequence> split(Component text, int maxWidth) {
        int maxCharacters = Math.max(1, maxWidth / CHARACTER_WIDTH);
        List<FormattedCharSequence> lines = new ArrayList<>();
        StringBuilder line = new StringBuilder();
        for (String word : text.getString().split(" ")) {
            if (line.length() > 0 && line.length() + 1 + word.length() > maxCharacters) {
                lines.add(new FormattedCharSequence(line.toString()));
                line.setLength(0);
            }
            while (word.length() > maxCharacters) {
                lines.add(new FormattedCharSequence(word.substring(0, maxCharacters)));
                word = word.substring(maxCharacters);
            }
            line.append(line.length() > 0 ? " " : "").append(word);
        }
        lines.add(new FormattedCharSequence(line.toString()));
        return lines;
    }
}
