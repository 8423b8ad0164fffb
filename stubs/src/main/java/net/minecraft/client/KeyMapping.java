// Stand-in for the host (Minecraft 1.20.1): plain, written from the mod's calls; not the game.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraftforge.client.settings.KeyConflictContext;

/** A named key binding that counts its clicks until they are consumed. */
public class KeyMapping {
    /** Every mapping made, in order. */
    public static final List<KeyMapping> ALL = new ArrayList<>();

    private final String name;
    private InputConstants.Key key;
    /** Clicks not yet consumed. */
    public int clickCount;

    public KeyMapping(String name, KeyConflictContext context, InputConstants.Type type, int keyCode, String category) {
        this.name = name;
        this.key = new InputConstants.Key(keyCode);
        ALL.add(this);
    }

    public String getName() { return name; }

    /** consumeClick: true once per click counted. */
    public boolean m_90859_() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    /** isUnbound */
    public boolean m_90862_() { return key.m_84873_() == InputConstants.f_84822_.m_84873_(); }

    /** getTranslatedKeyMessage: the bound key's name. */
    public Component m_90863_() {
        int code = key.m_84873_();
        String name = code < 0 ? "Not bound" : code > 32 && code < 127 ? String.valueOf((char) code) : "Key " + code;
        return Component.m_237113_(name);
    }
}
