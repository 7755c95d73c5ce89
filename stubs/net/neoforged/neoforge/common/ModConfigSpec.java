// Stand-in for NeoForge's ModConfigSpec.
package net.neoforged.neoforge.common;

import com.electronwill.nightconfig.core.file.FileConfig;
import com.electronwill.nightconfig.toml.TomlFormat;
import java.nio.file.Path;
import java.util.*;
import java.util.function.Function;

public class ModConfigSpec {
    private final List<ConfigValue<?>> values;

    private ModConfigSpec(List<ConfigValue<?>> values) { this.values = values; }

    public void load(Path file) {
        try (FileConfig config = FileConfig.builder(file, TomlFormat.instance()).sync().preserveInsertionOrder().build()) {
            config.load();
            for (ConfigValue<?> value : values) value.read(config);
            config.save();
        }
    }

    public static class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();

        public ConfigValue<Boolean> define(String path, boolean defaultValue) {
            return add(new ConfigValue<>(path, defaultValue, raw -> raw instanceof Boolean b ? b : null));
        }

        public ConfigValue<Integer> defineInRange(String path, int defaultValue, int min, int max) {
            return add(new ConfigValue<>(path, defaultValue, raw -> raw instanceof Integer i && i >= min && i <= max ? i : null));
        }

        public <V extends Enum<V>> ConfigValue<V> defineEnum(String path, V defaultValue) {
            // Matches names exactly, whereas NeoForge by default also accepts other letter case.
            return add(new ConfigValue<>(path, defaultValue, raw -> Arrays.stream(defaultValue.getDeclaringClass().getEnumConstants())
                    .filter(constant -> constant.name().equals(raw)).findFirst().orElse(null)));
        }

        public ModConfigSpec build() { return new ModConfigSpec(values); }

        private <T> ConfigValue<T> add(ConfigValue<T> value) {
            values.add(value);
            return value;
        }
    }

    public static class ConfigValue<T> {
        private final String path;
        private final T defaultValue;
        private final Function<Object, T> parse;
        private T value;

        ConfigValue(String path, T defaultValue, Function<Object, T> parse) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.parse = parse;
            value = defaultValue;
        }

        /**
         * Gives the default before load, whereas NeoForge throws when the config is not loaded.
         */
        public T get() { return value; }

        /**
         * Changes only the in-memory value, whereas NeoForge writes it into the loaded config.
         */
        public void set(T value) { this.value = value; }

        private void read(FileConfig config) {
            T parsed = parse.apply(config.get(path));
            value = parsed != null ? parsed : defaultValue;
            config.set(path, value instanceof Enum<?> constant ? constant.name() : value);
        }
    }
}
