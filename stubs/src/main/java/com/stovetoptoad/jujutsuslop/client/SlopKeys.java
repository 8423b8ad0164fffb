// Stand-in for the host (Jujutsu Slop): plain, written from the mod's calls; not the mod itself.
package com.stovetoptoad.jujutsuslop.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.stovetoptoad.jujutsuslop.AdvancedJujutsuScreen;
import com.stovetoptoad.jujutsuslop.gui.PartyScreen;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.settings.KeyConflictContext;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** The menu keys: one opens the Advanced Jujutsu menu, the other the Party screen, when no screen is open. */
@Mod.EventBusSubscriber(modid = "jujutsuslop", value = Dist.CLIENT)
public final class SlopKeys {
    public static final KeyMapping MENU = new KeyMapping("key.jujutsuslop.menu", KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM, 'J', "key.categories.jujutsuslop");
    public static final KeyMapping PARTY = new KeyMapping("key.jujutsuslop.party", KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM, 'P', "key.categories.jujutsuslop");

    private SlopKeys() {
    }

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent e) {
        if (e.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        while (MENU.m_90859_()) if (mc.f_91080_ == null) mc.m_91152_(new AdvancedJujutsuScreen());
        while (PARTY.m_90859_()) if (mc.f_91080_ == null) mc.m_91152_(new PartyScreen());
    }
}
