// Stand-in of the Bukkit API for TeamDM's build and tests, not the real one: YAML through SnakeYAML, dotted paths
// into nested sections, and defaults read where no value is set.
package org.bukkit.configuration;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class Configuration {
	private final Map<String, Object> values;
	private final Map<String, Object> defaults;
	private boolean copyDefaults;

	private Configuration(Map<String, Object> values, Map<String, Object> defaults) {
		this.values = values;
		this.defaults = defaults;
	}

	/** The configuration in a YAML file, empty where there is no file. */
	public static Configuration load(File file) {
		Configuration config = new Configuration(new LinkedHashMap<>(), new LinkedHashMap<>());
		if (file.exists())
			try (Reader in = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
				Map<String, Object> map = new Yaml().load(in);
				if (map != null)
					config.values.putAll(map);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		return config;
	}

	/** Writes the values, with the defaults not set where copyDefaults is on, making the folders. */
	public void save(File file) {
		if (copyDefaults)
			copy(defaults, values);
		file.getParentFile().mkdirs();
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		try (Writer out = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
			new Yaml(options).dump(values, out);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	@SuppressWarnings("unchecked")
	private static void copy(Map<String, Object> from, Map<String, Object> into) {
		from.forEach((key, value) -> {
			if (!(value instanceof Map))
				into.putIfAbsent(key, value);
			else if (into.computeIfAbsent(key, k -> new LinkedHashMap<String, Object>()) instanceof Map)
				copy((Map<String, Object>) value, (Map<String, Object>) into.get(key));
		});
	}

	private static Object find(Map<String, Object> map, String path) {
		Object value = map;
		for (String key : path.split("\\."))
			value = value instanceof Map ? ((Map<?, ?>) value).get(key) : null;
		return value;
	}

	@SuppressWarnings("unchecked")
	private static void put(Map<String, Object> map, String path, Object value) {
		String[] keys = path.split("\\.");
		for (int i = 0; i < keys.length - 1; i++) {
			if (!(map.get(keys[i]) instanceof Map))
				map.put(keys[i], new LinkedHashMap<String, Object>());
			map = (Map<String, Object>) map.get(keys[i]);
		}
		map.put(keys[keys.length - 1], value);
	}

	private Object get(String path) {
		Object value = find(values, path);
		return value != null ? value : find(defaults, path);
	}

	public void set(String path, Object value) {
		put(values, path, value);
	}

	public void addDefault(String path, Object value) {
		put(defaults, path, value);
	}

	public int getInt(String path) {
		Object value = get(path);
		return value instanceof Number ? ((Number) value).intValue() : 0;
	}

	public String getString(String path) {
		Object value = get(path);
		return value == null ? null : value.toString();
	}

	public boolean getBoolean(String path) {
		return Boolean.TRUE.equals(get(path));
	}

	/** The section at path, with its defaults; null where neither is a section. */
	@SuppressWarnings("unchecked")
	public Configuration getConfigurationSection(String path) {
		Object value = find(values, path), standard = find(defaults, path);
		if (!(value instanceof Map) && !(standard instanceof Map))
			return null;
		return new Configuration(value instanceof Map ? (Map<String, Object>) value : new LinkedHashMap<>(),
				standard instanceof Map ? (Map<String, Object>) standard : new LinkedHashMap<>());
	}

	/** The keys of this section and of its defaults, not those of the sections below. */
	public Set<String> getKeys(boolean deep) {
		Set<String> keys = new LinkedHashSet<>(values.keySet());
		keys.addAll(defaults.keySet());
		return keys;
	}

	public Configuration options() {
		return this;
	}

	public Configuration copyDefaults(boolean copyDefaults) {
		this.copyDefaults = copyDefaults;
		return this;
	}
}
