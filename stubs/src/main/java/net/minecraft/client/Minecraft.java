// Stand-in for the host (Minecraft 1.20.1): plain, written from the mod's calls; not the game.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.components.toasts.ToastComponent;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.resources.MobEffectTextureManager;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.player.Player;

/**
 * The client: its player, level, open screen, window and font. The host fills in the player,
 * level, connection, integrated server and resource manager as the game starts.
 */
public class Minecraft {
    private static Minecraft instance;

    /**
     * player: the LocalPlayer while in a world. Declared as Player because the mod's code tests it
     * with instanceof LocalPlayer, which Java 17 refuses on an expression already of that type.
     */
    public Player f_91074_;
    /** level */
    public ClientLevel f_91073_;
    /** screen */
    public Screen f_91080_;
    /** font */
    public final Font f_91062_ = new Font();

    private final Window window;
    private final SoundManager soundManager = new SoundManager();
    private final ToastComponent toasts = new ToastComponent();
    private final MobEffectTextureManager mobEffectTextures = new MobEffectTextureManager();
    public ResourceManager resourceManager;
    public IntegratedServer singleplayerServer;
    public ClientPacketListener connection;

    /** The client with a window of width x height pixels at the given GUI scale; it becomes the instance. */
    public Minecraft(int width, int height, double guiScale) {
        this.window = new Window(width, height, guiScale);
        instance = this;
    }

    /** getInstance: null before the client is made. */
    public static Minecraft m_91087_() { return instance; }

    /**
     * setScreen: the new screen (or none) becomes the open one and is laid out for the window's
     * GUI size.
     */
    public void m_91152_(Screen screen) {
        this.f_91080_ = screen;
        if (screen != null) screen.m_6575_(this, window.m_85445_(), window.m_85446_());
    }

    /** getConnection: null while not connected. */
    public ClientPacketListener m_91403_() { return connection; }

    /** getSingleplayerServer */
    public IntegratedServer m_91092_() { return singleplayerServer; }

    /** hasSingleplayerServer */
    public boolean m_91091_() { return singleplayerServer != null; }

    /** getSoundManager */
    public SoundManager m_91106_() { return soundManager; }

    /** getToasts */
    public ToastComponent m_91300_() { return toasts; }

    /** getWindow */
    public Window m_91268_() { return window; }

    /** getResourceManager */
    public ResourceManager m_91098_() { return resourceManager; }

    /** getMobEffectTextures */
    public MobEffectTextureManager m_91306_() { return mobEffectTextures; }
}
