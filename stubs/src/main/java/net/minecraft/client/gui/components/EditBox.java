// Stand-in for the host (Minecraft 1.20.1): plain, written from the mod's calls; not the game.
package net.minecraft.client.gui.components;

import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

/**
 * A one-line text field. While focused it takes typed characters and editing keys; every change
 * must pass the filter and the maximum length, and is reported to the responder.
 */
public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private int cursor;
    private boolean bordered = true;
    private int textColor = 0xE0E0E0;
    private Component hint;
    private Predicate<String> filter = Objects::nonNull;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    /** setBordered */
    public void m_94182_(boolean bordered) { this.bordered = bordered; }

    /** setMaxLength: a longer value is cut to it. */
    public void m_94199_(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) changed(value.substring(0, maxLength));
    }

    /** setTextColor */
    public void m_94202_(int color) { this.textColor = color; }

    /** setHint: shown while the field is empty and not focused. */
    public void m_257771_(Component hint) { this.hint = hint; }

    /** setFilter */
    public void m_94153_(Predicate<String> filter) { this.filter = filter; }

    /** setResponder */
    public void m_94151_(Consumer<String> responder) { this.responder = responder; }

    /** setValue: ignored when the filter refuses it; cut to the maximum length. */
    public void m_94144_(String text) {
        if (!filter.test(text)) return;
        changed(text.length() > maxLength ? text.substring(0, maxLength) : text);
        cursor = value.length();
    }

    /** Inserts text at the cursor, without control characters or section signs, within the maximum length. */
    public void insertText(String text) {
        StringBuilder clean = new StringBuilder();
        for (char c : text.toCharArray()) if (allowed(c)) clean.append(c);
        String add = clean.toString();
        int room = maxLength - value.length();
        if (add.length() > room) add = add.substring(0, Math.max(0, room));
        String next = value.substring(0, cursor) + add + value.substring(cursor);
        if (!filter.test(next)) return;
        changed(next);
        cursor += add.length();
    }

    private static boolean allowed(char c) {
        return c != '\u00a7' && c >= ' ' && c != 127;
    }

    private void changed(String next) {
        value = next;
        cursor = Math.min(cursor, value.length());
        if (responder != null) responder.accept(value);
    }

    private boolean editable() {
        return f_93624_ && f_93623_ && m_93696_();
    }

    @Override
    public boolean charTyped(char c, int modifiers) {
        if (!editable() || !allowed(c)) return false;
        insertText(String.valueOf(c));
        return true;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!editable()) return false;
        switch (keyCode) {
            case 259 -> { // backspace
                if (cursor > 0) {
                    String next = value.substring(0, cursor - 1) + value.substring(cursor);
                    if (filter.test(next)) { cursor--; changed(next); }
                }
            }
            case 261 -> { // delete
                if (cursor < value.length()) {
                    String next = value.substring(0, cursor) + value.substring(cursor + 1);
                    if (filter.test(next)) changed(next);
                }
            }
            case 262 -> cursor = Math.min(value.length(), cursor + 1); // right
            case 263 -> cursor = Math.max(0, cursor - 1); // left
            case 268 -> cursor = 0; // home
            case 269 -> cursor = value.length(); // end
            default -> { return false; }
        }
        return true;
    }

    /** A click puts the cursor at the character under the pointer. */
    @Override
    public void onClick(double mouseX, double mouseY) {
        int left = m_252754_() + (bordered ? 4 : 0);
        cursor = Math.max(0, Math.min(value.length(), (int) Math.round((mouseX - left) / Font.CHAR_W)));
    }

    @Override
    protected void m_87963_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        int x = m_252754_(), y = m_252907_();
        if (bordered) {
            g.m_280509_(x - 1, y - 1, x + f_93618_ + 1, y + f_93619_ + 1, m_93696_() ? 0xFFFFFFFF : 0xFFA0A0A0);
            g.m_280509_(x, y, x + f_93618_, y + f_93619_, 0xFF000000);
        }
        int tx = bordered ? x + 4 : x, ty = bordered ? y + (f_93619_ - 8) / 2 : y;
        int inner = bordered ? f_93618_ - 8 : f_93618_;
        // Shows the end of the text when it is wider than the field, so the cursor stays in view.
        int start = 0;
        while (start < cursor && font.m_92895_(value.substring(start, cursor)) > inner) start++;
        String shown = font.m_92834_(value.substring(start), inner);
        if (value.isEmpty() && !m_93696_() && hint != null) {
            g.m_280430_(font, hint, tx, ty, 0xFF808080);
        } else {
            g.m_280056_(font, shown, tx, ty, f_93623_ ? textColor : 0x707070, true);
        }
        if (m_93696_()) {
            int cx = tx + font.m_92895_(value.substring(start, cursor));
            g.m_280509_(cx, ty - 1, cx + 1, ty + 9, 0xFFD0D0D0);
        }
    }

    @Override
    protected void m_168797_(NarrationElementOutput out) {
    }
}
