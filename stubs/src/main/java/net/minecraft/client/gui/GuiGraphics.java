// Stand-in for the host (Minecraft 1.20.1): plain, written from the mod's calls; not the game.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.RescaleOp;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraftforge.registries.ForgeRegistries;

import com.google.gson.JsonParser;

import org.joml.Matrix4f;

/**
 * Draws GUI calls into a java.awt image, scale pixels per GUI unit (the window's GUI scale). The
 * pose stack transforms everything; scissor rectangles are in GUI units, as the pose maps them;
 * the colour set by setColor multiplies everything drawn after it. Textures are read through the
 * game's resource manager.
 */
public class GuiGraphics {
    private static final Map<String, Optional<BufferedImage>> TEXTURES = new HashMap<>();
    private static final Map<String, Optional<ResourceLocation>> ITEM_TEXTURES = new HashMap<>();

    private final BufferedImage image;
    private final float scale;
    private final PoseStack pose = new PoseStack();
    private final Deque<Rectangle> scissors = new ArrayDeque<>();
    private final List<String> texts = new ArrayList<>();
    private float cr = 1, cg = 1, cb = 1, ca = 1;

    /** Draws into the image at scale pixels per GUI unit. */
    public GuiGraphics(BufferedImage image, float scale) {
        this.image = image;
        this.scale = scale;
    }

    public BufferedImage image() { return image; }

    /** Every text drawn so far, in order. */
    public List<String> texts() { return texts; }

    /** pose */
    public PoseStack m_280168_() { return pose; }

    /** fill */
    public void m_280509_(int x1, int y1, int x2, int y2, int color) {
        Graphics2D g = begin();
        g.setColor(new Color(tint(color), true));
        g.fill(rect(x1, y1, x2, y2));
        g.dispose();
    }

    /** fillGradient: top colour at y1 to bottom colour at y2. */
    public void m_280024_(int x1, int y1, int x2, int y2, int top, int bottom) {
        Graphics2D g = begin();
        Rectangle2D r = rect(x1, y1, x2, y2);
        g.setPaint(new GradientPaint(0, (float) r.getMinY(), new Color(tint(top), true),
                0, (float) r.getMaxY(), new Color(tint(bottom), true)));
        g.fill(r);
        g.dispose();
    }

    /** drawString */
    public int m_280056_(Font font, String text, int x, int y, int color, boolean shadow) {
        return text(font, text, x, y, color, shadow);
    }

    /** drawString with shadow */
    public int m_280488_(Font font, String text, int x, int y, int color) {
        return text(font, text, x, y, color, true);
    }

    /** drawString of a component, with shadow */
    public int m_280430_(Font font, Component text, int x, int y, int color) {
        return component(font, text, x, y, color);
    }

    /** drawString of a line from Font.split */
    public int m_280649_(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        return text(font, text.text(), x, y, color, shadow);
    }

    /** drawCenteredString, with shadow */
    public void m_280653_(Font font, Component text, int centerX, int y, int color) {
        component(font, text, centerX - font.m_92895_(text.getString()) / 2, y, color);
    }

    /** renderComponentTooltip: a dark box beside the pointer with one line per component. */
    public void m_280666_(Font font, List<Component> lines, int mx, int my) {
        if (lines.isEmpty()) return;
        int w = 0;
        for (Component c : lines) w = Math.max(w, font.m_92895_(c.getString()));
        int h = lines.size() == 1 ? 8 : 10 + (lines.size() - 1) * 10;
        int x = mx + 12, y = my - 12;
        int width = (int) (image.getWidth() / scale), height = (int) (image.getHeight() / scale);
        if (x + w + 4 > width) x = Math.max(4, mx - 16 - w);
        if (y + h + 6 > height) y = Math.max(4, height - h - 6);
        pose.m_85836_();
        pose.m_252880_(0, 0, 400);
        m_280509_(x - 3, y - 4, x + w + 3, y + h + 4, 0xF0100010);
        m_280024_(x - 3, y - 3, x + w + 3, y + h + 3, 0x505000FF, 0x5028007F);
        m_280509_(x - 2, y - 2, x + w + 2, y + h + 2, 0xF0100010);
        int yy = y;
        for (int i = 0; i < lines.size(); i++) {
            component(font, lines.get(i), x, yy, 0xFFFFFFFF);
            yy += i == 0 ? 12 : 10;
        }
        pose.m_85849_();
    }

    /** enableScissor: later drawing is clipped to this rectangle (inside any enclosing one). */
    public void m_280588_(int x1, int y1, int x2, int y2) {
        Rectangle r = new Rectangle(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
        scissors.push(scissors.isEmpty() ? r : r.intersection(scissors.peek()));
    }

    /** disableScissor: restores the enclosing rectangle. */
    public void m_280618_() {
        if (scissors.isEmpty()) throw new IllegalStateException("Scissor stack underflow");
        scissors.pop();
    }

    /** setColor */
    public void m_280246_(float r, float g, float b, float a) {
        cr = r;
        cg = g;
        cb = b;
        ca = a;
    }

    /** blit of the u, v, w, h region of a texture that counts as texW x texH units. */
    public void m_280163_(ResourceLocation tex, int x, int y, float u, float v, int w, int h, int texW, int texH) {
        blit(texture(tex), x, y, w, h, u / texW, v / texH, (u + w) / texW, (v + h) / texH);
    }

    /** blit from a 256 x 256 texture. */
    public void m_280218_(ResourceLocation tex, int x, int y, int u, int v, int w, int h) {
        m_280163_(tex, x, y, u, v, w, h, 256, 256);
    }

    /** blit of a whole sprite, stretched to w x h. */
    public void m_280159_(int x, int y, int blitOffset, int w, int h, TextureAtlasSprite sprite) {
        blit(texture(sprite.texture()), x, y, w, h, 0, 0, 1, 1);
    }

    /** renderItem: the item's flat icon, the layer0 texture of its item model, 16 x 16. */
    public void m_280480_(ItemStack stack, int x, int y) {
        if (!stack.m_41619_()) blit(texture(itemTexture(stack.m_41720_())), x, y, 16, 16, 0, 0, 1, 1);
    }

    /** renderTooltip of an item stack: its name, then the lines its item adds. */
    public void m_280153_(Font font, ItemStack stack, int mouseX, int mouseY) {
        List<Component> lines = new ArrayList<>();
        lines.add(stack.m_41786_());
        stack.m_41720_().m_7373_(stack, Minecraft.m_91087_().f_91073_, lines, TooltipFlag.NORMAL);
        m_280666_(font, lines, mouseX, mouseY);
    }

    // ---------------------------------------------------------------------------------------

    /** A component with shadow: each part in its style's colour, or the given one when it has none. */
    private int component(Font font, Component text, int x, int y, int color) {
        texts.add(text.getString());
        Graphics2D g = begin();
        parts(font, g, text, x + 1, y + 1, color, true);
        float end = parts(font, g, text, x, y, color, false);
        g.dispose();
        return (int) end + 1;
    }

    private float parts(Font font, Graphics2D g, Component c, float x, int y, int color, boolean shadow) {
        Integer rgb = c.getStyle().color();
        int own = rgb == null ? color : (Font.textColor(color) & 0xFF000000) | rgb;
        String s = c.translationKey() == null ? c.contents() : Language.m_128107_().m_6834_(c.translationKey());
        x = font.draw(g, s, x, y, tint(Font.textColor(own)), shadow);
        for (Component sib : c.getSiblings()) x = parts(font, g, sib, x, y, own, shadow);
        return x;
    }

    private int text(Font font, String text, int x, int y, int color, boolean shadow) {
        if (text == null) return x;
        texts.add(text);
        int c = tint(Font.textColor(color));
        Graphics2D g = begin();
        if (shadow) font.draw(g, text, x + 1, y + 1, c, true);
        float end = font.draw(g, text, x, y, c, false);
        g.dispose();
        return (int) end + (shadow ? 1 : 0);
    }

    private void blit(BufferedImage img, int x, int y, int w, int h, float u0, float v0, float u1, float v1) {
        if (img == null || w <= 0 || h <= 0) return;
        int sx0 = Math.round(u0 * img.getWidth()), sy0 = Math.round(v0 * img.getHeight());
        int sx1 = Math.round(u1 * img.getWidth()), sy1 = Math.round(v1 * img.getHeight());
        if (cr != 1 || cg != 1 || cb != 1 || ca != 1) {
            img = new RescaleOp(new float[]{cr, cg, cb, ca}, new float[4], null).filter(img, null);
        }
        Graphics2D g = begin();
        g.drawImage(img, x, y, x + w, y + h, sx0, sy0, sx1, sy1, null);
        g.dispose();
    }

    /** A Graphics2D on the image with the current scissor (in pixels) and pose. */
    private Graphics2D begin() {
        Graphics2D g = image.createGraphics();
        g.scale(scale, scale);
        if (!scissors.isEmpty()) g.setClip(scissors.peek());
        Matrix4f m = pose.m_85850_().m_252922_();
        g.transform(new AffineTransform(m.m00(), m.m01(), m.m10(), m.m11(), m.m30(), m.m31()));
        g.setComposite(AlphaComposite.SrcOver);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        return g;
    }

    private static Rectangle2D rect(int x1, int y1, int x2, int y2) {
        return new Rectangle2D.Float(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    /** Multiplies an ARGB colour by the colour set with setColor. */
    private int tint(int argb) {
        if (cr == 1 && cg == 1 && cb == 1 && ca == 1) return argb;
        int a = Math.round(((argb >>> 24) & 0xFF) * ca), r = Math.round(((argb >> 16) & 0xFF) * cr);
        int gr = Math.round(((argb >> 8) & 0xFF) * cg), b = Math.round((argb & 0xFF) * cb);
        return (Math.min(255, a) << 24) | (Math.min(255, r) << 16) | (Math.min(255, gr) << 8) | Math.min(255, b);
    }

    /** The texture's image, read once through the resource manager; null when it is missing. */
    private static BufferedImage texture(ResourceLocation id) {
        if (id == null) return null;
        return TEXTURES.computeIfAbsent(id.toString(), k -> {
            try {
                Minecraft mc = Minecraft.m_91087_();
                var res = mc == null || mc.m_91098_() == null ? Optional.<net.minecraft.server.packs.resources.Resource>empty()
                        : mc.m_91098_().m_213713_(id);
                if (res.isEmpty()) return Optional.empty();
                try (InputStream in = res.get().m_215507_()) {
                    return Optional.ofNullable(ImageIO.read(in));
                }
            } catch (Exception e) {
                return Optional.empty();
            }
        }).orElse(null);
    }

    /** The texture layer0 of the item's model (models/item/<id path>.json) names; null without a model. */
    private static ResourceLocation itemTexture(Item item) {
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(item);
        if (id == null) return null;
        return ITEM_TEXTURES.computeIfAbsent(id.toString(), k -> {
            try {
                Minecraft mc = Minecraft.m_91087_();
                var res = mc.m_91098_().m_213713_(new ResourceLocation(id.m_135827_(), "models/item/" + id.m_135815_() + ".json"));
                if (res.isEmpty()) return Optional.empty();
                try (var in = new InputStreamReader(res.get().m_215507_(), StandardCharsets.UTF_8)) {
                    String layer = JsonParser.parseReader(in).getAsJsonObject().getAsJsonObject("textures").get("layer0").getAsString();
                    ResourceLocation t = new ResourceLocation(layer.contains(":") ? layer : "minecraft:" + layer);
                    return Optional.of(new ResourceLocation(t.m_135827_(), "textures/" + t.m_135815_() + ".png"));
                }
            } catch (Exception e) {
                return Optional.empty();
            }
        }).orElse(null);
    }
}
