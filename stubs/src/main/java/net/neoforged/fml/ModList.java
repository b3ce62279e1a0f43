// Stand-in for NeoForge's ModList: answers from the mod ids the host says are loaded.
package net.neoforged.fml;

import java.util.Set;

public final class ModList {
    private static final ModList INSTANCE = new ModList();
    private Set<String> loadedModIds = Set.of();

    private ModList() {
    }

    public static ModList get() {
        return INSTANCE;
    }

    public void setLoaded(String... modIds) {
        loadedModIds = Set.of(modIds);
    }

    public boolean isLoaded(String modId) {
        return loadedModIds.contains(modId);
    }
}
