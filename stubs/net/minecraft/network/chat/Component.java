// Stand-in for Minecraft's text, translated from assets/<namespace>/lang/en_us.json.
package net.minecraft.network.chat;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.*;

public final class Component {
	public final String text;

	private Component(String text) {
		this.text = text;
	}

	public static Component literal(String text) {
		return new Component(text);
	}

	// The key's first part is the namespace; a key without a text stands for itself.
	public static Component translatable(String key, Object... args) {
		InputStream language = Component.class.getResourceAsStream("/assets/" + key.split("\\.")[0] + "/lang/en_us.json");
		JsonObject texts = language == null ? new JsonObject() : JsonParser.parseReader(new InputStreamReader(language)).getAsJsonObject();
		return new Component(texts.has(key) ? String.format(texts.get(key).getAsString(), args) : key);
	}
}
