// Stand-in for Fabric Loader's API: the config folder, and the mod's fabric.mod.json and entrypoints.
package net.fabricmc.loader.api;

import com.google.gson.*;

import java.io.InputStreamReader;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public final class FabricLoader {
	private static final FabricLoader INSTANCE = new FabricLoader();

	public static FabricLoader getInstance() {
		return INSTANCE;
	}

	// config/ under the game directory: the working directory unless the fabric.gameDir property names one.
	public Path getConfigDir() {
		return Path.of(System.getProperty("fabric.gameDir", ""), "config");
	}

	public JsonObject getModJson() {
		return JsonParser.parseReader(new InputStreamReader(FabricLoader.class.getResourceAsStream("/fabric.mod.json")))
				.getAsJsonObject();
	}

	// A new instance of each class that fabric.mod.json lists under the key.
	public <T> List<T> getEntrypoints(String key, Class<T> type) throws ReflectiveOperationException {
		List<T> entrypoints = new ArrayList<>();
		for (JsonElement name : getModJson().getAsJsonObject("entrypoints").getAsJsonArray(key)) {
			entrypoints.add(type.cast(Class.forName(name.getAsString()).getDeclaredConstructor().newInstance()));
		}
		return entrypoints;
	}
}
