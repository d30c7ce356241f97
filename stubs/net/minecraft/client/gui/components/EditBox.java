// Stand-in for Minecraft (not the real thing): only what Magical Chalk calls.
package net.minecraft.client.gui.components;

import com.mojang.blaze3d.platform.InputConstants;
import java.util.function.Consumer;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/** A one-line text field: typed characters go in at the cursor while it has focus; the responder hears each change. */
public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private int cursor;
    private Consumer<String> responder;
    private Component hint;
    private boolean editable = true;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String text) {
        String v = text == null ? "" : text;
        if (v.length() > maxLength) {
            v = v.substring(0, maxLength);
        }
        this.value = v;
        this.cursor = v.length();
        changed();
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) {
            value = value.substring(0, maxLength);
            cursor = Math.min(cursor, maxLength);
            changed();
        }
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    public void setHint(Component hint) {
        this.hint = hint;
    }

    public void insertText(String text) {
        StringBuilder allowed = new StringBuilder();
        for (char c : text.toCharArray()) {
            if (c >= ' ' && c != 127 && c != '\u00a7') {
                allowed.append(c);
            }
        }
        int room = maxLength - value.length();
        String add = allowed.length() > room ? allowed.substring(0, Math.max(0, room)) : allowed.toString();
        if (add.isEmpty()) {
            return;
        }
        // Unlike the game's EditBox, which also replaces any selected text, this stub has no
        // selection, so text is always inserted at the cursor.
        value = value.substring(0, cursor) + add + value.substring(cursor);
        cursor += add.length();
        changed();
    }

    private void changed() {
        if (responder != null) {
            responder.accept(value);
        }
    }

    private boolean canConsumeInput() {
        return isActive() && isFocused() && editable;
    }

    @Override
    public boolean charTyped(char c, int modifiers) {
        if (!canConsumeInput() || c < ' ' || c == 127 || c == '\u00a7') {
            return false;
        }
        insertText(Character.toString(c));
        return true;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!canConsumeInput()) {
            return false;
        }
        // Modifiers are ignored, so Control with Backspace deletes one character, and Home, End
        // and the Control shortcuts for select-all, copy, paste and cut do nothing, unlike the
        // game; they are still consumed by the default branch.
        switch (keyCode) {
            case InputConstants.KEY_BACKSPACE -> {
                if (cursor > 0) {
                    value = value.substring(0, cursor - 1) + value.substring(cursor);
                    cursor--;
                    changed();
                }
                return true;
            }
            case InputConstants.KEY_DELETE -> {
                if (cursor < value.length()) {
                    value = value.substring(0, cursor) + value.substring(cursor + 1);
                    changed();
                }
                return true;
            }
            case InputConstants.KEY_LEFT -> {
                cursor = Math.max(0, cursor - 1);
                return true;
            }
            case InputConstants.KEY_RIGHT -> {
                cursor = Math.min(value.length(), cursor + 1);
                return true;
            }
            case InputConstants.KEY_ESCAPE, InputConstants.KEY_RETURN, InputConstants.KEY_TAB -> {
                return false;
            }
            default -> {
                // Printable keys arrive through charTyped; the key itself is taken so nothing else acts on it.
                return true;
            }
        }
    }

    @Override
    public void onClick(double mouseX, double mouseY) {
        int at = (int) ((mouseX - getX() - 4) / Font.CHAR_WIDTH);
        cursor = Math.max(0, Math.min(value.length(), at));
    }

    @Override
    protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        g.fill(getX(), getY(), getX() + width, getY() + height, isFocused() ? 0xFFFFFFFF : 0xFFA0A0A0);
        g.fill(getX() + 1, getY() + 1, getX() + width - 1, getY() + height - 1, 0xFF000000);
        int ty = getY() + (height - 8) / 2;
        g.enableScissor(getX() + 1, getY() + 1, getX() + width - 1, getY() + height - 1);
        if (value.isEmpty() && hint != null && !isFocused()) {
            g.drawString(font, hint, getX() + 4, ty, 0xFF707070);
        } else {
            // Text wider than the box is clipped by the scissor instead of scrolling to keep the
            // cursor in view, unlike the game.
            g.drawString(font, value, getX() + 4, ty, 0xFFE0E0E0);
        }
        // The cursor is a steady bar while focused; in the game it blinks.
        if (isFocused()) {
            int cx = getX() + 4 + font.width(value.substring(0, cursor));
            g.fill(cx, ty - 1, cx + 1, ty + 9, 0xFFD0D0D0);
        }
        g.disableScissor();
    }
}
