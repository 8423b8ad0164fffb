// Stand-in for the host (Minecraft 1.20.1): plain, written from the mod's calls; not the game.
package net.minecraft.client.gui.screens.inventory;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;

/** The player's inventory: three rows of 27 slots and the hotbar below them. */
public class InventoryScreen extends EffectRenderingInventoryScreen<Inventory> {
    private final Player player;

    public InventoryScreen(Player player) {
        super(Component.m_237113_("Inventory"));
        this.player = player;
    }

    @Override
    protected void slots(List<Object[]> out) {
        List<net.minecraft.world.item.ItemStack> items = player.m_150109_().f_35974_;
        for (int i = 9; i < 36; i++) out.add(new Object[]{8 + (i % 9) * 18, 84 + (i / 9 - 1) * 18, items.get(i)});
        for (int i = 0; i < 9; i++) out.add(new Object[]{8 + i * 18, 142, items.get(i)});
    }
}
