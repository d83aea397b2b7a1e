// Stand-in for the game started through Fabric Loader: loads the mod as the loader would, then plays it
// from lines on standard input and prints the open screen after each.
package net.fabricmc.loader.impl;

import com.terraformersmc.modmenu.api.ModMenuApi;

import java.util.List;
import java.util.Optional;
import java.util.Scanner;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.ConfirmLinkScreen;
import net.minecraft.client.gui.screens.Screen;

public final class GameConsole {
	public static void main(String[] args) throws ReflectiveOperationException {
		MixinHost.boot();
		FabricLoader loader = FabricLoader.getInstance();
		for (ClientModInitializer initializer : loader.getEntrypoints("client", ClientModInitializer.class)) {
			initializer.onInitializeClient();
		}
		ModMenuApi modMenu = loader.getEntrypoints("modmenu", ModMenuApi.class).get(0);

		Minecraft minecraft = Minecraft.getInstance();
		Scanner input = new Scanner(System.in);
		while (input.hasNextLine()) {
			String line = input.nextLine();
			Screen screen = minecraft.screen;
			Optional<Button> pressed = (screen == null ? List.<Button>of() : screen.children).stream()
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
			if (screen == null) {
				System.out.println("(no screen open)");
				continue;
			}
			System.out.println("== " + screen.title.text + " ==");
			GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
			screen.extractRenderState(graphics, 0, 0, 0);
			graphics.lines.forEach(System.out::println);
			for (Button button : screen.children) {
				System.out.println("[" + button.message.text + (button.active ? "]" : "] (inactive)"));
			}
		}
	}
}
