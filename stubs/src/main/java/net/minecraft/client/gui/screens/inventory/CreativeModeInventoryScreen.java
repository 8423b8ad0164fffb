// Stand-in for the host (Minecraft 1.20.1): plain, written from the mod's calls; not the game.
package net.minecraft.client.gui.screens.inventory;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

/** The creative inventory on one tab: the tab's items, nine to a row. */
public class CreativeModeInventoryScreen extends EffectRenderingInventoryScreen<Object> {
    private final List<ItemLike> items;

    public CreativeModeInventoryScreen(Component tab, List<ItemLike> items) {
        super(tab);
        this.items = items;
        imageWidth = 195;
        imageHeight = 136;
    }

    @Override
    protected void slots(List<Object[]> out) {
        for (int i = 0; i < items.size(); i++) out.add(new Object[]{9 + (i % 9) * 18, 18 + (i / 9) * 18, new ItemStack(items.get(i))});
    }
}
