// Stand-in for Mojang's InputConstants: the key code of U (GLFW numbering) and the key type.
package com.mojang.blaze3d.platform;

public final class InputConstants {
    public static final int KEY_U = 85;

    private InputConstants() {
    }

    public enum Type {
        KEYSYM
    }
}
