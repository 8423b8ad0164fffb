// Stand-in for the host (Minecraft 1.20.1 with Forge): plain, written from the mod's calls; not the game.
package net.minecraft.client.main;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import mezz.jei.InfoPages;
import mezz.jei.api.IModPlugin;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraftforge.client.ConfigScreenHandler;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Host verbs for what a player does on the client (keys, screens, chat links), and the client's
 * frames: while a screen is open it ticks and is drawn before and after every line, as the game
 * keeps drawing while the player acts. Coordinates are GUI units, as the screens use them.
 */
final class HostClient {
    static final String HELP = """

            [host] key <name>          press a key mapping (e.g. key.vowforge.reveal_technique); one tick reads it
            [host] inventory           open the inventory (the creative one, on Tools & Utilities, in creative)
            [host] config <modid>      the mod list's Config button for that mod
            [host] click <x> <y> [b]   click the open screen at GUI x, y (of 640 x 360; b: 0 left, 1 right)
            [host] hover <x> <y>       move the pointer
            [host] scroll <x> <y> <d>  turn the wheel d notches (+ up)
            [host] type <text>         type text into the open screen
            [host] press <key>         press a key on the open screen (escape, enter, backspace, tab, a, 5, ...)
            [host] screen [file.png]   draw the open screen once it has settled, list its texts, save a PNG
                                       (a relative file goes under screenshots/)
            [host] close               close the open screen
            [host] click-chat <text>   click the chat link whose text contains <text>
            [host] jei <item id>       JEI's information page for an item""";
    /** Entrance animations finish within this long after a screen opens or takes input. */
    private static final long SETTLE_MS = 1600;

    /** Classes marked @JeiPlugin, found by the class scan. */
    static final List<String> JEI_PLUGINS = new ArrayList<>();
    /** The Tools & Utilities tab's contents, as the mods built them. */
    static BuildCreativeModeTabContentsEvent toolsTab;

    /** Each player's chat, as their client shows it. */
    private static final Map<String, List<Component>> chat = new HashMap<>();
    private static int mouseX = -1, mouseY = -1;
    private static long changedAt;
    private static Screen lastScreen;

    private HostClient() {}

    /** Client setup: the language files are read, as the client's resource load does. */
    static void setup(Minecraft mc) throws Exception {
        // The game's own lines that show here: effect levels and the infinite duration.
        Map<String, String> table = new HashMap<>(Map.of("effect.duration.infinite", "\u221e"));
        String[] roman = {"I", "II", "III", "IV", "V", "VI", "VII", "VIII", "IX", "X"};
        for (int i = 0; i < roman.length; i++) table.put("enchantment.level." + (i + 1), roman[i]);
        var lang = mc.m_91098_().m_213713_(new ResourceLocation(Host.mod.getModId(), "lang/en_us.json"));
        if (lang.isPresent()) {
            try (var in = new InputStreamReader(lang.get().m_215507_(), StandardCharsets.UTF_8)) {
                JsonObject o = JsonParser.parseReader(in).getAsJsonObject();
                for (String k : o.keySet()) table.put(k, o.get(k).getAsString());
            }
        }
        Language.m_128114_(table);
    }

    /** The client joined as lp: it has a connection, and JEI loads its plugins for the world. */
    static void joined(Host h, LocalPlayer lp) {
        Host.mc.connection = new ClientPacketListener();
        lp.permissionLevel = h.current.permissionLevel;
        h.shareVariables(lp);
        List<IModPlugin> plugins = new ArrayList<>();
        try {
            for (String n : JEI_PLUGINS) plugins.add((IModPlugin) Class.forName(n, true, Host.class.getClassLoader()).getConstructor().newInstance());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("JEI plugin", e);
        }
        InfoPages.load(plugins);
        lastScreen = null;
        Host.mc.m_91152_(null);
    }

    /** A chat line the player saw; chat links are clicked from these. */
    static void seen(ServerPlayer p, Component line) {
        chat.computeIfAbsent(p.m_36316_().getName(), k -> new ArrayList<>()).add(line);
    }

    /** Runs a client verb; false when the verb is not one of these. */
    static boolean run(Host h, String[] a) throws Exception {
        Minecraft mc = Host.mc;
        Screen s = mc.f_91080_;
        switch (a[0]) {
            case "key" -> {
                KeyMapping k = KeyMapping.ALL.stream().filter(m -> m.getName().equals(a[1])).findFirst().orElse(null);
                if (k == null) h.print("[host] no key mapping " + a[1]);
                else if (s != null) h.print("[host] a screen is open: keys go to it (press, close)");
                else {
                    k.clickCount++;
                    h.tick(1);
                }
            }
            case "inventory" -> {
                sync(h);
                if (mc.f_91074_.m_7500_() && toolsTab != null)
                    mc.m_91152_(new CreativeModeInventoryScreen(Component.m_237113_("Tools & Utilities"), toolsTab.getEntries()));
                else mc.m_91152_(new InventoryScreen(mc.f_91074_));
            }
            case "config" -> {
                var factory = ModList.get().getModContainerById(a[1])
                        .flatMap(c -> c.getCustomExtension(ConfigScreenHandler.ConfigScreenFactory.class));
                if (factory.isEmpty()) h.print("[host] " + a[1] + " has no config screen");
                else mc.m_91152_(factory.get().screenFunction().apply(mc, s));
            }
            case "click", "hover", "scroll" -> {
                if (s == null) { h.print("[host] no screen is open"); return true; }
                mouseX = Integer.parseInt(a[1]);
                mouseY = Integer.parseInt(a[2]);
                changedAt = System.currentTimeMillis();
                if (a[0].equals("click")) {
                    int b = a.length > 3 ? Integer.parseInt(a[3]) : 0;
                    if (!MinecraftForge.EVENT_BUS.post(new ScreenEvent.MouseButtonPressed.Pre(s, mouseX, mouseY, b)))
                        s.m_6375_(mouseX, mouseY, b);
                    s.mouseReleased(mouseX, mouseY, b);
                } else if (a[0].equals("scroll")) {
                    double d = Double.parseDouble(a[3]);
                    if (!MinecraftForge.EVENT_BUS.post(new ScreenEvent.MouseScrolled.Pre(s, mouseX, mouseY, d)))
                        s.m_6050_(mouseX, mouseY, d);
                }
            }
            case "type" -> {
                if (s == null) { h.print("[host] no screen is open"); return true; }
                changedAt = System.currentTimeMillis();
                String text = String.join(" ", List.of(a).subList(1, a.length));
                for (char c : text.toCharArray()) s.charTyped(c, 0);
            }
            case "press" -> {
                if (s == null) { h.print("[host] no screen is open"); return true; }
                int code = keyCode(a[1]);
                if (code < 0) { h.print("[host] no key " + a[1]); return true; }
                changedAt = System.currentTimeMillis();
                if (!MinecraftForge.EVENT_BUS.post(new ScreenEvent.KeyPressed.Pre(s, code))) s.keyPressed(code, 0, 0);
            }
            case "screen" -> screen(h, a.length > 1 ? a[1] : null);
            case "close" -> {
                if (s == null) h.print("[host] no screen is open");
                else s.m_7379_();
            }
            case "click-chat" -> clickChat(h, String.join(" ", List.of(a).subList(1, a.length)));
            case "jei" -> {
                var item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(a[1]));
                Screen page = item == null ? null : InfoPages.page(item);
                if (page == null) h.print("[host] JEI has no information page for " + a[1]);
                else mc.m_91152_(page);
            }
            default -> {
                return false;
            }
        }
        return true;
    }

    /** The GLFW code of a key by its name (escape, enter, a, 5, left, ...), or -1. */
    private static int keyCode(String name) {
        String n = name.toLowerCase();
        if (n.length() == 1 && Character.isLetterOrDigit(n.charAt(0))) return Character.toUpperCase(n.charAt(0));
        int i = List.of("escape", "enter", "tab", "backspace", "insert", "delete", "right", "left", "down", "up").indexOf(n);
        return i >= 0 ? 256 + i : n.equals("space") ? 32 : n.equals("home") ? 268 : n.equals("end") ? 269 : -1;
    }

    /** Clicks the newest chat line part whose text contains the given text and has a click action. */
    private static void clickChat(Host h, String text) {
        List<Component> lines = chat.getOrDefault(h.current.m_36316_().getName(), List.of());
        for (int i = lines.size() - 1; i >= 0; i--) {
            ClickEvent click = link(lines.get(i), text);
            if (click == null) continue;
            if (click.action() == ClickEvent.Action.RUN_COMMAND) {
                String cmd = click.value();
                if (cmd.startsWith("/")) h.server.getCommands().performPrefixedCommand(h.current.m_20203_(), cmd);
                else h.print("[host] the link sends chat: " + cmd);
            }
            return;
        }
        h.print("[host] no chat link with '" + text + "'");
    }

    private static ClickEvent link(Component c, String text) {
        if (c.getStyle().clickEvent() != null && c.getString().contains(text)) return c.getStyle().clickEvent();
        for (Component s : c.getSiblings()) {
            ClickEvent e = link(s, text);
            if (e != null) return e;
        }
        return null;
    }

    /** What the server has told the client about its player: effects, inventory, game mode. */
    static void sync(Host h) {
        if (!(Host.mc.f_91074_ instanceof LocalPlayer lp) || h.current == null) return;
        ServerPlayer sp = h.current;
        lp.m_21221_().clear();
        for (MobEffectInstance i : sp.m_21220_()) lp.m_21221_().put(i.m_19544_(), new MobEffectInstance(i));
        for (int i = 0; i < sp.m_150109_().m_6643_(); i++) lp.m_150109_().setItem(i, sp.m_150109_().m_8020_(i).copy());
        lp.m_150109_().selected = sp.m_150109_().selected;
        lp.m_150110_().instabuild = sp.m_7500_();
    }

    /** A client tick for the open screen. */
    static void tickScreen() {
        if (Host.mc != null && Host.mc.f_91080_ != null) Host.mc.f_91080_.tick();
    }

    /** One frame: the open screen ticks and is drawn, then Forge's Render.Post; null with no screen. */
    static GuiGraphics frame(Host h) {
        Minecraft mc = Host.mc;
        Screen s = mc == null ? null : mc.f_91080_;
        if (s == null) return null;
        if (s != lastScreen) {
            lastScreen = s;
            changedAt = System.currentTimeMillis();
        }
        sync(h);
        s.tick();
        s = mc.f_91080_;
        if (s == null) return null;
        var w = mc.m_91268_();
        float scale = (float) w.m_85449_();
        BufferedImage img = new BufferedImage(Math.round(w.m_85445_() * scale), Math.round(w.m_85446_() * scale), BufferedImage.TYPE_INT_ARGB);
        GuiGraphics g = new GuiGraphics(img, scale);
        g.m_280509_(0, 0, w.m_85445_(), w.m_85446_(), 0xFF4F5B4A); // the world behind the screen
        try {
            s.m_88315_(g, mouseX, mouseY, 0f);
            MinecraftForge.EVENT_BUS.post(new ScreenEvent.Render.Post(s, g, mouseX, mouseY));
        } catch (RuntimeException e) {
            h.print("[host] error drawing " + s.getClass().getSimpleName() + ": " + e);
        }
        return g;
    }

    /** The screen verb: frames run until the screen has settled; its texts are listed and the image saved. */
    private static void screen(Host h, String file) throws Exception {
        if (Host.mc.f_91080_ == null) { h.print("[host] no screen is open"); return; }
        GuiGraphics g = frame(h);
        while (g != null && System.currentTimeMillis() - changedAt < SETTLE_MS) {
            Thread.sleep(40);
            g = frame(h);
        }
        Screen s = Host.mc.f_91080_;
        if (g == null || s == null) { h.print("[host] no screen is open"); return; }
        h.print("[screen] " + s.getClass().getSimpleName() + " \"" + s.getTitle().getString() + "\"");
        String last = null;
        for (String t : g.texts()) {
            String plain = t.replaceAll("\u00a7.", "").strip();
            // Heavy text is drawn as several copies: it is listed once.
            if (!plain.isEmpty() && !plain.equals(last)) h.print("[screen]   " + plain);
            last = plain;
        }
        if (file != null) {
            Path p = FMLPaths.GAMEDIR.get().resolve("screenshots").resolve(file);
            Files.createDirectories(p.toAbsolutePath().getParent());
            ImageIO.write(g.image(), "png", p.toFile());
            h.print("[screen] saved " + p.toAbsolutePath());
        }
    }
}
