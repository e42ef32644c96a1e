/*
 * Builds and drives a paged menu from a flat table of three-byte entries that load reads once.
 * open collects one page's entries into itemIds and itemLabels, entry 0 holding the page id, and
 * sizes the box to them; handleKey moves the selection or selects, and selecting an id that is
 * itself a page opens it. Subclasses supply onSelect for other ids, paintExtra for drawing after
 * the items, and onHide for when the right soft key closes page 1. The ids 'Y' and 'N' are handled
 * here as the sound choice.
 */
import java.io.ByteArrayOutputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A paged menu drawn over a screen. Its items come three bytes each from a resource: page id,
 * item id and label line (1-based in the labels resource); a page id of 0 ends the list. An
 * item whose id is a page opens that page.
 */
public abstract class MenuScreen {

    public int padding, textColor, shadowColor, backColor, frameColor, fillColor;
    /**
     * height is set by open from the item count; top is read by draw.
     */
    public int top, height;
    // 0 hides the menu; otherwise the selected entry of itemIds, whose entry 0 is the page.
    public int selectedIndex;
    public byte[] itemIds;

    private Midlet midlet;
    private int left;
    private boolean wrap;
    /**
     * Empty until load succeeds, so open then makes a page with no items.
     */
    private byte[] entries = new byte[0];
    private String[] labels, itemLabels;
    private final Font font = Font.getDefaultFont();

    public abstract void onSelect();

    public abstract void paintExtra(Graphics g);

    public abstract void onHide();

    /** left is the box's left edge within the margins; wrap lets the selection go round. */
    public final void load(Midlet m, int left, String itemsPath, String labelsPath, boolean wrap) {
        midlet = m;
        this.left = left;
        this.wrap = wrap;
        try {
            ResourceReader reader = new ResourceReader(itemsPath);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Reads triples until a page byte of 0, which is not stored.
            for (byte page; (page = reader.readByte()) != 0; ) {
                out.write(page);
                out.write(reader.readByte());
                out.write(reader.readByte());
            }
            reader.close();
            entries = out.toByteArray();
            labels = Midlet.readTexts(labelsPath);
        } catch (Exception e) {}
    }

    public final void open(int page) {
        // Counts first, then fills, so the arrays fit the page exactly.
        int count = 0;
        for (int i = 0; i < entries.length; i += 3) {
            if (entries[i] == page) {
                count++;
            }
        }
        itemIds = new byte[count + 1];
        itemLabels = new String[count + 1];
        itemIds[0] = (byte) page;
        count = 0;
        for (int i = 0; i < entries.length; i += 3) {
            if (entries[i] == page) {
                count++;
                itemIds[count] = entries[i + 1];
                // Label bytes are 1-based: byte 1 picks labels[0].
                itemLabels[count] = labels[entries[i + 2] - 1];
            }
        }
        selectedIndex = 1;
        // E.g. three items, a 14-pixel font and padding 4 give 3 * 18 + 4 = 58 pixels.
        height = count * (font.getHeight() + padding) + padding;
    }

    public final void handleKey(int action, int keyCode) {
        int last = itemIds.length - 1;
        if (action == KeyMapper.upCode) {
            // At item 1, up stays there unless wrap sends it to the last item.
            selectedIndex = selectedIndex > 1 ? selectedIndex - 1 : (wrap ? last : 1);
        } else if (action == KeyMapper.downCode) {
            selectedIndex = selectedIndex < last ? selectedIndex + 1 : (wrap ? 1 : last);
        } else if (action == KeyMapper.fireCode || action == KeyMapper.softLeftResult) {
            select(itemIds[selectedIndex]);
        } else if (action == KeyMapper.softRightResult) {
            // On page 1 the right soft key hides the menu; on any other page it returns to page 1.
            if (itemIds[0] == 1) {
                selectedIndex = 0;
                onHide();
            } else {
                open(1);
            }
        }
    }

    private void select(byte id) {
        // An id is a page when any entry lists it as its page.
        for (int i = 0; i < entries.length; i += 3) {
            if (entries[i] == id) {
                open(id);
                return;
            }
        }
        // 'Y' turns sound on, 'N' off, and both return to page 1.
        if (id == 'Y' || id == 'N') {
            GameConfig.soundEnabled = id == 'Y';
            midlet.setMusic(GameConfig.soundEnabled);
            open(1);
        } else {
            onSelect();
        }
    }

    public final void draw(Graphics g, boolean box) {
        int x = Midlet.margin + left;
        int w = Midlet.screenWidth - Midlet.margin - x;
        int line = font.getHeight() + padding;
        if (box) {
            g.setColor(fillColor);
            g.fillRect(x, top, w, height);
            g.setColor(frameColor);
            g.drawRect(x, top, w - 1, height - 1);
        }
        g.setFont(font);
        for (int i = 1; i < itemIds.length; i++) {
            int y = top + padding + (i - 1) * line;
            if (i == selectedIndex) {
                g.setColor(backColor);
                // Starts half a padding above the text and is one line tall, centring the text in
                // its slot.
                g.fillRect(x + 2, y - padding / 2, w - 4, line);
            }
            g.setColor(shadowColor);
            // The shadow goes one pixel down and right, then the text over it.
            g.drawString(itemLabels[i], x + w / 2 + 1, y + 1, Graphics.TOP | Graphics.HCENTER);
            g.setColor(textColor);
            g.drawString(itemLabels[i], x + w / 2, y, Graphics.TOP | Graphics.HCENTER);
        }
        paintExtra(g);
    }
}
