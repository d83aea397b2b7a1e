// Stand-in for the game started through Fabric Loader, played from lines on standard input.
package net.fabricmc.loader.impl;

import com.terraformersmc.modmenu.api.ModMenuApi;

import java.util.Optional;
import java.util.Scanner;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.*;
import net.minecraft.network.chat.Component;

public final class GameConsole {
	public static void main(String[] args) throws ReflectiveOperationException {
		MixinHost.boot();
		FabricLoader loader = FabricLoader.getInstance();
		for (ClientModInitializer initializer : loader.getEntrypoints("client", ClientModInitializer.class)) {
			initializer.onInitializeClient();
		}
		ModMenuApi modMenu = loader.getEntrypoints("modmenu", ModMenuApi.class).get(0);
		Minecraft minecraft = Minecraft.getInstance();
		minecraft.setScreen(new Screen(Component.literal("Title screen")) {
		});

		for (Scanner input = new Scanner(System.in); input.hasNextLine();) {
			String line = input.nextLine();
			Screen screen = minecraft.screen;
			Optional<Button> pressed = screen.children.stream()
					.filter(button -> line.equals("press " + button.message.text)).findFirst();
			if (line.startsWith("click ")) {
				ConfirmLinkScreen.confirmLinkNow(screen, line.substring(6));
			} else if (line.equals("config")) {
				minecraft.setScreen(modMenu.getModConfigScreenFactory().create(screen));
			} else if (pressed.isPresent()) {
				pressed.get().onPress();
			} else {
				System.out.println("Not a command or button here: " + line);
				continue;
			}

			screen = minecraft.screen;
			GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
			screen.extractRenderState(graphics, 0, 0, 0);
			System.out.println("== " + screen.title.text + " ==");
			graphics.lines.forEach(System.out::println);
			for (Button button : screen.children) {
				System.out.println("[" + button.message.text + (button.active ? "]" : "] (inactive)"));
			}
		}
	}
}
