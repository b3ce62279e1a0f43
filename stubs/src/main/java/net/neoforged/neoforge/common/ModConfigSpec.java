// Stand-in for NeoForge's ModConfigSpec: typed values with defaults and comments, bound to a TOML file through night-config.
package net.neoforged.neoforge.common;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.toml.TomlFormat;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public class ModConfigSpec {
    private final List<ConfigValue<?>> values;
    private CommentedFileConfig file;

    private ModConfigSpec(List<ConfigValue<?>> values) {
        this.values = values;
    }

    // Loads the file (created when missing), writes the default of each missing or mistyped value, and binds the values to it.
    public void load(Path path) {
        try {
            Files.createDirectories(path.getParent());
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }

        CommentedFileConfig config = CommentedFileConfig.builder(path, TomlFormat.instance()).preserveInsertionOrder().sync().build();
        config.load();
        boolean corrected = false;
        for (ConfigValue<?> value : values) {
            Object current = config.get(value.path);
            // Only a missing value or one whose class differs from its default's is replaced here;
            // NeoForge instead checks each value against its validator, such as a range or allowed
            // list.
            if (current == null || current.getClass() != value.defaultValue.getClass()) {
                config.set(value.path, value.defaultValue);
                config.setComment(value.path, value.comment);
                corrected = true;
            }
        }

        if (corrected) {
            config.save();
        }
        file = config;
    }

    public static class ConfigValue<T> {
        private final String path;
        private final T defaultValue;
        private final String comment;
        private ModConfigSpec spec;

        ConfigValue(String path, T defaultValue, String comment) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.comment = comment;
        }

        /**
         * This stub reads the file on every call; NeoForge's ConfigValue caches the value until
         * the config reloads.
         */
        public T get() {
            return loadedFile().get(path);
        }

        public void set(T value) {
            loadedFile().set(path, value);
        }

        public void save() {
            loadedFile().save();
        }

        private CommentedFileConfig loadedFile() {
            if (spec == null || spec.file == null) {
                throw new IllegalStateException("Config value " + path + " read before its config was loaded");
            }
            return spec.file;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(String path, boolean defaultValue, String comment) {
            super(path, defaultValue, comment);
        }
    }

    public static class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private String comment = "";

        public Builder comment(String... lines) {
            comment = " " + String.join("\n ", lines);
            return this;
        }

        public <T> ConfigValue<T> define(String path, T defaultValue) {
            return add(new ConfigValue<>(path, defaultValue, comment));
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return add(new BooleanValue(path, defaultValue, comment));
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            comment = "";
            return value;
        }

        public ModConfigSpec build() {
            ModConfigSpec spec = new ModConfigSpec(List.copyOf(values));
            values.forEach(value -> value.spec = spec);
            return spec;
        }
    }
}
