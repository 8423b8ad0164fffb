// Stand-in for the host (Jujutsu Slop): plain, written from the mod's calls; not the mod itself.
package com.stovetoptoad.jujutsuslop.gui;

import com.stovetoptoad.jujutsuslop.client.party.PartyClient;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * The Party screen. It is laid out on a 720 x 480 canvas, scaled to fit the window and centred:
 * {@code scale}, {@code ox}, {@code oy} map it to the screen, and {@code mx}, {@code my} are the
 * pointer in canvas space. The spine (left column) holds the section buttons, the panel (right
 * column) lists the party.
 */
public class PartyScreen extends Screen {
    private static final int CANVAS_W = 720, CANVAS_H = 480;

    private int mx;
    private int my;
    private float scale = 1;
    private float ox;
    private float oy;

    public PartyScreen() {
        super(Component.m_237113_("Party"));
    }

    @Override
    protected void m_7856_() {
        scale = Math.min((float) f_96543_ / CANVAS_W, (float) f_96544_ / CANVAS_H);
        ox = (f_96543_ - CANVAS_W * scale) / 2;
        oy = (f_96544_ - CANVAS_H * scale) / 2;
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        m_280273_(g);
        mx = (int) ((mouseX - ox) / scale);
        my = (int) ((mouseY - oy) / scale);
        PartyClient.Party party = PartyClient.current;
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(ox, oy, 0);
        g.m_280168_().m_85841_(scale, scale, 1);
        spine(g, party);
        panel(g, party);
        g.m_280168_().m_85849_();
        super.m_88315_(g, mouseX, mouseY, partialTick);
    }

    /** The left column: the title and the section buttons 1 to 4. */
    private void spine(GuiGraphics g, PartyClient.Party party) {
        g.m_280509_(0, 0, 70, CANVAS_H, 0xFF14101A);
        g.m_280056_(f_96547_, "Party", 14, 20, 0xFFE8DFE2, false);
        for (int i = 0; i < 4; i++) {
            int y = 66 + i * 30;
            g.m_280509_(22, y, 66, y + 26, 0xFF2A2030);
            g.m_280056_(f_96547_, String.valueOf(i + 1), 40, y + 9, 0xFFE8DFE2, false);
        }
    }

    /** The right column: the members, or a note when not in a party. */
    private void panel(GuiGraphics g, PartyClient.Party party) {
        g.m_280509_(470, 66, 708, 444, 0xFF1A141E);
        if (party == null || party.members.isEmpty()) {
            g.m_280056_(f_96547_, "Not in a party", 480, 76, 0xFFB8A9AE, false);
            return;
        }
        int y = 76;
        for (String name : party.members) {
            g.m_280056_(f_96547_, name, 480, y, 0xFFE8DFE2, false);
            y += 12;
        }
    }
}
