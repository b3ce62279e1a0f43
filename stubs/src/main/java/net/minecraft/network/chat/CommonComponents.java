// Stand-in for Minecraft's CommonComponents: the shared "Done" label.
package net.minecraft.network.chat;

public final class CommonComponents {
    public static final Component GUI_DONE = Component.literal("Done");

    private CommonComponents() {
    }
}
