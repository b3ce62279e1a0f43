// Stand-in for Minecraft's Component: text with a style and sibling parts.
package net.minecraft.network.chat;

import java.util.List;

public interface Component {
    static MutableComponent literal(String text) {
        return new MutableComponent(text);
    }

    static MutableComponent empty() {
        return literal("");
    }

    Style getStyle();

    List<Component> getSiblings();

    // The plain text of this part and its siblings.
    String getString();
}
