/*
 * Tablet item that opens the Binding Vows forge screen on use through ClientHooks and adds one
 * fixed gray line to its tooltip.
 */
package com.drabetro.vowforge;

import com.drabetro.vowforge.client.ClientHooks;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;

import org.jetbrains.annotations.Nullable;

/** Right-click to open the Binding Vows forge screen (client side). */
public class VowTabletItem extends Item {
    public VowTabletItem(Properties p) { super(p); }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        // The screen opens only when f_46443_ is true, and DistExecutor keeps ClientHooks from
        // loading outside the client distribution.
        if (level.f_46443_) {
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> ClientHooks::openForge);
        }
        // The held stack is returned unchanged either way; the same f_46443_ flag is passed to the
        // result.
        return InteractionResultHolder.m_19092_(player.m_21120_(hand), level.f_46443_);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tip, TooltipFlag flag) {
        tip.add(Component.m_237113_("Right-click to forge a Binding Vow").m_130940_(ChatFormatting.GRAY));
    }
}
