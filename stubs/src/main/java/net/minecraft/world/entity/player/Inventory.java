// Stand-in for the host (Minecraft 1.20.1): plain, written from the mod's calls; not the game.
package net.minecraft.world.entity.player;

import java.util.Arrays;
import java.util.List;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

/** A player's slots: 36 main (the first 9 are the hotbar), 4 armor, 1 offhand. */
public class Inventory implements Container {
    public static final int INVENTORY_SIZE = 36;

    /** items: the main slots */
    public final List<ItemStack> f_35974_ = slots(INVENTORY_SIZE);
    public final List<ItemStack> armor = slots(4);
    /** offhand */
    public final List<ItemStack> f_35976_ = slots(1);
    private final List<List<ItemStack>> compartments = List.of(f_35974_, armor, f_35976_);
    /** The selected hotbar slot. */
    public int selected;

    private static List<ItemStack> slots(int n) {
        ItemStack[] a = new ItemStack[n];
        Arrays.fill(a, ItemStack.f_41583_);
        return Arrays.asList(a);
    }

    public ItemStack getSelected() { return f_35974_.get(selected); }

    /** getContainerSize */
    @Override public int m_6643_() { return f_35974_.size() + armor.size() + f_35976_.size(); }

    /** getItem */
    @Override public ItemStack m_8020_(int slot) {
        for (List<ItemStack> c : compartments) {
            if (slot < c.size()) return c.get(slot);
            slot -= c.size();
        }
        return ItemStack.f_41583_;
    }

    public void setItem(int slot, ItemStack stack) {
        for (List<ItemStack> c : compartments) {
            if (slot < c.size()) { c.set(slot, stack); return; }
            slot -= c.size();
        }
    }

    /** clearContent */
    @Override public void m_6211_() {
        for (List<ItemStack> c : compartments) for (int i = 0; i < c.size(); i++) c.set(i, ItemStack.f_41583_);
    }

    /** add: merges into stacks of the same item (same tag), then fills empty main slots; false if it did not all fit. */
    public boolean m_36054_(ItemStack stack) {
        if (stack.m_41619_()) return false;
        int left = stack.m_41613_();
        int max = stack.m_41720_().m_41459_();
        for (int i = 0; i < f_35974_.size() && left > 0; i++) {
            ItemStack s = f_35974_.get(i);
            if (!s.m_41619_() && s.m_41720_() == stack.m_41720_() && sameTag(s, stack) && s.m_41613_() < max) {
                int moved = Math.min(left, max - s.m_41613_());
                s.setCount(s.m_41613_() + moved);
                left -= moved;
            }
        }
        for (int i = 0; i < f_35974_.size() && left > 0; i++) {
            if (f_35974_.get(i).m_41619_()) {
                int moved = Math.min(left, max);
                ItemStack s = stack.copy();
                s.setCount(moved);
                f_35974_.set(i, s);
                left -= moved;
            }
        }
        stack.setCount(left);
        return left == 0;
    }

    private static boolean sameTag(ItemStack a, ItemStack b) {
        return a.m_41782_() == b.m_41782_() && (!a.m_41782_() || a.m_41783_().equals(b.m_41783_()));
    }
}
