// Stand-in for the host (Minecraft 1.20.1): plain, written from the mod's calls; not the game.
package net.minecraft.client.gui.screens.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffectUtil;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.ForgeHooksClient;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.client.extensions.common.IClientMobEffectExtensions;
import net.minecraftforge.common.MinecraftForge;

/**
 * A container screen that lists the player's effects beside it; T is its menu type. The panel is
 * imageWidth x imageHeight, centred; slots are 18 px apart and show their item and, under the
 * pointer, its tooltip.
 */
public class EffectRenderingInventoryScreen<T> extends Screen {
    protected int imageWidth = 176, imageHeight = 166;
    /** The left edge of the container panel. */
    protected int leftPos;
    /** The top edge of the container panel. */
    protected int topPos;
    /** The slots drawn this frame: x, y (panel space) and the stack. */
    private final List<Object[]> slots = new ArrayList<>();

    public EffectRenderingInventoryScreen(Component title) {
        super(title);
    }

    public int getGuiTop() { return topPos; }

    @Override
    protected void m_7856_() {
        leftPos = (f_96543_ - imageWidth) / 2;
        topPos = (f_96544_ - imageHeight) / 2;
    }

    /** The items of the screen's slots, each at x, y inside the panel. */
    protected void slots(List<Object[]> out) {
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        m_280273_(g);
        g.m_280509_(leftPos, topPos, leftPos + imageWidth, topPos + imageHeight, 0xFFC6C6C6);
        g.m_280056_(f_96547_, f_96539_.getString(), leftPos + 8, topPos + 6, 0xFF404040, false);
        slots.clear();
        slots(slots);
        ItemStack hovered = ItemStack.f_41583_;
        for (Object[] s : slots) {
            int x = leftPos + (int) s[0], y = topPos + (int) s[1];
            ItemStack stack = (ItemStack) s[2];
            g.m_280509_(x - 1, y - 1, x + 17, y + 17, 0xFF373737);
            g.m_280509_(x, y, x + 17, y + 17, 0xFFFFFFFF);
            g.m_280509_(x, y, x + 16, y + 16, 0xFF8B8B8B);
            g.m_280480_(stack, x, y);
            if (stack.m_41613_() > 1) g.m_280488_(f_96547_, String.valueOf(stack.m_41613_()), x + 17 - f_96547_.m_92895_(String.valueOf(stack.m_41613_())), y + 9, 0xFFFFFF);
            if (mouseX >= x - 1 && mouseX < x + 17 && mouseY >= y - 1 && mouseY < y + 17) hovered = stack;
        }
        super.m_88315_(g, mouseX, mouseY, partialTick);
        renderEffects(g);
        if (!hovered.m_41619_()) g.m_280153_(f_96547_, hovered, mouseX, mouseY);
    }

    /**
     * The effect column right of the panel, 120 px wide (32 when less room is left); Forge's
     * RenderInventoryMobEffects event comes first, and canceling it leaves the column undrawn.
     */
    private void renderEffects(GuiGraphics g) {
        if (f_96541_.f_91074_ == null) return;
        int x = leftPos + imageWidth + 2, room = f_96543_ - x;
        List<MobEffectInstance> effects = f_96541_.f_91074_.m_21220_().stream()
                .filter(ForgeHooksClient::shouldRenderEffect).sorted().toList();
        if (effects.isEmpty() || room < 32) return;
        ScreenEvent.RenderInventoryMobEffects e = new ScreenEvent.RenderInventoryMobEffects(this, room < 120, x);
        if (MinecraftForge.EVENT_BUS.post(e)) return;
        boolean wide = !e.isCompact();
        x = e.getHorizontalOffset();
        int step = effects.size() > 5 ? 132 / (effects.size() - 1) : 33, y = topPos;
        for (MobEffectInstance i : effects) {
            g.m_280509_(x, y, x + (wide ? 120 : 32), y + 32, 0xFF2B2B2B);
            g.m_280159_(x + (wide ? 6 : 7), y + 7, 0, 18, 18, f_96541_.m_91306_().m_118732_(i.m_19544_()));
            if (wide && !IClientMobEffectExtensions.of(i).renderInventoryText(i, this, g, x, y, 0)) {
                String name = i.m_19544_().m_19482_().getString() + (i.m_19564_() > 0 ? " " + (i.m_19564_() + 1) : "");
                g.m_280488_(f_96547_, name, x + 28, y + 6, 0xFFFFFF);
                g.m_280430_(f_96547_, MobEffectUtil.m_267641_(i, 1f), x + 28, y + 16, 0x7F7F7F);
            }
            y += step;
        }
    }
}
