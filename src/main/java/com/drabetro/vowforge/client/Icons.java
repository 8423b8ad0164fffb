/*
 * Maps vow components, premades and pacts to icon textures. index() reads the icon index file once
 * into a map from id to whether a large variant exists, and of() caches one Icon per id on top of
 * it. reload() drops both, so the next lookup reads the file again. Ids missing from the index get
 * a placeholder chosen by a kind string, and keyComp picks the one component that represents a
 * whole vow.
 */
package com.drabetro.vowforge.client;

import com.drabetro.vowforge.VowForge;
import com.drabetro.vowforge.core.Comp;
import com.drabetro.vowforge.core.Pacts;
import com.drabetro.vowforge.core.Premades;
import com.drabetro.vowforge.core.VowSpec;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

/**
 * Icons resolve by id from textures/gui/icons, as listed in its index.txt. An id missing from the
 * index renders the placeholder of its kind.
 */
public final class Icons {

    public static final int SM = 18;
    /**
     * LG is also the threshold: only icons drawn at 36 px or more use the large texture.
     */
    public static final int LG = 36;

    /** Small texture and optional large texture of one icon. */
    public record Icon(ResourceLocation sm,
            ResourceLocation lg) {

        public void draw(GuiGraphics g, int x, int y, int size) {
            draw(g, x, y, size, 1f);
        }

        /** Below full alpha the icon is also dimmed. */
        public void draw(GuiGraphics g, int x, int y, int size, float alpha) {
            // Dimming tints the color and lowers the alpha, and the tint is reset to opaque white
            // afterwards so later draws are not affected.
            if (alpha < 1f) {
                g.m_280246_(0.55f, 0.55f, 0.6f, alpha);
            }
            // Without a large variant, or below LG, the small texture is stretched to the
            // requested size.
            if (size >= LG && lg != null) {
                g.m_280163_(lg, x, y, 0, 0, size, size, size, size);
            } else {
                g.m_280163_(sm, x, y, 0, 0, size, size, size, size);
            }
            if (alpha < 1f) {
                g.m_280246_(1f, 1f, 1f, 1f);
            }
        }
    }

    /**
     * Null means not loaded yet, and index() fills it on first use.
     */
    private static Map<String, Boolean> index; // id → has _lg

    private static final Map<String, Icon> CACHE = new HashMap<>();

    public static void reload() {
        index = null;
        CACHE.clear();
    }

    private static Map<String, Boolean> index() {
        if (index != null) {
            return index;
        }
        var m = new HashMap<String, Boolean>();
        try {
            var res = Minecraft.m_91087_().m_91098_()
                    .m_213713_(rl("index.txt"));
            if (res.isPresent()) {
                try (var rd = new BufferedReader(
                        new InputStreamReader(res.get().m_215507_(),
                                StandardCharsets.UTF_8))) {
                    String line;
                    while ((line = rd.readLine()) != null) {
                        if (!line.isBlank() && !line.startsWith("#")) {
                            // Each line is split on whitespace and its first token is the id. A
                            // fourth token of exactly "1" marks a large variant: "foo a b 1" maps
                            // foo to true, and lines with fewer than four tokens map to false.
                            // Blank lines and lines starting with # are skipped.
                            var parts = line.trim().split("\\s+");
                            m.put(parts[0], parts.length > 3 && "1".equals(parts[3]));
                        }
                    }
                }
            }
        } catch (Throwable t) {
            // The map is still stored after a read error, so ids read before the error resolve and
            // the rest get placeholders until reload().
            VowForge.LOG.warn("Vow Forge: icon index unreadable", t);
        }
        return index = m;
    }

    private static ResourceLocation rl(String path) {
        return new ResourceLocation("vowforge",
                "textures/gui/icons/" + path);
    }

    private static Icon of(String id, String phKind) {
        var hit = CACHE.get(id);
        if (hit != null) {
            return hit;
        }
        // Placeholders are cached under the requested id as well, so the kind used by the first
        // lookup of an unindexed id sticks for later lookups.
        var hasLarge = index().get(id);
        Icon ic = hasLarge != null
                ? new Icon(rl(id + ".png"), hasLarge ? rl(id + "_lg.png") : null)
                : placeholder(phKind);
        CACHE.put(id, ic);
        return ic;
    }

    /** The default icon of a kind. */
    public static Icon placeholder(String kind) {
        // Placeholders always name a large texture, unlike indexed icons, which do so only when
        // the index says one exists.
        return new Icon(rl("_ph_" + kind + ".png"), rl("_ph_" + kind + "_lg.png"));
    }

    public static String kind(Comp c) {
        // Limit-break is checked before condition, so a component that is both gets the limit
        // kind.
        if (c.isLimitBreak()) {
            return "limit";
        }
        if (c.isCondition()) {
            return "condition";
        }
        return c.restriction ? "restriction" : "benefit";
    }

    public static Icon comp(Comp c) {
        return of(c.effectId, kind(c));
    }

    /** The spec component that stands for the vow: limit-break > benefit > condition > first. */
    public static Comp keyComp(VowSpec s) {
        // Keeps the first match of each kind in the order the map gives its keys. Restrictions can
        // only win as the fallback "any", and an empty spec returns null.
        Comp lb = null;
        Comp benefit = null;
        Comp cond = null;
        Comp any = null;
        for (Comp c : s.parts.keySet()) {
            if (any == null) {
                any = c;
            }
            if (c.isLimitBreak()) {
                if (lb == null) {
                    lb = c;
                }
            } else if (c.isCondition()) {
                if (cond == null) {
                    cond = c;
                }
            } else if (!c.restriction && benefit == null) {
                benefit = c;
            }
        }
        return lb != null ? lb : benefit != null ? benefit : cond != null ? cond : any;
    }

    /** The premade's own icon if it is indexed; otherwise the spec's key-component icon. */
    public static Icon vow(VowSpec s, Premades.Premade p) {
        // A premade uses its own icon only if its id is indexed. With no premade and no spec, or a
        // spec with no parts, the premade placeholder is used.
        if (p != null && index().containsKey(p.id())) {
            return of(p.id(), "premade");
        }
        var kc = s == null ? null : keyComp(s);
        return kc == null ? placeholder("premade") : comp(kc);
    }

    public static Icon pact(Pacts.Pact p) {
        return p != null && index().containsKey(p.id())
                ? of(p.id(), "pact") : placeholder("pact");
    }

    private Icons() {}
}
