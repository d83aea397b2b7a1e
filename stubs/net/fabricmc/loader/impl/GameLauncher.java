// Stand-in for Fabric Loader's launcher: applies mixins with this Mixin service, loads the mod from
// fabric.mod.json and plays the game from standard input.
package net.fabricmc.loader.impl;

import com.google.gson.*;
import com.terraformersmc.modmenu.api.ModMenuApi;

import java.io.*;
import java.lang.instrument.ClassFileTransformer;
import java.security.ProtectionDomain;
import java.util.*;

import net.bytebuddy.agent.ByteBuddyAgent;
import net.fabricmc.api.ClientModInitializer;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.*;
import net.minecraft.network.chat.Component;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.launch.platform.container.*;
import org.spongepowered.asm.logging.*;
import org.spongepowered.asm.mixin.*;
import org.spongepowered.asm.mixin.MixinEnvironment.Phase;
import org.spongepowered.asm.mixin.transformer.*;
import org.spongepowered.asm.service.*;
import org.spongepowered.asm.util.IConsumer;

public final class GameLauncher extends MixinServiceAbstract
		implements IClassBytecodeProvider, IGlobalPropertyService, ClassFileTransformer {
	private static final JsonObject MOD = JsonParser
			.parseReader(new InputStreamReader(GameLauncher.class.getResourceAsStream("/fabric.mod.json"))).getAsJsonObject();
	private static final Map<IPropertyKey, Object> PROPERTIES = new HashMap<>();
	private static IConsumer<Phase> phaseConsumer;
	private static IMixinTransformer transformer;

	public static void main(String[] args) throws ReflectiveOperationException {
		boot();
		((ClientModInitializer) entrypoint("client")).onInitializeClient();
		ModMenuApi modMenu = (ModMenuApi) entrypoint("modmenu");
		Minecraft minecraft = Minecraft.getInstance();
		minecraft.setScreen(new Screen(Component.literal("Title screen")) {
		});

		for (Scanner input = new Scanner(System.in); input.hasNextLine();) {
			String line = input.nextLine();
			Screen screen = minecraft.screen;
			if (line.startsWith("click ")) {
				ConfirmLinkScreen.confirmLinkNow(screen, line.substring(6));
			} else if (line.equals("config")) {
				minecraft.setScreen(modMenu.getModConfigScreenFactory().create(screen));
			} else if (!line.startsWith("press ") || !screen.press(line.substring(6))) {
				System.out.println("No such command or button: " + line);
				continue;
			}
			System.out.println(minecraft.screen);
		}
	}

	private static Object entrypoint(String key) throws ReflectiveOperationException {
		String name = MOD.getAsJsonObject("entrypoints").getAsJsonArray(key).get(0).getAsString();
		return Class.forName(name).getDeclaredConstructor().newInstance();
	}

	// Once per JVM, before any mixin target loads.
	public static void boot() {
		MixinBootstrap.init();
		for (JsonElement config : MOD.getAsJsonArray("mixins")) {
			Mixins.addConfiguration(config.getAsString());
		}
		MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
		phaseConsumer.accept(Phase.DEFAULT);
		GameLauncher service = (GameLauncher) MixinService.getService();
		transformer = service.getInternal(IMixinTransformerFactory.class).createTransformer();
		ByteBuddyAgent.install().addTransformer(service);
	}

	public byte[] transform(ClassLoader loader, String name, Class<?> redefined, ProtectionDomain domain, byte[] bytes) {
		String dotted = String.valueOf(name).replace('/', '.');
		// Only classes under net.minecraft. go through Mixin; returning null leaves every other
		// class unchanged, as ClassFileTransformer defines.
		return dotted.startsWith("net.minecraft.") ? transformer.transformClassBytes(dotted, dotted, bytes) : null;
	}

	public void wire(Phase phase, IConsumer<Phase> phaseConsumer) {
		super.wire(phase, phaseConsumer);
		GameLauncher.phaseConsumer = phaseConsumer;
	}

	protected ILogger createLogger(String name) {
		return new LoggerAdapterConsole(name);
	}

	public String getName() {
		return "Fabric Loader stand-in";
	}

	public boolean isValid() {
		return true;
	}

	public IClassProvider getClassProvider() {
		return null;
	}

	public IClassBytecodeProvider getBytecodeProvider() {
		return this;
	}

	public ITransformerProvider getTransformerProvider() {
		return null;
	}

	public IClassTracker getClassTracker() {
		return null;
	}

	public IMixinAuditTrail getAuditTrail() {
		return null;
	}

	public Collection<String> getPlatformAgents() {
		return List.of();
	}

	public IContainerHandle getPrimaryContainer() {
		return new ContainerHandleVirtual(getName());
	}

	public InputStream getResourceAsStream(String name) {
		return GameLauncher.class.getClassLoader().getResourceAsStream(name);
	}

	public ClassNode getClassNode(String name) throws IOException {
		return getClassNode(name, true, 0);
	}

	public ClassNode getClassNode(String name, boolean runTransformers) throws IOException {
		return getClassNode(name, runTransformers, 0);
	}

	/**
	 * runTransformers is ignored: the class is always read as raw bytes from the classpath, with
	 * no transformer run.
	 */
	public ClassNode getClassNode(String name, boolean runTransformers, int readerFlags) throws IOException {
		try (InputStream bytes = getResourceAsStream(name.replace('.', '/') + ".class")) {
			ClassNode node = new ClassNode();
			new ClassReader(bytes).accept(node, readerFlags);
			return node;
		}
	}

	/**
	 * Each call makes a new key, so a property set under one key is found only through that same
	 * key object.
	 */
	public IPropertyKey resolveKey(String name) {
		return new IPropertyKey() {
		};
	}

	public <T> T getProperty(IPropertyKey key) {
		return getProperty(key, null);
	}

	public void setProperty(IPropertyKey key, Object value) {
		PROPERTIES.put(key, value);
	}

	@SuppressWarnings("unchecked")
	public <T> T getProperty(IPropertyKey key, T defaultValue) {
		return (T) PROPERTIES.getOrDefault(key, defaultValue);
	}

	public String getPropertyString(IPropertyKey key, String defaultValue) {
		return Objects.toString(PROPERTIES.get(key), defaultValue);
	}
}
