/*
 * Draws and drives a two-tab settings screen. The config tab edits the data folder path and four
 * display toggles, and Save writes them to TrackerConfig. The tracker tab lists progress entries
 * from QuestProgressStorage, with optional modpack images, sorting, text alignment, a hidden-world
 * filter, per-entry hiding and drag-to-reorder. init copies config into fields, loads entries when
 * the tracker tab is active, then builds the widgets. Rendering and hit testing share the same
 * layout helpers derived from width and height, so clicks land on what is drawn. Every storage
 * reload runs after releaseModpackTexture, which frees the textures registered for the previous
 * entries.
 */
package com.lantanix.client;

import com.mojang.blaze3d.platform.NativeImage;
import com.lantanix.ModpackNameResolver;
import com.lantanix.ModpackPngManager;
import com.lantanix.QuestProgressStorage;
import com.lantanix.QuestProgressWriter;
import com.lantanix.RenderedProgressEntry;
import com.lantanix.TrackerConfig;
import com.lantanix.LantaNix;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.FormattedCharSequence;

public class LantaNixScreen extends Screen {
    /**
     * Colors are packed ARGB ints as GuiGraphics.fill and drawString expect. Panel and tab fills
     * use partial alpha so the dimmed game shows through, while borders and text use full alpha.
     */
    private static final int PANEL_COLOR = 0xAA101820;
    private static final int ACTIVE_TAB_COLOR = 0xD0101820;
    private static final int INACTIVE_TAB_COLOR = 0xCC070A0F;
    private static final int PANEL_BORDER_COLOR = 0xFF4A90A4;
    private static final int INACTIVE_TAB_BORDER_COLOR = 0xFF243842;
    private static final int TEXT_COLOR = 0xFFE8F1F2;
    private static final int MUTED_TEXT_COLOR = 0xFFB5C7CB;
    private static final int HIDDEN_TEXT_COLOR = 0xFF7F9296;
    /**
     * An 18px square eye button. A selected entry reserves its size plus the gap at the right
     * edge, and the same sum is used when measuring, drawing and hit testing that entry.
     */
    private static final int VISIBILITY_BUTTON_SIZE = 18;
    private static final int VISIBILITY_BUTTON_GAP = 6;
    private static final int TAB_HEIGHT = 22;
    /**
     * Each wrapped text line and each status line takes this many pixels. TRACKER_ENTRY_GAP is
     * added below every entry's content, so an entry's drawn area is its height minus the gap.
     */
    private static final int TRACKER_LINE_HEIGHT = 12;
    private static final int TRACKER_ENTRY_GAP = 8;
    /**
     * Sortable entries have their names shortened until the combined text wraps to at most this
     * many lines. A name is never cut below MIN_SHORTENED_NAME_LENGTH characters, not counting the
     * ellipsis.
     */
    private static final int MAX_TRACKER_LINES = 3;
    private static final int MIN_SHORTENED_NAME_LENGTH = 3;
    private static final String ELLIPSIS = "...";

    /**
     * The screen that onClose returns to.
     */
    private final Screen parent;
    private Tab activeTab;
    /**
     * Recreated on every config-tab rebuild. saveConfigFromMenu reads it, and that method is
     * reached only from the config tab's Save button.
     */
    private EditBox dataRootBox;
    /**
     * These four toggles are pending edits that reach TrackerConfig only on Save. init reloads
     * them from config, so any unsaved flips are dropped whenever init runs again.
     */
    private boolean showWorldGenMessage;
    private boolean showDecimals;
    private boolean showCompletedQuestCount;
    private boolean displayModpackPngs;
    /**
     * Shown only on the config tab, above the bottom buttons, and cleared by every tab switch.
     */
    private String statusMessage = "";
    /**
     * Starts as a single placeholder. textOnly entries have a blank key, so they are never
     * sortable, selectable, draggable or hideable.
     */
    private List<TrackerUiEntry> trackerEntries = List.of(TrackerUiEntry.textOnly("EMPTY"));
    /**
     * When either status string is non-blank it takes one line above the list, and trackerListTop
     * moves the list down by the same amount.
     */
    private String pngStatus = "";
    private String trackerStatus = "";
    /**
     * Guards against starting a second lookup while one is running. It is cleared only inside the
     * completion callback on the client thread.
     */
    private boolean pngLookupInProgress;
    /**
     * Sort mode, direction and alignment are read from config in init and written back together by
     * saveTrackerSortSelection.
     */
    private SortMode trackerSortMode = SortMode.CUSTOM;
    private SortDirection trackerSortDirection = SortDirection.ASCENDING;
    private TextAlignment trackerTextAlignment = TextAlignment.MIDDLE;
    private boolean sortDropdownOpen;
    /**
     * Pixel offset into the list, kept between 0 and content height minus viewport height by
     * clampTrackerScroll.
     */
    private int trackerScrollOffset;
    /**
     * These two are cached from the last measurement. render recomputes them every frame, and
     * input handlers call updateTrackerScrollMetrics before using them.
     */
    private int trackerContentHeight;
    private int trackerViewportHeight;
    /**
     * The value is -1 when nothing is being dragged. During a drag it follows the moved entry's
     * current index in trackerEntries.
     */
    private int draggedEntryIndex = -1;
    private boolean draggingTrackerEntry;
    /**
     * Set only when a drag actually reordered something, so a click on the handle without moving
     * does not write the order to storage.
     */
    private boolean trackerOrderChanged;
    /**
     * Passed to QuestProgressStorage.getRenderedEntries to include or leave out hidden worlds.
     */
    private boolean showHiddenWorlds;
    /**
     * An empty value means no selection. The selection is matched by key rather than by index, so
     * it survives sorting and reloads until clearMissingSelection finds the key gone.
     */
    private String selectedEntryKey = "";

    public LantaNixScreen(Screen parent) {
        super(Component.literal("Universal Quest Tracker"));
        this.parent = parent;
        // The screen opens on the tracker only when a data folder is configured. Otherwise it
        // opens on the config tab, where the folder can be set.
        this.activeTab = TrackerConfig.hasDataRootDirectory() ? Tab.TRACKER : Tab.CONFIG;
    }

    @Override
    protected void init() {
        // Config is re-read here, so the toggles and sort controls reflect stored values each time
        // init runs.
        showWorldGenMessage = TrackerConfig.shouldShowOnWorldGenMessage();
        showDecimals = TrackerConfig.shouldShowProgressWithTwoDecimals();
        showCompletedQuestCount = TrackerConfig.shouldShowCompletedQuestCount();
        displayModpackPngs = TrackerConfig.shouldDisplayModpackPngs();
        trackerSortMode = SortMode.fromConfigValue(TrackerConfig.getTrackerSortModeValue());
        trackerSortDirection = SortDirection.fromConfigValue(TrackerConfig.getTrackerSortDirectionValue());
        trackerTextAlignment = TextAlignment.fromConfigValue(TrackerConfig.getTrackerTextAlignmentValue());

        // Entries are loaded only for the tracker tab. The config tab never reads trackerEntries.
        if (activeTab == Tab.TRACKER) {
            refreshTrackerTab();
        }

        // Widgets are built last because their labels and the direction button's active state
        // depend on the sort settings loaded above.
        rebuildWidgets();
    }

    @Override
    public void removed() {
        // Releases every registered entry texture when the screen goes away and leaves
        // trackerEntries empty.
        releaseModpackTexture();
    }

    @Override
    public void onClose() {
        // Returns to the screen that opened this one instead of clearing the screen.
        minecraft.setScreen(parent);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // The draw order is dim backdrop, then panel and tabs, then widgets. The alignment icon
        // comes last because its button has an empty label and the icon must sit on top of the
        // button face.
        renderNonBlurredBackground(graphics);
        graphics.drawCenteredString(font, title, width / 2, 14, TEXT_COLOR);

        if (activeTab == Tab.CONFIG) {
            renderConfigTab(graphics);
        } else {
            renderTrackerTab(graphics, mouseX, mouseY);
        }

        renderWidgets(graphics, mouseX, mouseY, partialTick);

        if (activeTab == Tab.TRACKER) {
            renderAlignmentButtonIcon(graphics);
        }
    }

    /**
     * Draws every renderable in insertion order, so the dropdown option buttons added after the
     * main controls draw over them.
     */
    private void renderWidgets(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        for (Renderable renderable : renderables) {
            renderable.render(graphics, mouseX, mouseY, partialTick);
        }
    }

    @Override
    protected void rebuildWidgets() {
        // Every widget is removed and the active tab's builder adds its full set again, bottom
        // buttons included. This is why toggling the dropdown or changing sort calls this method.
        this.clearWidgets();
        if (activeTab == Tab.CONFIG) {
            addConfigWidgets();
        } else {
            addTrackerWidgets();
        }
    }

    /**
     * Switching to the current tab returns early, so clicking it does not reset scroll, selection
     * or status.
     */
    private void setActiveTab(Tab tab) {
        if (activeTab == tab) {
            return;
        }

        // Transient state such as drag, dropdown and selection is reset on every switch so none of
        // it carries across tabs.
        activeTab = tab;
        statusMessage = "";
        sortDropdownOpen = false;
        draggingTrackerEntry = false;
        draggedEntryIndex = -1;
        trackerOrderChanged = false;
        selectedEntryKey = "";

        // Entering the tracker scrolls to the top and reloads from storage. Leaving it keeps the
        // loaded entries and their textures until the next reload or removed.
        if (activeTab == Tab.TRACKER) {
            trackerScrollOffset = 0;
            refreshTrackerTab();
        }

        rebuildWidgets();
    }

    /**
     * Layout must stay in step with renderConfigTab, which draws the title and help text at the
     * same offsets. For example, with panelWidth 420 the field is 384 wide and each toggle button
     * is (384 - 8) / 2 = 188 wide.
     */
    private void addConfigWidgets() {
        int panelX = panelX();
        int panelY = panelTop();
        int dataRootFieldX = panelX + 18;
        int fieldWidth = panelWidth() - 36;
        int fieldHeight = fieldHeight();
        int buttonHeight = controlHeight();
        int padding = contentPadding();
        int dataRootTitleY = panelY + padding;
        int dataRootFieldY = dataRootTitleY + 13;
        // The 24px gap in the normal layout leaves room for the help line that renderConfigTab
        // draws 5px below the field. The compact layout drops that line and uses a 9px gap
        // instead.
        int dataRootButtonY = dataRootFieldY + fieldHeight + (isCompactLayout() ? 9 : 24);
        int dataRootButtonSpacing = isCompactLayout() ? 5 : 8;

        dataRootBox = new EditBox(
            font,
            dataRootFieldX,
            dataRootFieldY,
            fieldWidth,
            fieldHeight,
            Component.literal("LantaNixData folder")
        );
        // The length limit is set before the value so a stored path longer than the EditBox
        // default limit is not cut off.
        dataRootBox.setMaxLength(1024);
        dataRootBox.setValue(TrackerConfig.getDataRootDirectoryValue());
        addRenderableWidget(dataRootBox);

        // The minimum of 1 keeps button widths positive on very narrow windows.
        int dataRootButtonWidth = Math.max(1, (fieldWidth - 8) / 2);
        addRenderableWidget(
            Button.builder(toggleLabel("Setup warning", showWorldGenMessage), button -> {
                showWorldGenMessage = !showWorldGenMessage;
                button.setMessage(toggleLabel("Setup warning", showWorldGenMessage));
            })
                .bounds(dataRootFieldX, dataRootButtonY, dataRootButtonWidth, buttonHeight)
                .build()
        );

        addRenderableWidget(
            Button.builder(toggleLabel("Decimal percent", showDecimals), button -> {
                showDecimals = !showDecimals;
                button.setMessage(toggleLabel("Decimal percent", showDecimals));
            })
                .bounds(dataRootFieldX + dataRootButtonWidth + 8, dataRootButtonY, dataRootButtonWidth, buttonHeight)
                .build()
        );

        addRenderableWidget(
            Button.builder(toggleLabel("Quest count", showCompletedQuestCount), button -> {
                showCompletedQuestCount = !showCompletedQuestCount;
                button.setMessage(toggleLabel("Quest count", showCompletedQuestCount));
            })
                .bounds(dataRootFieldX, dataRootButtonY + buttonHeight + dataRootButtonSpacing, dataRootButtonWidth, buttonHeight)
                .build()
        );

        addRenderableWidget(
            Button.builder(toggleLabel("Modpack PNGs", displayModpackPngs), button -> {
                displayModpackPngs = !displayModpackPngs;
                button.setMessage(toggleLabel("Modpack PNGs", displayModpackPngs));
            })
                .bounds(dataRootFieldX + dataRootButtonWidth + 8, dataRootButtonY + buttonHeight + dataRootButtonSpacing, dataRootButtonWidth, buttonHeight)
                .build()
        );

        int bottomButtonY = bottomButtonY();

        // Save and Done are each 100 wide with an 8px gap, centred on width / 2, spanning width /
        // 2 - 104 to width / 2 + 104.
        addRenderableWidget(
            Button.builder(Component.literal("Save"), button -> saveConfigFromMenu())
                .bounds(width / 2 - 104, bottomButtonY, 100, 20)
                .build()
        );

        addRenderableWidget(
            Button.builder(CommonComponents.GUI_DONE, button -> onClose())
                .bounds(width / 2 + 4, bottomButtonY, 100, 20)
                .build()
        );
    }

    /**
     * These widths must match alignmentButtonX, which repeats the same math to place the alignment
     * icon. With a control width of 384, the direction button is min(104, max(76, 128)) = 104 and
     * the sort button is min(132, max(88, 384 - 104 - 20 - 12 = 248)) = 132.
     */
    private void addTrackerWidgets() {
        int controlsY = trackerControlsY();
        int contentX = trackerContentX();
        int availableControlWidth = trackerControlWidth();
        int alignmentButtonWidth = controlHeight();
        int directionButtonWidth = Math.min(104, Math.max(76, availableControlWidth / 3));
        int sortButtonWidth = Math.min(132, Math.max(88, availableControlWidth - directionButtonWidth - alignmentButtonWidth - 12));

        // The click only flips the dropdown flag. Rebuilding then adds or removes the option
        // buttons.
        Button sortButton = Button.builder(Component.literal("Sort: " + trackerSortMode.label()), button -> {
            sortDropdownOpen = !sortDropdownOpen;
            rebuildWidgets();
        })
            .bounds(contentX, controlsY, sortButtonWidth, controlHeight())
            .build();
        addRenderableWidget(sortButton);

        Button directionButton = Button.builder(Component.literal(sortDirectionLabel()), button -> toggleTrackerSortDirection())
            .bounds(contentX + sortButtonWidth + 6, controlsY, directionButtonWidth, controlHeight())
            .build();
        // Direction has no meaning for custom order, so the button is disabled.
        // toggleTrackerSortDirection repeats the check.
        directionButton.active = trackerSortMode != SortMode.CUSTOM;
        addRenderableWidget(directionButton);

        // The button has no label. renderAlignmentButtonIcon paints its icon each frame from
        // trackerTextAlignment.
        addRenderableWidget(
            Button.builder(Component.empty(), button -> cycleTrackerTextAlignment())
                .bounds(alignmentButtonX(), controlsY, alignmentButtonWidth, alignmentButtonWidth)
                .build()
        );

        // The options stack under the sort button with 1px spacing and may cover the top of the
        // list. Because they are widgets, super.mouseClicked handles them before mouseClicked
        // reaches its list logic.
        if (sortDropdownOpen) {
            int optionsY = controlsY + controlHeight() + 2;
            for (SortMode sortMode : SortMode.values()) {
                addRenderableWidget(
                    Button.builder(Component.literal(sortMode.label()), button -> selectTrackerSortMode(sortMode))
                        .bounds(contentX, optionsY, sortButtonWidth, controlHeight())
                        .build()
                );
                optionsY += controlHeight() + 1;
            }
        }

        int bottomButtonY = bottomButtonY();

        addRenderableWidget(
            Button.builder(Component.literal("Refresh"), button -> refreshTrackerTab())
                .bounds(width / 2 - 104, bottomButtonY, 100, 20)
                .build()
        );

        addRenderableWidget(
            Button.builder(CommonComponents.GUI_DONE, button -> onClose())
                .bounds(width / 2 + 4, bottomButtonY, 100, 20)
                .build()
        );
    }

    private void renderNonBlurredBackground(GuiGraphics graphics) {
        // Dims the whole screen with one translucent black fill.
        graphics.fill(0, 0, width, height, 0x99000000);
    }

    private void renderConfigTab(GuiGraphics graphics) {
        drawPanel(graphics, panelX(), panelTop(), panelWidth(), panelHeight());
        drawTabs(graphics);

        // These offsets repeat the ones in addConfigWidgets: the title sits at panelTop + padding
        // and the field starts 13px below it.
        int labelX = panelX() + 18;
        int dataRootTitleY = panelTop() + contentPadding();
        int dataRootFieldY = dataRootTitleY + 13;
        int fieldHeight = fieldHeight();

        graphics.drawString(font, "LantaNixData folder", labelX, dataRootTitleY, TEXT_COLOR, false);

        if (!isCompactLayout()) {
            graphics.drawString(font, "Stores progress text, PNGs, and metadata for every modpack.", labelX, dataRootFieldY + fieldHeight + 5, MUTED_TEXT_COLOR, false);
        }

        // The save message sits 12px above the bottom buttons and stays until the next tab switch.
        if (!statusMessage.isBlank()) {
            graphics.drawCenteredString(font, statusMessage, width / 2, bottomButtonY() - 12, 0xFF9BE28F);
        }
    }

    private void renderTrackerTab(GuiGraphics graphics, int mouseX, int mouseY) {
        int panelX = panelX();
        int panelY = panelTop();
        int panelWidth = panelWidth();
        int panelHeight = panelHeight();
        drawPanel(graphics, panelX, panelY, panelWidth, panelHeight);
        drawTabs(graphics);

        int contentX = trackerContentX();
        // The header row also holds the Hidden toggle. renderShowHiddenToggle places it 5px above
        // this y, which equals showHiddenButtonY, so the drawn toggle matches its hit box.
        int currentY = panelY + contentPadding();
        int entryWidth = trackerEntryWidth();

        graphics.drawString(font, "Current tracker file", contentX, currentY, TEXT_COLOR, false);
        renderShowHiddenToggle(graphics, mouseX, mouseY, currentY);
        // Status lines are drawn in the same order and height that trackerListTop counts, so the
        // list begins just below them.
        currentY = trackerStatusY();

        if (!trackerStatus.isBlank()) {
            graphics.drawString(font, trackerStatus, contentX, currentY, MUTED_TEXT_COLOR, false);
            currentY += TRACKER_LINE_HEIGHT;
        }

        if (!pngStatus.isBlank()) {
            graphics.drawString(font, pngStatus, contentX, currentY, MUTED_TEXT_COLOR, false);
            currentY += TRACKER_LINE_HEIGHT;
        }

        int listTop = trackerListTop();
        int listBottom = trackerListBottom();
        // Metrics are recomputed every frame because selection, sort mode and reloads all change
        // entry heights.
        trackerViewportHeight = Math.max(0, listBottom - listTop);
        trackerContentHeight = calculateTrackerContentHeight(entryWidth);
        clampTrackerScroll();

        // When the window leaves no room for the list, both the list and the scrollbar are
        // skipped.
        if (trackerViewportHeight <= 0) {
            return;
        }

        // The scissor clips entries that are partly scrolled out. Entries wholly outside the range
        // are skipped, and the inclusive tests still draw an entry that only touches an edge.
        graphics.enableScissor(contentX, listTop, contentX + entryWidth, listBottom);
        // Entry tops come from listTop minus the scroll offset plus the heights of earlier
        // entries. getTrackerEntryTop and getTrackerEntryIndexAt sum heights the same way.
        int entryY = listTop - trackerScrollOffset;
        for (int index = 0; index < trackerEntries.size(); index++) {
            TrackerUiEntry entry = trackerEntries.get(index);
            int entryHeight = getTrackerEntryHeight(entry, entryWidth);
            if (entryY + entryHeight >= listTop && entryY <= listBottom) {
                renderTrackerEntry(graphics, entry, index, contentX, entryY, entryWidth, entryHeight, mouseX, mouseY);
            }
            entryY += entryHeight;
        }
        graphics.disableScissor();
        drawTrackerScrollbar(graphics, listTop, listBottom);
    }

    /**
     * Widths here mirror getTrackerEntryHeight so the text wraps the same way it was measured. For
     * example, with fullWidth 376, custom order and a selected entry: entryX is contentX + 12,
     * entryWidth is 376 - 12 - 24 = 340, and with an image the text starts 32px further right and
     * is 308 wide.
     */
    private void renderTrackerEntry(GuiGraphics graphics, TrackerUiEntry entry, int entryIndex, int contentX, int entryY, int fullWidth, int entryHeight, int mouseX, int mouseY) {
        boolean sortableEntry = trackerSortMode == SortMode.CUSTOM && entry.isSortable();
        boolean selectedEntry = isEntrySelected(entry);
        int dragHandleWidth = sortableEntry ? 12 : 0;
        int visibilityButtonWidth = selectedEntry ? VISIBILITY_BUTTON_SIZE + VISIBILITY_BUTTON_GAP : 0;
        int entryContentHeight = Math.max(0, entryHeight - TRACKER_ENTRY_GAP);
        int entryX = contentX + dragHandleWidth;
        int entryWidth = Math.max(1, fullWidth - dragHandleWidth - visibilityButtonWidth);
        int imageReservedWidth = entry.texture() == null ? 0 : 24;
        int textX = entryX;
        int textWidth = entryWidth;

        // The drag highlight wins over the selection highlight. Either one spans the full width,
        // one pixel past the content at the top and bottom.
        if (draggingTrackerEntry && entryIndex == draggedEntryIndex) {
            graphics.fill(contentX, entryY - 1, contentX + fullWidth, entryY + entryContentHeight + 1, 0x334A90A4);
        } else if (selectedEntry) {
            graphics.fill(contentX, entryY - 1, contentX + fullWidth, entryY + entryContentHeight + 1, 0x2238525E);
        }

        if (sortableEntry) {
            drawDragHandle(graphics, contentX, entryY, entryContentHeight);
        }

        if (entry.texture() != null) {
            // The image is centred vertically in a 24px square. The blit maps the full texture, UV
            // 0 to its own width and height, onto that square. The colour is set to plain white
            // before and after so no tint affects the image or anything drawn next.
            int imageY = entryY + Math.max(0, (entryContentHeight - imageReservedWidth) / 2);
            graphics.setColor(1.0F, 1.0F, 1.0F, 1.0F);
            graphics.blit(
                entry.texture(),
                entryX,
                imageY,
                imageReservedWidth,
                imageReservedWidth,
                0.0F,
                0.0F,
                entry.textureWidth(),
                entry.textureHeight(),
                entry.textureWidth(),
                entry.textureHeight()
            );
            graphics.setColor(1.0F, 1.0F, 1.0F, 1.0F);
            textX = entryX + imageReservedWidth + 8;
            textWidth = Math.max(1, entryWidth - imageReservedWidth - 8);
        }

        List<FormattedCharSequence> lines = getWrappedDisplayLines(entry, textWidth);
        int textHeight = lines.size() * TRACKER_LINE_HEIGHT;
        // The text block is centred vertically. When it is taller than the content, the max keeps
        // it starting at the entry top.
        int textY = entryY + Math.max(0, (entryContentHeight - textHeight) / 2);
        for (FormattedCharSequence line : lines) {
            int lineX = alignedTextX(textX, textWidth, font.width(line));
            // Hidden entries use the dimmer text colour.
            graphics.drawString(font, line, lineX, textY, entry.hidden() ? HIDDEN_TEXT_COLOR : TEXT_COLOR, false);
            textY += TRACKER_LINE_HEIGHT;
        }

        if (selectedEntry) {
            // The button sits at the far right of the full width, inside the 24px reserved for it,
            // which leaves a 6px gap before the text area.
            int buttonX = contentX + fullWidth - VISIBILITY_BUTTON_SIZE;
            int buttonY = entryY + Math.max(0, (entryContentHeight - VISIBILITY_BUTTON_SIZE) / 2);
            renderIconButton(graphics, buttonX, buttonY, VISIBILITY_BUTTON_SIZE, entry.hidden(), isMouseOver(mouseX, mouseY, buttonX, buttonY, VISIBILITY_BUTTON_SIZE, VISIBILITY_BUTTON_SIZE));
        }
    }

    private void drawDragHandle(GuiGraphics graphics, int x, int y, int height) {
        // Draws three 7px-wide, 1px-high bars at 4px above the vertical centre, at the centre and
        // 4px below it.
        int handleX = x + 2;
        int centerY = y + height / 2;
        for (int dotY = -4; dotY <= 4; dotY += 4) {
            graphics.fill(handleX, centerY + dotY, handleX + 7, centerY + dotY + 1, MUTED_TEXT_COLOR);
        }
    }

    /**
     * Places a line inside the text box by the current alignment. For a 100px box and a 60px line,
     * LEFT adds 0, MIDDLE adds 20 and RIGHT adds 40. A line wider than the box stays at textX
     * instead of moving left.
     */
    private int alignedTextX(int textX, int textWidth, int lineWidth) {
        return switch (trackerTextAlignment) {
            case LEFT -> textX;
            case MIDDLE -> textX + Math.max(0, (textWidth - lineWidth) / 2);
            case RIGHT -> textX + Math.max(0, textWidth - lineWidth);
        };
    }

    /**
     * The icon is four 2px bars with 3px gaps, 17px tall. With a 20px button: iconWidth is 12,
     * iconY is buttonY + max(3, 1) = buttonY + 3, and the bar widths are 8, 12, 10 and 12, placed
     * per alignment.
     */
    private void renderAlignmentButtonIcon(GuiGraphics graphics) {
        int buttonX = alignmentButtonX();
        int buttonY = trackerControlsY();
        int buttonWidth = controlHeight();
        int iconWidth = Math.max(10, buttonWidth - 8);
        int lineHeight = 2;
        int lineGap = 3;
        int iconHeight = lineHeight * 4 + lineGap * 3;
        int iconY = buttonY + Math.max(3, (buttonWidth - iconHeight) / 2);
        int[] lineWidths = new int[] { iconWidth - 4, iconWidth, iconWidth - 2, iconWidth };

        for (int index = 0; index < lineWidths.length; index++) {
            int lineWidth = lineWidths[index];
            int lineX = switch (trackerTextAlignment) {
                case LEFT -> buttonX + 4;
                case MIDDLE -> buttonX + Math.max(0, (buttonWidth - lineWidth) / 2);
                case RIGHT -> buttonX + buttonWidth - 4 - lineWidth;
            };
            int lineY = iconY + index * (lineHeight + lineGap);
            graphics.fill(lineX, lineY, lineX + lineWidth, lineY + lineHeight, TEXT_COLOR);
        }
    }

    private void renderShowHiddenToggle(GuiGraphics graphics, int mouseX, int mouseY, int currentY) {
        int buttonX = showHiddenButtonX();
        int buttonY = currentY - 5;
        String label = "Hidden";
        // The label is right-aligned so it ends 5px left of the button, and it is drawn 5px lower
        // so it lines up with the header text.
        int labelX = buttonX - font.width(label) - 5;
        graphics.drawString(font, label, labelX, buttonY + 5, MUTED_TEXT_COLOR, false);
        renderIconButton(graphics, buttonX, buttonY, VISIBILITY_BUTTON_SIZE, showHiddenWorlds, isMouseOver(mouseX, mouseY, buttonX, buttonY, VISIBILITY_BUTTON_SIZE, VISIBILITY_BUTTON_SIZE));
    }

    private int showHiddenButtonX() {
        return panelX() + panelWidth() - 18 - VISIBILITY_BUTTON_SIZE;
    }

    private int showHiddenButtonY() {
        return panelTop() + contentPadding() - 5;
    }

    /**
     * Draws an 18px square with a 1px border on each side and an eye icon. The openEye argument
     * picks the open or closed icon and also the brighter icon colour. Hover only changes the
     * background and border colours.
     */
    private void renderIconButton(GuiGraphics graphics, int x, int y, int size, boolean openEye, boolean hovered) {
        int background = hovered ? 0x6638525E : 0x44243842;
        int border = hovered ? 0xFF79B8C9 : PANEL_BORDER_COLOR;
        int iconColor = openEye ? TEXT_COLOR : MUTED_TEXT_COLOR;

        graphics.fill(x, y, x + size, y + size, background);
        graphics.fill(x, y, x + size, y + 1, border);
        graphics.fill(x, y + size - 1, x + size, y + size, border);
        graphics.fill(x, y, x + 1, y + size, border);
        graphics.fill(x + size - 1, y, x + size, y + size, border);

        if (openEye) {
            drawOpenEyeIcon(graphics, x, y, size, iconColor);
        } else {
            drawClosedEyeIcon(graphics, x, y, size, iconColor);
        }
    }

    private void drawOpenEyeIcon(GuiGraphics graphics, int x, int y, int size, int color) {
        int centerY = y + size / 2;
        graphics.fill(x + 4, centerY, x + size - 4, centerY + 1, color);
        graphics.fill(x + 5, centerY - 2, x + 7, centerY - 1, color);
        graphics.fill(x + size - 7, centerY - 2, x + size - 5, centerY - 1, color);
        graphics.fill(x + 5, centerY + 2, x + 7, centerY + 3, color);
        graphics.fill(x + size - 7, centerY + 2, x + size - 5, centerY + 3, color);
        int pupilX = x + size / 2 - 1;
        graphics.fill(pupilX, centerY - 1, pupilX + 2, centerY + 2, color);
    }

    private void drawClosedEyeIcon(GuiGraphics graphics, int x, int y, int size, int color) {
        // The closed eye is a line one pixel below centre, two single-pixel marks under its ends,
        // and a diagonal slash from near the top-left to near the bottom-right.
        int centerY = y + size / 2;
        graphics.fill(x + 4, centerY + 1, x + size - 4, centerY + 2, color);
        graphics.fill(x + 5, centerY + 3, x + 6, centerY + 4, color);
        graphics.fill(x + size - 6, centerY + 3, x + size - 5, centerY + 4, color);
        drawDiagonalLine(graphics, x + 5, y + 5, x + size - 6, y + size - 6, color);
    }

    // Bresenham line, one pixel at a time
    private void drawDiagonalLine(GuiGraphics graphics, int startX, int startY, int endX, int endY, int color) {
        int dx = Math.abs(endX - startX);
        int dy = Math.abs(endY - startY);
        int stepX = startX < endX ? 1 : -1;
        int stepY = startY < endY ? 1 : -1;
        // The error term decides on each step whether to move in x, in y, or both, and the loop
        // stops when the end pixel is reached. For an 18px button the slash goes from 5,5 to
        // 12,12: dx = dy = 7, so both tests pass every time and it draws 8 diagonal pixels.
        int error = dx - dy;
        int pixelX = startX;
        int pixelY = startY;

        while (true) {
            graphics.fill(pixelX, pixelY, pixelX + 1, pixelY + 1, color);
            if (pixelX == endX && pixelY == endY) {
                break;
            }
            int doubledError = error * 2;
            if (doubledError > -dy) {
                error -= dy;
                pixelX += stepX;
            }
            if (doubledError < dx) {
                error += dx;
                pixelY += stepY;
            }
        }
    }

    /**
     * Total list height uses exactly the per-entry heights that rendering stacks, so scroll limits
     * match what is drawn.
     */
    private int calculateTrackerContentHeight(int contentWidth) {
        int totalHeight = 0;
        for (TrackerUiEntry entry : trackerEntries) {
            totalHeight += getTrackerEntryHeight(entry, contentWidth);
        }
        return totalHeight;
    }

    /**
     * Height is the largest of the wrapped text, the 24px image and the 18px button, plus the 8px
     * gap. For example, two text lines (24px) with an image give 32, and one line (12px) on a
     * selected entry gives 18 + 8 = 26.
     */
    private int getTrackerEntryHeight(TrackerUiEntry entry, int contentWidth) {
        boolean sortableEntry = trackerSortMode == SortMode.CUSTOM && entry.isSortable();
        int dragHandleWidth = sortableEntry ? 12 : 0;
        int visibilityButtonWidth = isEntrySelected(entry) ? VISIBILITY_BUTTON_SIZE + VISIBILITY_BUTTON_GAP : 0;
        int availableWidth = Math.max(1, contentWidth - dragHandleWidth - visibilityButtonWidth);
        int imageReservedWidth = entry.texture() == null ? 0 : 24;
        int availableTextWidth = entry.texture() == null ? availableWidth : Math.max(1, availableWidth - imageReservedWidth - 8);
        int textHeight = getWrappedDisplayLines(entry, availableTextWidth).size() * TRACKER_LINE_HEIGHT;
        int imageHeight = entry.texture() == null ? 0 : imageReservedWidth;
        int buttonHeight = isEntrySelected(entry) ? VISIBILITY_BUTTON_SIZE : 0;
        return Math.max(Math.max(textHeight, imageHeight), buttonHeight) + TRACKER_ENTRY_GAP;
    }

    private List<FormattedCharSequence> getWrappedDisplayLines(TrackerUiEntry entry, int wrappingWidth) {
        // The minimum of 1 keeps the wrap width positive when the reserved space exceeds the
        // available width.
        int safeWrappingWidth = Math.max(1, wrappingWidth);
        String text = getDisplayTextForWidth(entry, safeWrappingWidth);
        return font.split(Component.literal(text), safeWrappingWidth);
    }

    // Shortens the longer of the two names until the text fits in MAX_TRACKER_LINES lines
    private String getDisplayTextForWidth(TrackerUiEntry entry, int wrappingWidth) {
        // Placeholder entries have no separate names, so their text is shown as is and only
        // wrapped.
        if (!entry.isSortable()) {
            return entry.text();
        }

        String modpackName = entry.modpackName();
        String worldName = entry.worldName();
        String combinedText = combineEntryText(modpackName, worldName, entry.progressText());

        // The attempt count is capped at the combined name length. Each pass normally removes at
        // least one character, and the cap ends the loop even in a case where a pass changes
        // nothing.
        int attempts = Math.max(0, modpackName.length() + worldName.length());
        while (font.split(Component.literal(combinedText), wrappingWidth).size() > MAX_TRACKER_LINES && attempts-- > 0) {
            boolean canShortenModpackName = canShortenName(modpackName);
            boolean canShortenWorldName = canShortenName(worldName);

            if (!canShortenModpackName && !canShortenWorldName) {
                break;
            }

            // The pixel-wider name is cut first, with ties going to the modpack name. A name is
            // cut only while canShortenName allows it, and when neither can be cut the loop stops
            // with text that may still exceed three lines.
            if (canShortenModpackName && (!canShortenWorldName || font.width(modpackName) >= font.width(worldName))) {
                modpackName = shortenName(modpackName);
            } else {
                worldName = shortenName(worldName);
            }

            combinedText = combineEntryText(modpackName, worldName, entry.progressText());
        }

        return combinedText;
    }

    private String combineEntryText(String modpackName, String worldName, String progressText) {
        return modpackName + " - " + worldName + " - " + progressText;
    }

    /**
     * Counts length without a trailing ellipsis. "Abcd" can still be cut; "Abc" and "Abc..."
     * cannot.
     */
    private boolean canShortenName(String name) {
        return removeEllipsis(name).length() > MIN_SHORTENED_NAME_LENGTH;
    }

    /**
     * Removes one character from the base name before adding the ellipsis again, and strips
     * trailing spaces so no space is left before it. For example, "Skyblock" becomes "Skybloc...",
     * then "Skyblo..." on the next call.
     */
    private String shortenName(String name) {
        String baseName = removeEllipsis(name).stripTrailing();
        if (baseName.length() <= MIN_SHORTENED_NAME_LENGTH) {
            return name;
        }
        return baseName.substring(0, baseName.length() - 1).stripTrailing() + ELLIPSIS;
    }

    private String removeEllipsis(String name) {
        if (name.endsWith(ELLIPSIS)) {
            return name.substring(0, name.length() - ELLIPSIS.length());
        }
        return name;
    }

    private String shortenWholeText(String text) {
        String baseText = removeEllipsis(text).stripTrailing();
        if (baseText.length() <= ELLIPSIS.length()) {
            return text;
        }
        return baseText.substring(0, baseText.length() - 1).stripTrailing() + ELLIPSIS;
    }

    private void drawTabs(GuiGraphics graphics) {
        // The config tab is always on the left. tabX places the tracker tab one tab width plus 4px
        // to its right.
        drawTab(graphics, Tab.CONFIG);
        drawTab(graphics, Tab.TRACKER);
    }

    private void drawTab(GuiGraphics graphics, Tab tab) {
        int tabX = tabX(tab);
        int tabY = tabY();
        int tabWidth = tabWidth();
        boolean active = activeTab == tab;
        int background = active ? ACTIVE_TAB_COLOR : INACTIVE_TAB_COLOR;
        int border = active ? PANEL_BORDER_COLOR : INACTIVE_TAB_BORDER_COLOR;

        // tabY is panelTop minus 21, so the tab's bottom row falls on the panel's top border row.
        // This method must run after drawPanel.
        graphics.fill(tabX, tabY, tabX + tabWidth, tabY + TAB_HEIGHT, background);
        graphics.fill(tabX, tabY, tabX + tabWidth, tabY + 1, border);
        graphics.fill(tabX, tabY, tabX + 1, tabY + TAB_HEIGHT, border);
        graphics.fill(tabX + tabWidth - 1, tabY, tabX + tabWidth, tabY + TAB_HEIGHT, border);
        if (!active) {
            graphics.fill(tabX, tabY + TAB_HEIGHT - 1, tabX + tabWidth, tabY + TAB_HEIGHT, border);
        } else {
            // For the active tab, the part of the panel's top border under it is painted in the
            // panel colour, so the tab looks joined to the panel.
            graphics.fill(tabX + 1, tabY + TAB_HEIGHT - 1, tabX + tabWidth - 1, tabY + TAB_HEIGHT, PANEL_COLOR);
        }

        Component label = Component.literal(tab == Tab.CONFIG ? "Config" : "Tracker");
        int labelColor = active ? TEXT_COLOR : MUTED_TEXT_COLOR;
        graphics.drawCenteredString(font, label, tabX + tabWidth / 2, tabY + 7, labelColor);
    }

    private void drawPanel(GuiGraphics graphics, int x, int y, int panelWidth, int panelHeight) {
        // Fills the panel, then draws a 1px border on each of the four edges.
        graphics.fill(x, y, x + panelWidth, y + panelHeight, PANEL_COLOR);
        graphics.fill(x, y, x + panelWidth, y + 1, PANEL_BORDER_COLOR);
        graphics.fill(x, y + panelHeight - 1, x + panelWidth, y + panelHeight, PANEL_BORDER_COLOR);
        graphics.fill(x, y, x + 1, y + panelHeight, PANEL_BORDER_COLOR);
        graphics.fill(x + panelWidth - 1, y, x + panelWidth, y + panelHeight, PANEL_BORDER_COLOR);
    }

    private void saveConfigFromMenu() {
        // Config is written first so the rewrite and the PNG lookup below read the new folder and
        // flags. The tracker list itself is reloaded only when the tracker tab is opened or
        // refreshed.
        TrackerConfig.updateFromMenu(dataRootBox.getValue(), showWorldGenMessage, showDecimals, showCompletedQuestCount, displayModpackPngs);
        forceTrackerRewrite();
        queueModpackPngLookupIfNeeded();
        statusMessage = "Saved to lantanix-common.toml";
    }

    private void refreshTrackerTab() {
        // Old textures are freed and state is reset before the rewrite. A reload follows only when
        // a data folder is set.
        releaseModpackTexture();
        pngStatus = "";
        trackerStatus = "";
        trackerScrollOffset = 0;
        draggingTrackerEntry = false;
        draggedEntryIndex = -1;
        trackerOrderChanged = false;
        selectedEntryKey = "";

        // When the refresh went to a remote server, the entries loaded below can be older than the
        // server's rewrite. The status line tells the user the display may update a moment later.
        boolean wroteLocally = forceTrackerRewrite();
        if (!wroteLocally) {
            trackerStatus = "Refresh requested from server; display can take a moment to update.";
        }

        // Without a data folder, storage is not read and the placeholder is shown.
        if (TrackerConfig.getDataRootDirectory().isEmpty()) {
            trackerEntries = List.of(TrackerUiEntry.textOnly("EMPTY"));
            return;
        }

        loadTrackerEntriesFromStorage();
        queueModpackPngLookupIfNeeded();
    }

    private void loadTrackerEntriesFromStorage() {
        // Each rendered entry is turned into a UI entry, which may register a texture. The list is
        // then sorted by the current mode, and a selection that no longer matches any key is
        // dropped. In custom mode the order returned by storage is kept.
        List<RenderedProgressEntry> renderedEntries = QuestProgressStorage.getRenderedEntries(showHiddenWorlds);
        if (renderedEntries.isEmpty()) {
            trackerEntries = List.of(TrackerUiEntry.textOnly("No tracker data yet."));
            // The placeholder has no key, so no selection could match it.
            selectedEntryKey = "";
            return;
        }

        List<TrackerUiEntry> entries = new ArrayList<>();
        for (RenderedProgressEntry rendered : renderedEntries) {
            entries.add(loadTrackerUiEntry(rendered));
        }

        trackerEntries = entries;
        applyTrackerSort();
        clearMissingSelection();
    }

    private void clearMissingSelection() {
        // The selection is cleared only when no loaded entry carries the selected key.
        if (selectedEntryKey.isBlank()) {
            return;
        }

        for (TrackerUiEntry entry : trackerEntries) {
            if (selectedEntryKey.equals(entry.key())) {
                return;
            }
        }

        selectedEntryKey = "";
    }

    private void toggleShowHiddenWorlds() {
        // Changing the filter changes which entries exist, so drag, selection and scroll are reset
        // before the reload.
        showHiddenWorlds = !showHiddenWorlds;
        draggingTrackerEntry = false;
        draggedEntryIndex = -1;
        trackerOrderChanged = false;
        selectedEntryKey = "";
        trackerScrollOffset = 0;
        releaseModpackTexture();
        loadTrackerEntriesFromStorage();
        trackerStatus = showHiddenWorlds ? "Showing hidden worlds." : "Hidden worlds hidden.";
    }

    private void toggleEntryHidden(TrackerUiEntry entry) {
        // Placeholder entries have no key to hide.
        if (!entry.isSortable()) {
            return;
        }

        boolean hidden = !entry.hidden();
        QuestProgressStorage.setEntryHidden(entry.key(), hidden);
        // The entry stays selected unless it was just hidden while hidden worlds are not shown,
        // because the reload below leaves it out of the list.
        selectedEntryKey = hidden && !showHiddenWorlds ? "" : entry.key();
        releaseModpackTexture();
        loadTrackerEntriesFromStorage();
        trackerStatus = hidden ? "World hidden." : "World unhidden.";
    }

    private void applyTrackerSort() {
        // Custom order keeps storage order. The copy into an ArrayList gives a mutable list.
        if (trackerSortMode == SortMode.CUSTOM) {
            trackerEntries = new ArrayList<>(trackerEntries);
            return;
        }

        List<TrackerUiEntry> sortable = new ArrayList<>();
        List<TrackerUiEntry> nonSortable = new ArrayList<>();
        for (TrackerUiEntry entry : trackerEntries) {
            if (entry.isSortable()) {
                sortable.add(entry);
            } else {
                nonSortable.add(entry);
            }
        }

        // Completion compares by percentage and then by title to break ties. Reversing the
        // comparator flips both keys.
        Comparator<TrackerUiEntry> comparator = switch (trackerSortMode) {
            case COMPLETION -> Comparator.comparingDouble(TrackerUiEntry::completionPercentage)
                .thenComparing(TrackerUiEntry::titleSortValue);
            case TITLE -> Comparator.comparing(TrackerUiEntry::titleSortValue);
            case CUSTOM -> Comparator.comparing(TrackerUiEntry::titleSortValue);
        };

        if (trackerSortDirection == SortDirection.DESCENDING) {
            comparator = comparator.reversed();
        }

        // Sorted keyed entries come first, and entries without a key are appended after them in
        // either direction.
        sortable.sort(comparator);
        trackerEntries = new ArrayList<>(sortable);
        trackerEntries.addAll(nonSortable);
    }

    private void selectTrackerSortMode(SortMode sortMode) {
        // The dropdown always closes. Choosing the current mode only rebuilds the widgets to
        // remove the options.
        sortDropdownOpen = false;
        if (trackerSortMode == sortMode) {
            rebuildWidgets();
            return;
        }

        trackerSortMode = sortMode;
        trackerScrollOffset = 0;
        // Switching back to custom reloads from storage, because the current list order came from
        // a sort and not from the saved order.
        if (trackerSortMode == SortMode.CUSTOM) {
            reloadTrackerEntriesFromStorage();
        } else {
            applyTrackerSort();
        }
        saveTrackerSortSelection();
        rebuildWidgets();
    }

    private void reloadTrackerEntriesFromStorage() {
        releaseModpackTexture();
        if (TrackerConfig.getDataRootDirectory().isEmpty()) {
            trackerEntries = List.of(TrackerUiEntry.textOnly("EMPTY"));
            return;
        }

        loadTrackerEntriesFromStorage();
    }

    private void toggleTrackerSortDirection() {
        // Custom order has no direction. The disabled button already blocks this call, and this
        // check covers it as well.
        if (trackerSortMode == SortMode.CUSTOM) {
            return;
        }

        trackerSortDirection = trackerSortDirection == SortDirection.ASCENDING
            ? SortDirection.DESCENDING
            : SortDirection.ASCENDING;
        trackerScrollOffset = 0;
        applyTrackerSort();
        saveTrackerSortSelection();
        rebuildWidgets();
    }

    private void cycleTrackerTextAlignment() {
        // Cycles LEFT, MIDDLE, RIGHT and back to LEFT. No rebuild is needed because the text and
        // icon are drawn from this field every frame.
        trackerTextAlignment = trackerTextAlignment.next();
        saveTrackerSortSelection();
    }

    private void saveTrackerSortSelection() {
        // Stores enum names. The fromConfigValue methods read them back without regard to case.
        TrackerConfig.updateTrackerSort(trackerSortMode.name(), trackerSortDirection.name(), trackerTextAlignment.name());
    }

    /**
     * The label shows what ascending means for each mode: low to high percent for completion,
     * alphabetical for title.
     */
    private String sortDirectionLabel() {
        if (trackerSortMode == SortMode.CUSTOM) {
            return "Order: Custom";
        }

        if (trackerSortMode == SortMode.COMPLETION) {
            return trackerSortDirection == SortDirection.ASCENDING ? "Order: 1-100" : "Order: 100-1";
        }

        return trackerSortDirection == SortDirection.ASCENDING ? "Order: A-Z" : "Order: Z-A";
    }

    private void queueModpackPngLookupIfNeeded() {
        // Returns early when PNGs are turned off, no data folder is set, a PNG already exists or a
        // lookup is already running.
        if (!TrackerConfig.shouldDisplayModpackPngs()
            || TrackerConfig.getDataRootDirectory().isEmpty()
            || ModpackPngManager.getExistingModpackPngPath().isPresent()
            || pngLookupInProgress) {
            return;
        }

        pngLookupInProgress = true;
        pngStatus = "Looking for modpack PNG...";
        // The modpack name is resolved on the calling thread before the async lookup starts.
        String modpackName = ModpackNameResolver.resolve();

        ModpackPngManager.ensureModpackPngExistsAsync(modpackName).whenComplete((pngPath, error) ->
            Minecraft.getInstance().execute(() -> {
                pngLookupInProgress = false;

                if (error != null) {
                    pngStatus = "Could not load modpack PNG.";
                    LantaNix.LOGGER.warn("Could not load modpack PNG", error);
                } else if (pngPath.isPresent()) {
                    pngStatus = "";
                } else {
                    pngStatus = "No modpack PNG found.";
                }

                // Entries are reloaded to pick up the new image only while this screen is still
                // open. The status text is set either way.
                if (Minecraft.getInstance().screen == this) {
                    releaseModpackTexture();
                    loadTrackerEntriesFromStorage();
                }
            })
        );
    }

    private TrackerUiEntry loadTrackerUiEntry(RenderedProgressEntry rendered) {
        // An entry without a PNG path gets no texture, and its text takes the full entry width.
        if (rendered.pngPath().isEmpty()) {
            return TrackerUiEntry.fromRenderedEntry(rendered, null, 0, 0);
        }

        try (InputStream stream = Files.newInputStream(rendered.pngPath().get())) {
            NativeImage image = NativeImage.read(stream);
            int imageWidth = image.getWidth();
            int imageHeight = image.getHeight();

            // The id is built from the sanitised file name plus a nanoTime suffix, so each load
            // registers under a new id rather than one that was just released.
            ResourceLocation textureId = ResourceLocation.tryBuild(
                LantaNix.MODID,
                "modpack_preview/" + sanitizeResourcePath(rendered.pngPath().get().getFileName().toString()) + "_" + System.nanoTime()
            );

            if (textureId == null) {
                // tryBuild returns null for an invalid path. No texture owns the image then, so it
                // is closed here.
                image.close();
                return TrackerUiEntry.fromRenderedEntry(rendered, null, 0, 0);
            }

            // The DynamicTexture is registered under the new id. releaseModpackTexture releases it
            // by that id on the next reload or when the screen is removed.
            DynamicTexture texture = new DynamicTexture(image);
            Minecraft.getInstance().getTextureManager().register(textureId, texture);
            return TrackerUiEntry.fromRenderedEntry(rendered, textureId, imageWidth, imageHeight);
        } catch (IOException exception) {
            // A read failure leaves that entry without an image and shows a status line. Other
            // entries still load.
            pngStatus = "Could not load modpack PNG.";
            LantaNix.LOGGER.warn("Could not load modpack PNG", exception);
            return TrackerUiEntry.fromRenderedEntry(rendered, null, 0, 0);
        }
    }

    // Returns false only when the refresh was delegated to a remote server
    private boolean forceTrackerRewrite() {
        // With no player, as on the title screen, there is nothing to write, and this counts as
        // handled locally.
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == null) {
            return true;
        }

        // The order is: the integrated server's own player through QuestProgressWriter, then the
        // client-side writer, then a refresh command sent over the connection.
        MinecraftServer localServer = minecraft.getSingleplayerServer();
        if (localServer != null) {
            ServerPlayer localPlayer = localServer.getPlayerList().getPlayer(minecraft.player.getUUID());
            if (localPlayer != null) {
                QuestProgressWriter.writeFor(localPlayer);
                return true;
            }
        }

        if (ClientQuestProgressWriter.writeForCurrentClient()) {
            return true;
        }

        if (minecraft.player.connection != null) {
            minecraft.player.connection.sendCommand("lantanix refresh");
            return false;
        }

        return true;
    }

    private void releaseModpackTexture() {
        // Releases every registered texture, then empties the list, so no entry keeps an id that
        // has already been released.
        for (TrackerUiEntry entry : trackerEntries) {
            if (entry.texture() != null) {
                Minecraft.getInstance().getTextureManager().release(entry.texture());
            }
        }
        trackerEntries = List.of();
    }

    private Component toggleLabel(String name, boolean enabled) {
        // Builds labels such as "Quest count: On".
        return Component.literal(name + ": " + (enabled ? "On" : "Off"));
    }

    private int panelX() {
        // The panel is at most 420 wide and centred, with a margin of at least 16. For width 854:
        // x is 217 and width is 420. For width 300: x is 16 and width is 268.
        return Math.max(16, width / 2 - 210);
    }

    private int panelWidth() {
        return Math.min(width - 32, 420);
    }

    private int panelTop() {
        // Clamped between 58 and 70. Height 480 gives 118 and is clamped to 70; height 100 gives
        // 54 and becomes 58.
        return Math.max(58, Math.min(70, height / 6 + 38));
    }

    private int panelHeight() {
        // The panel ends 10px above the bottom buttons and is never shorter than 136. For height
        // 480 it is 450 - 70 - 10 = 370.
        return Math.max(136, bottomButtonY() - panelTop() - 10);
    }

    private int bottomButtonY() {
        return height - 30;
    }

    private int trackerContentX() {
        return panelX() + 18;
    }

    private int trackerControlWidth() {
        return panelWidth() - 36;
    }

    private int alignmentButtonX() {
        // Repeats the width math in addTrackerWidgets. The alignment button sits after the sort
        // and direction buttons with a 6px gap after each.
        int availableControlWidth = trackerControlWidth();
        int alignmentButtonWidth = controlHeight();
        int directionButtonWidth = Math.min(104, Math.max(76, availableControlWidth / 3));
        int sortButtonWidth = Math.min(132, Math.max(88, availableControlWidth - directionButtonWidth - alignmentButtonWidth - 12));
        return trackerContentX() + sortButtonWidth + 6 + directionButtonWidth + 6;
    }

    private int trackerEntryWidth() {
        // This is 8px narrower than the control row, which keeps entries clear of the scrollbar
        // drawn 12px inside the panel's right edge.
        return Math.max(1, panelWidth() - 44);
    }

    private int trackerControlsY() {
        // Controls start 16px below the header row.
        return panelTop() + contentPadding() + 16;
    }

    private int trackerStatusY() {
        return trackerControlsY() + controlHeight() + 6;
    }

    private int trackerListTop() {
        // Each non-blank status line moves the list down by one line, plus 8px of spacing.
        int top = trackerStatusY();
        if (!trackerStatus.isBlank()) {
            top += TRACKER_LINE_HEIGHT;
        }
        if (!pngStatus.isBlank()) {
            top += TRACKER_LINE_HEIGHT;
        }
        return top + 8;
    }

    private int trackerListBottom() {
        return panelTop() + panelHeight() - 10;
    }

    private void clampTrackerScroll() {
        // When the content fits, maxScroll is 0 and the offset is forced to 0.
        int maxScroll = Math.max(0, trackerContentHeight - trackerViewportHeight);
        trackerScrollOffset = Math.max(0, Math.min(trackerScrollOffset, maxScroll));
    }

    private void drawTrackerScrollbar(GuiGraphics graphics, int listTop, int listBottom) {
        // Returns early when the content fits or there is no room for the list.
        if (trackerContentHeight <= trackerViewportHeight || trackerViewportHeight <= 0) {
            return;
        }

        int listHeight = listBottom - listTop;
        int scrollbarX = panelX() + panelWidth() - 12;
        // The thumb is sized by the viewport-to-content ratio, with a minimum of 18px. For
        // example, with a 200px viewport, 400px of content and a 200px list, the thumb is 100px,
        // and an offset of 100 out of a max of 200 places it 50px down.
        int thumbHeight = Math.max(18, (int) ((trackerViewportHeight / (double) trackerContentHeight) * listHeight));
        int maxScroll = Math.max(1, trackerContentHeight - trackerViewportHeight);
        int thumbY = listTop + (int) ((trackerScrollOffset / (double) maxScroll) * Math.max(0, listHeight - thumbHeight));

        graphics.fill(scrollbarX, listTop, scrollbarX + 3, listBottom, 0x55243842);
        graphics.fill(scrollbarX, thumbY, scrollbarX + 3, thumbY + thumbHeight, PANEL_BORDER_COLOR);
    }

    private int contentPadding() {
        // Padding, field height and control height all step down together in the compact layout.
        return isCompactLayout() ? 10 : 14;
    }

    private int fieldHeight() {
        return isCompactLayout() ? 18 : 20;
    }

    private int controlHeight() {
        return isCompactLayout() ? 18 : 20;
    }

    private boolean isCompactLayout() {
        // Compact applies when the panel is under 220px tall. With the panel top at 70, that is a
        // window height below 330.
        return panelHeight() < 220;
    }

    private int tabWidth() {
        // Each tab is half of the panel width minus 28, capped at 132.
        return Math.min(132, (panelWidth() - 28) / 2);
    }

    private int tabY() {
        return panelTop() - TAB_HEIGHT + 1;
    }

    private int tabX(Tab tab) {
        int firstTabX = panelX() + 12;
        return tab == Tab.CONFIG ? firstTabX : firstTabX + tabWidth() + 4;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Tabs and the Hidden toggle are checked before widgets. Those spots hold no widgets, so
        // their order does not change which control gets a click.
        if (button == 0 && isInsideTab(mouseX, mouseY, Tab.CONFIG)) {
            setActiveTab(Tab.CONFIG);
            return true;
        }

        if (button == 0 && isInsideTab(mouseX, mouseY, Tab.TRACKER)) {
            setActiveTab(Tab.TRACKER);
            return true;
        }

        if (button == 0 && activeTab == Tab.TRACKER && isMouseInsideShowHiddenButton(mouseX, mouseY)) {
            toggleShowHiddenWorlds();
            return true;
        }

        if (super.mouseClicked(mouseX, mouseY, button)) {
            return true;
        }

        // With the dropdown open, a click that no widget took only closes the dropdown and is
        // consumed.
        if (sortDropdownOpen) {
            sortDropdownOpen = false;
            rebuildWidgets();
            return true;
        }

        if (button == 0 && activeTab == Tab.TRACKER && isMouseInsideTrackerList(mouseX, mouseY)) {
            int entryIndex = getTrackerEntryIndexAt(mouseY);
            if (entryIndex >= 0) {
                TrackerUiEntry entry = trackerEntries.get(entryIndex);
                // The eye button is checked before the sortable test.
                // isMouseInsideEntryVisibilityButton already requires a selected keyed entry.
                if (isMouseInsideEntryVisibilityButton(mouseX, mouseY, entryIndex)) {
                    toggleEntryHidden(entry);
                    return true;
                }

                // A click on a placeholder is not consumed.
                if (!entry.isSortable()) {
                    return false;
                }

                // Any click on a keyed entry selects it. A drag starts only from the handle and
                // only in custom order.
                selectedEntryKey = entry.key();

                if (trackerSortMode == SortMode.CUSTOM && isMouseInsideDragHandle(mouseX, mouseY, entryIndex)) {
                    draggingTrackerEntry = true;
                    draggedEntryIndex = entryIndex;
                    trackerOrderChanged = false;
                }

                return true;
            }
        }

        return false;
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        // Releasing the left button ends a drag wherever the pointer is, even outside the list.
        if (button == 0 && draggingTrackerEntry) {
            finishTrackerDrag();
            return true;
        }
        return super.mouseReleased(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
        if (button == 0 && draggingTrackerEntry) {
            // Scrolling happens first so the index below is computed from the updated offset.
            scrollTrackerDuringDrag(mouseY);
            int targetIndex = getTrackerEntryIndexAt(mouseY);
            // Removing and then inserting at the target shifts the entries in between. For
            // example, dragging index 0 to 2 turns A, B, C into B, C, A. Placeholders are never
            // valid targets, so they stay after the keyed entries.
            if (targetIndex >= 0 && targetIndex != draggedEntryIndex && trackerEntries.get(targetIndex).isSortable()) {
                // The list is copied before it is changed so the stored list is never modified in
                // place.
                trackerEntries = new ArrayList<>(trackerEntries);
                TrackerUiEntry movedEntry = trackerEntries.remove(draggedEntryIndex);
                trackerEntries.add(targetIndex, movedEntry);
                draggedEntryIndex = targetIndex;
                trackerOrderChanged = true;
            }
            return true;
        }
        return super.mouseDragged(mouseX, mouseY, button, deltaX, deltaY);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (activeTab == Tab.TRACKER && isMouseInsideTrackerList(mouseX, mouseY)) {
            // The cached metrics may be stale since the last frame, so they are refreshed before
            // deciding whether the list can scroll.
            updateTrackerScrollMetrics();
            if (trackerContentHeight > trackerViewportHeight) {
                // Each wheel step moves 24px. A positive scrollY moves toward the top.
                trackerScrollOffset -= (int) (scrollY * 24.0);
                clampTrackerScroll();
                return true;
            }
        }

        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    private void finishTrackerDrag() {
        // The new order is saved once, when the drag ends, and only if it changed.
        draggingTrackerEntry = false;
        draggedEntryIndex = -1;
        if (trackerOrderChanged) {
            saveCustomTrackerOrder();
            trackerOrderChanged = false;
        }
    }

    private void saveCustomTrackerOrder() {
        // Only keyed entries are saved, in their current on-screen order.
        List<String> orderedKeys = new ArrayList<>();
        for (TrackerUiEntry entry : trackerEntries) {
            if (entry.isSortable()) {
                orderedKeys.add(entry.key());
            }
        }

        QuestProgressStorage.applyCustomOrder(orderedKeys);
        trackerStatus = "Custom order saved.";
    }

    private void scrollTrackerDuringDrag(double mouseY) {
        updateTrackerScrollMetrics();
        int listTop = trackerListTop();
        int listBottom = trackerListBottom();

        // Within 12px of either list edge, each drag event scrolls 10px toward that edge, then the
        // offset is clamped.
        if (mouseY < listTop + 12) {
            trackerScrollOffset -= 10;
        } else if (mouseY > listBottom - 12) {
            trackerScrollOffset += 10;
        }

        clampTrackerScroll();
    }

    private void updateTrackerScrollMetrics() {
        trackerViewportHeight = Math.max(0, trackerListBottom() - trackerListTop());
        trackerContentHeight = calculateTrackerContentHeight(trackerEntryWidth());
        clampTrackerScroll();
    }

    private boolean isMouseInsideTrackerList(double mouseX, double mouseY) {
        int contentX = trackerContentX();
        int listTop = trackerListTop();
        int listBottom = trackerListBottom();
        int contentWidth = trackerEntryWidth();
        // Bounds are inclusive at the top and left and exclusive at the bottom and right, matching
        // isMouseOver.
        return mouseX >= contentX && mouseX < contentX + contentWidth && mouseY >= listTop && mouseY < listBottom;
    }

    private boolean isMouseInsideShowHiddenButton(double mouseX, double mouseY) {
        return isMouseOver(mouseX, mouseY, showHiddenButtonX(), showHiddenButtonY(), VISIBILITY_BUTTON_SIZE, VISIBILITY_BUTTON_SIZE);
    }

    private boolean isMouseInsideEntryVisibilityButton(double mouseX, double mouseY, int entryIndex) {
        if (entryIndex < 0 || entryIndex >= trackerEntries.size()) {
            return false;
        }

        TrackerUiEntry entry = trackerEntries.get(entryIndex);
        if (!entry.isSortable() || !isEntrySelected(entry)) {
            return false;
        }

        // Uses the same geometry as renderTrackerEntry with the full entry width, so the clickable
        // area matches the drawn button.
        int entryY = getTrackerEntryTop(entryIndex);
        int entryHeight = getTrackerEntryHeight(entry, trackerEntryWidth());
        int entryContentHeight = Math.max(0, entryHeight - TRACKER_ENTRY_GAP);
        int buttonX = trackerContentX() + trackerEntryWidth() - VISIBILITY_BUTTON_SIZE;
        int buttonY = entryY + Math.max(0, (entryContentHeight - VISIBILITY_BUTTON_SIZE) / 2);
        return isMouseOver(mouseX, mouseY, buttonX, buttonY, VISIBILITY_BUTTON_SIZE, VISIBILITY_BUTTON_SIZE);
    }

    private boolean isMouseInsideDragHandle(double mouseX, double mouseY, int entryIndex) {
        if (entryIndex < 0 || entryIndex >= trackerEntries.size() || trackerSortMode != SortMode.CUSTOM) {
            return false;
        }

        TrackerUiEntry entry = trackerEntries.get(entryIndex);
        if (!entry.isSortable()) {
            return false;
        }

        int entryY = getTrackerEntryTop(entryIndex);
        int entryHeight = getTrackerEntryHeight(entry, trackerEntryWidth());
        int entryContentHeight = Math.max(0, entryHeight - TRACKER_ENTRY_GAP);
        // The hit box is 12x14 at the left edge, centred vertically in the entry's content, which
        // covers the three handle bars drawn around the centre.
        int handleY = entryY + Math.max(0, (entryContentHeight - 14) / 2);
        return isMouseOver(mouseX, mouseY, trackerContentX(), handleY, 12, 14);
    }

    private int getTrackerEntryTop(int entryIndex) {
        // Walks the heights of earlier entries, so each lookup takes time in proportion to the
        // index.
        int entryY = trackerListTop() - trackerScrollOffset;
        for (int index = 0; index < entryIndex; index++) {
            entryY += getTrackerEntryHeight(trackerEntries.get(index), trackerEntryWidth());
        }
        return entryY;
    }

    private int getTrackerEntryIndexAt(double mouseY) {
        // Returns the entry whose span, including its bottom gap, holds mouseY, or -1 when the
        // point is above or below every entry.
        int entryY = trackerListTop() - trackerScrollOffset;
        for (int index = 0; index < trackerEntries.size(); index++) {
            int entryHeight = getTrackerEntryHeight(trackerEntries.get(index), trackerEntryWidth());
            if (mouseY >= entryY && mouseY < entryY + entryHeight) {
                return index;
            }
            entryY += entryHeight;
        }
        return -1;
    }

    private boolean isInsideTab(double mouseX, double mouseY, Tab tab) {
        int tabX = tabX(tab);
        int tabY = tabY();
        int tabWidth = tabWidth();
        return mouseX >= tabX && mouseX < tabX + tabWidth && mouseY >= tabY && mouseY < tabY + TAB_HEIGHT;
    }

    private boolean isEntrySelected(TrackerUiEntry entry) {
        // Placeholders can never be selected, even though their blank key would equal an empty
        // selection.
        return entry.isSortable() && selectedEntryKey.equals(entry.key());
    }

    private boolean isMouseOver(double mouseX, double mouseY, int x, int y, int width, int height) {
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }

    private String sanitizeResourcePath(String value) {
        // Lowercases the name and replaces any character outside a-z, 0-9, underscore and hyphen
        // with an underscore, so dots and spaces are replaced too. For example, "My Pack.PNG"
        // becomes "my_pack_png".
        String lowercase = value.toLowerCase(Locale.ROOT);
        StringBuilder builder = new StringBuilder(lowercase.length());

        for (int index = 0; index < lowercase.length(); index++) {
            char character = lowercase.charAt(index);
            boolean valid = character >= 'a' && character <= 'z'
                || character >= '0' && character <= '9'
                || character == '_'
                || character == '-';
            builder.append(valid ? character : '_');
        }

        return builder.toString();
    }

    private enum Tab {
        CONFIG,
        TRACKER
    }

    private enum SortMode {
        CUSTOM("Custom"),
        COMPLETION("Completion"),
        TITLE("Title");

        private final String label;

        SortMode(String label) {
            this.label = label;
        }

        String label() {
            return label;
        }

        /**
         * Matches the trimmed value against constant names without regard to case. A null, blank
         * or unknown value falls back to CUSTOM.
         */
        static SortMode fromConfigValue(String value) {
            String safeValue = safeConfigValue(value);
            for (SortMode mode : values()) {
                if (mode.name().equalsIgnoreCase(safeValue)) {
                    return mode;
                }
            }
            return CUSTOM;
        }
    }

    private enum SortDirection {
        ASCENDING,
        DESCENDING;

        /**
         * A null or unknown value falls back to ASCENDING.
         */
        static SortDirection fromConfigValue(String value) {
            String safeValue = safeConfigValue(value);
            for (SortDirection direction : values()) {
                if (direction.name().equalsIgnoreCase(safeValue)) {
                    return direction;
                }
            }
            return ASCENDING;
        }
    }

    private enum TextAlignment {
        LEFT,
        MIDDLE,
        RIGHT;

        TextAlignment next() {
            return switch (this) {
                case LEFT -> MIDDLE;
                case MIDDLE -> RIGHT;
                case RIGHT -> LEFT;
            };
        }

        /**
         * A null or unknown value falls back to MIDDLE, which is also the field's starting value.
         */
        static TextAlignment fromConfigValue(String value) {
            String safeValue = safeConfigValue(value);
            for (TextAlignment alignment : values()) {
                if (alignment.name().equalsIgnoreCase(safeValue)) {
                    return alignment;
                }
            }
            return MIDDLE;
        }
    }

    private static String safeConfigValue(String value) {
        // Null becomes an empty string, and surrounding whitespace is removed before matching.
        return value == null ? "" : value.trim();
    }

    private record TrackerUiEntry(String text, ResourceLocation texture, int textureWidth, int textureHeight, String key, String modpackName, String worldName, String progressText, double completionPercentage, boolean hidden) {
        static TrackerUiEntry textOnly(String text) {
            // The text doubles as progressText. The key and both names are blank, which makes the
            // entry unsortable.
            return new TrackerUiEntry(text, null, 0, 0, "", "", "", text, 0.0, false);
        }

        static TrackerUiEntry fromRenderedEntry(RenderedProgressEntry entry, ResourceLocation texture, int textureWidth, int textureHeight) {
            // Copies the rendered entry's fields and adds the texture id and its pixel size. The
            // id is null and the size 0 when there is no image.
            return new TrackerUiEntry(entry.line(), texture, textureWidth, textureHeight, entry.key(), entry.modpackName(), entry.worldName(), entry.progressText(), entry.completionPercentage(), entry.hidden());
        }

        boolean isSortable() {
            // A non-null, non-blank key is what marks an entry as sortable, selectable, draggable
            // and hideable.
            return key != null && !key.isBlank();
        }

        // Unit separator keeps modpack and world names from blending when compared
        String titleSortValue() {
            // Both parts are lowercased so title sorting ignores case.
            return modpackName.toLowerCase(Locale.ROOT) + "\u001F" + worldName.toLowerCase(Locale.ROOT);
        }
    }
}
