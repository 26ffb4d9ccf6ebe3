// Stand-in for the Paper server API, not the real one: only what TeamChat calls.
package org.bukkit.configuration.file;

import java.util.Map;
import java.util.Objects;

/** Values read by dotted paths ({@code highlight.color}); a default is used only when the path is absent. */
public abstract class FileConfiguration {

    private static final Object ABSENT = new Object();

    Map<?, ?> root = Map.of();

    private Object get(String path) {
        Object value = root;
        for (String part : path.split("\\.")) {
            if (!(value instanceof Map<?, ?> section) || !section.containsKey(part)) return ABSENT;
            value = section.get(part);
        }
        return value;
    }

    public String getString(String path) {
        return getString(path, null);
    }

    public String getString(String path, String def) {
        Object value = get(path);
        // A key set to null gives null, where Bukkit gives def.
        return value == ABSENT ? def : Objects.toString(value, null);
    }

    public boolean getBoolean(String path, boolean def) {
        return get(path) instanceof Boolean value ? value : def;
    }

    public double getDouble(String path, double def) {
        return get(path) instanceof Number value ? value.doubleValue() : def;
    }

    public boolean isString(String path) {
        return get(path) instanceof String;
    }
}
