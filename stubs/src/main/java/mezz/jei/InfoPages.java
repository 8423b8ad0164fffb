// Stand-in for the host (JEI): plain, written from the mod's calls; not JEI itself.
package mezz.jei;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.ingredients.IIngredientType;
import mezz.jei.api.registration.IRecipeRegistration;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * The recipe viewer's ingredient information pages: the plugins (classes marked @JeiPlugin) run
 * when the player joins a world and register them; a page shows the item's name and the lines.
 */
public final class InfoPages {
    private static final Map<Item, List<Component>> PAGES = new LinkedHashMap<>();

    private InfoPages() {}

    /** Runs every plugin's registration afresh. */
    public static void load(List<IModPlugin> plugins) {
        PAGES.clear();
        IRecipeRegistration r = new IRecipeRegistration() {
            @Override
            public <T> void addIngredientInfo(T ingredient, IIngredientType<T> type, Component... lines) {
                if (ingredient instanceof ItemStack s)
                    PAGES.computeIfAbsent(s.m_41720_(), k -> new ArrayList<>()).addAll(List.of(lines));
            }
        };
        for (IModPlugin p : plugins) p.registerRecipes(r);
    }

    /** The information page of the item, or null when no plugin gave it one. */
    public static Screen page(Item item) {
        List<Component> lines = PAGES.get(item);
        return lines == null ? null : new Page(new ItemStack(item), lines);
    }

    /** One information page: the item and its description, word-wrapped. */
    static final class Page extends Screen {
        private final ItemStack stack;
        private final List<Component> lines;

        Page(ItemStack stack, List<Component> lines) {
            super(Component.m_237113_("Information"));
            this.stack = stack;
            this.lines = lines;
        }

        @Override
        public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
            m_280273_(g);
            int w = 180, x = (f_96543_ - w) / 2, y = 20;
            g.m_280509_(x, y, x + w, f_96544_ - 20, 0xFFC6C6C6);
            g.m_280653_(f_96547_, f_96539_, f_96543_ / 2, y + 6, 0xFFFFFFFF);
            g.m_280480_(stack, x + 8, y + 20);
            g.m_280056_(f_96547_, stack.m_41786_().getString(), x + 28, y + 24, 0xFF404040, false);
            int ty = y + 42;
            for (Component c : lines) {
                for (FormattedCharSequence l : f_96547_.m_92923_(c, w - 16)) {
                    g.m_280649_(f_96547_, l, x + 8, ty, 0xFF404040, false);
                    ty += 10;
                }
            }
            super.m_88315_(g, mouseX, mouseY, partialTick);
        }
    }
}
