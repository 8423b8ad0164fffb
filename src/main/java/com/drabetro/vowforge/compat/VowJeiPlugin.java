/*
 * Registers a JEI plugin that attaches three translated info pages to the vow tablet item, under a
 * plugin id in the vowforge namespace.
 */
package com.drabetro.vowforge.compat;

import com.drabetro.vowforge.VowForge;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.registration.IRecipeRegistration;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/**
 * Optional JEI integration.
 */
@JeiPlugin
public final class VowJeiPlugin implements IModPlugin {

    @Override
    public ResourceLocation getPluginUid() {
        // JEI tells plugins apart by this id, so it should stay stable and unique.
        return new ResourceLocation("vowforge", "jei");
    }

    // Info pages shown for the vow tablet.
    @Override
    public void registerRecipes(IRecipeRegistration r) {
        // Each page is a translation key, so its text lives in the language files, and the pages
        // show in this order.
        r.addIngredientInfo(new ItemStack(VowForge.VOW_TABLET.get()), VanillaTypes.ITEM_STACK,
                Component.m_237115_("jei.vowforge.vow_tablet.1"),
                Component.m_237115_("jei.vowforge.vow_tablet.2"),
                Component.m_237115_("jei.vowforge.vow_tablet.3"));
    }
}
