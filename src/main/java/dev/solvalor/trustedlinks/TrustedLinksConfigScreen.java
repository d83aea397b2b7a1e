/*
 * Shows the trusted hostnames as pages of remove buttons, with previous, done and next buttons in
 * a footer. init rebuilds every widget from a fresh snapshot of the list, and each button action
 * changes the page or removes a hostname, then calls rebuildWidgets so the layout matches the new
 * state. The page field survives rebuilds and is clamped each time. Closing returns to the screen
 * that opened this one.
 */
package dev.solvalor.trustedlinks;

import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class TrustedLinksConfigScreen extends Screen {
	private static final int ROW_HEIGHT = 24;

	private final Screen parent;
	private int page;

	public TrustedLinksConfigScreen(Screen parent) {
		super(Component.translatable("trustedlinks.config.title"));
		this.parent = parent;
	}

	@Override
	protected void init() {
		List<String> hostnames = TrustedLinksClient.getTrustedHostnames();
		int rowsPerPage = rowsPerPage();
		// Ceiling division: 25 hosts at 10 rows gives (25 + 9) / 10 = 3 pages; an empty list still
		// counts as one page, so the clamp below gives page 0.
		int pageCount = Math.max(1, (hostnames.size() + rowsPerPage - 1) / rowsPerPage);
		// Pulls the page back into range after the last entry of the final page is removed or the
		// window shrinks.
		page = Math.min(page, pageCount - 1);

		int first = page * rowsPerPage;
		int last = Math.min(hostnames.size(), first + rowsPerPage);
		for (int index = first; index < last; index++) {
			String hostname = hostnames.get(index);
			// Rows start at 56, below the title at 20 and the message at 36.
			int y = 56 + (index - first) * ROW_HEIGHT;
			// The result of the removal is ignored; the rebuild reads the list again either way.
			addRenderableWidget(Button.builder(Component.translatable("trustedlinks.config.remove", hostname), button -> {
				TrustedLinksClient.removeTrustedHostname(hostname);
				rebuildWidgets();
			}).bounds(width / 2 - 150, y, 300, 20).build());
		}

		int footerY = height - 28;
		Button previous = addRenderableWidget(Button.builder(Component.translatable("trustedlinks.config.previous"), button -> {
			page--;
			rebuildWidgets();
		}).bounds(width / 2 - 154, footerY, 100, 20).build());
		// Disabling previous on the first page and next on the last keeps page from going negative
		// or past the end.
		previous.active = page > 0;

		addRenderableWidget(Button.builder(Component.translatable("trustedlinks.config.done"), button -> onClose())
				.bounds(width / 2 - 50, footerY, 100, 20).build());

		Button next = addRenderableWidget(Button.builder(Component.translatable("trustedlinks.config.next"), button -> {
			page++;
			rebuildWidgets();
		}).bounds(width / 2 + 54, footerY, 100, 20).build());
		next.active = page + 1 < pageCount;
	}

	private int rowsPerPage() {
		// 104 pixels are reserved: 56 above the rows and 48 for the footer. A height of 240 gives
		// (240 - 104) / 24 = 5 rows, and at least one row is kept on very short windows.
		return Math.max(1, (height - 104) / ROW_HEIGHT);
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		super.extractRenderState(graphics, mouseX, mouseY, partialTick);
		graphics.centeredText(font, title, width / 2, 20, 0xFFFFFF);
		// The list is read again every frame, so the text switches to the empty notice once the
		// last host is removed.
		Component message = TrustedLinksClient.getTrustedHostnames().isEmpty()
				? Component.translatable("trustedlinks.config.empty")
				: Component.translatable("trustedlinks.config.hint");
		graphics.centeredText(font, message, width / 2, 36, 0xA0A0A0);
	}

	@Override
	public void onClose() {
		minecraft.setScreen(parent);
	}
}
