// Stand-in for the host (Minecraft 1.20.1 with Forge): plain, written from the mod's calls; not the game.
package net.minecraft.client.main;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Function;
import java.util.stream.Stream;
import net.mcreator.jujutsucraft.init.JujutsucraftModEntities;
import net.mcreator.jujutsucraft.init.JujutsucraftModItems;
import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.minecraft.advancements.Advancement;
import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.commands.GameModeCommand;
import net.minecraft.server.commands.GameRuleCommand;
import net.minecraft.server.commands.OpCommand;
import net.minecraft.server.commands.WeatherCommand;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.PrimaryLevelData;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RegisterShadersEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.capabilities.LazyOptional;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.fml.ModContainer;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.config.ModConfigEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.network.simple.SimpleChannel;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.IForgeRegistry;
import net.minecraftforge.registries.RegisterEvent;
import net.minecraftforge.server.ServerLifecycleHooks;
import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;

/**
 * What the game and Forge do for the mod in single-player, and the console a player types into:
 * FML loads the mod once per process (registries, configs, client setup); each Host then starts an
 * integrated server on its world, logs the player "Dev" in, and runs the lines it is given.
 * apply(line) returns what the player would have seen since the last call.
 */
public class Host implements Function<String, List<String>> {
    private static final String MODID = "vowforge";
    private static final String HELP = """
            [host] /<command>          type a command in chat as the current player
            [host] tick [n]            run n game ticks (default 1)
            [host] player <name>       switch to that player, logging them in first if needed
            [host] quit                save and quit (log out, write the world)
            [host] restart             save and quit, then start again on the same world
            [host] help                this list""" + HostWorld.HELP + HostClient.HELP;
    private static Host active;
    static EventBus modBus;
    static ModContainer mod;
    static Minecraft mc;

    private final List<String> out = new ArrayList<>();
    final Path worldDir;
    IntegratedServer server;
    final Map<String, ServerPlayer> players = new LinkedHashMap<>();
    /** The mobs spawned by the world verbs, by the name they were given. */
    final Map<String, Entity> mobs = new LinkedHashMap<>();
    ServerPlayer current;
    private boolean stopped;

    public Host(Path runDir) throws Exception {
        // One world is open at a time: as in the game, opening another first saves and quits the open one.
        if (active != null && !active.stopped) active.quit();
        active = this;
        FMLPaths.loadAbsolutePaths(runDir);
        if (mod == null) loadMod();
        worldDir = FMLPaths.GAMEDIR.get().resolve("saves/world");
        startServer();
        login("Dev");
    }

    @Override
    public List<String> apply(String line) {
        active = this;
        if (line != null && !line.isBlank()) {
            try {
                HostClient.frame(this);
                run(line.strip());
                HostClient.frame(this);
            } catch (Exception e) {
                print("[host] error: " + e);
            }
        }
        flushClient();
        synchronized (out) {
            List<String> copy = new ArrayList<>(out);
            out.clear();
            return copy;
        }
    }

    private void run(String line) throws Exception {
        if (stopped) {
            print("[host] the game has quit");
            return;
        }
        String[] a = line.split("\\s+");
        if (line.startsWith("/")) {
            server.getCommands().performPrefixedCommand(current.m_20203_(), line);
            return;
        }
        switch (a[0]) {
            case "help" -> print(HELP);
            case "tick" -> tick(a.length > 1 ? Integer.parseInt(a[1]) : 1);
            case "player" -> {
                if (players.containsKey(a[1])) { current = players.get(a[1]); joinClient(); }
                else { current = null; login(a[1]); }
            }
            case "quit" -> { quit(); print("[host] bye"); }
            case "restart" -> {
                quit();
                print("[host] saved and quit; starting the world again");
                stopped = false;
                players.clear();
                mobs.clear();
                current = null;
                startServer();
                login("Dev");
            }
            default -> {
                if (!HostWorld.run(this, a) && !HostClient.run(this, a)) print("[host] unknown verb '" + a[0] + "': type help");
            }
        }
    }

    void print(String text) {
        synchronized (out) {
            out.addAll(Arrays.asList(text.split("\n")));
        }
    }

    // ------------------------------------------------------------------ FML: once per process

    private static void loadMod() throws Exception {
        // Log lines go to the console of whichever host is running, marked as log output.
        System.setErr(new PrintStream(new LineSink(l -> { if (active != null) active.print("[log] " + l); }), true,
                StandardCharsets.UTF_8));
        FMLEnvironment.dist = Dist.CLIENT;
        mc = new Minecraft(1280, 720, 2.0);
        mc.resourceManager = Host::resource;
        // Vanilla's content registers as its classes load.
        for (Class<?> c : List.of(Items.class, MobEffects.class, EntityType.class)) Class.forName(c.getName());
        Path root = modRoot();
        String toml = Files.readString(root.resolve("META-INF/mods.toml"));
        String version = toml.replaceAll("(?s).*\\bversion\\s*=\\s*\"([^\"]*)\".*", "$1");
        mod = new ModContainer(MODID, version);
        ModList.get().addMod(mod);
        modBus = new EventBus();
        ModLoadingContext.set(new ModLoadingContext(mod));
        FMLJavaModLoadingContext.set(new FMLJavaModLoadingContext(modBus));
        // As FML does: find the @Mod class and the event subscribers by reading the class files.
        List<String> modClasses = new ArrayList<>(), subscribers = new ArrayList<>();
        scan(root, modClasses, subscribers);
        for (String n : modClasses) Class.forName(n, true, Host.class.getClassLoader()).getConstructor().newInstance();
        for (String n : subscribers) {
            Class<?> c = Class.forName(n, true, Host.class.getClassLoader());
            Mod.EventBusSubscriber s = c.getAnnotation(Mod.EventBusSubscriber.class);
            if (Arrays.asList(s.value()).contains(FMLEnvironment.dist)) s.bus().bus().get().register(c);
        }
        // JujutsuCraft's own registers, on its own mod bus.
        EventBus jjcBus = new EventBus();
        JujutsucraftModItems.REGISTRY.register(jjcBus);
        JujutsucraftModMobEffects.REGISTRY.register(jjcBus);
        JujutsucraftModEntities.REGISTRY.register(jjcBus);
        for (IForgeRegistry<?> r : List.of(ForgeRegistries.ITEMS, ForgeRegistries.MOB_EFFECTS, ForgeRegistries.ENTITY_TYPES)) {
            jjcBus.post(new RegisterEvent(r));
            // Only these three registries get a RegisterEvent here, each posted to the two buses
            // in turn, whereas Forge posts one for every registry, blocks included.
            modBus.post(new RegisterEvent(r));
        }
        loadConfig(ModConfig.Type.CLIENT, FMLPaths.CONFIGDIR.get());
        loadConfig(ModConfig.Type.COMMON, FMLPaths.CONFIGDIR.get());
        // Drops that reach the ground are shown, after every listener had its say.
        MinecraftForge.EVENT_BUS.addListener(EventPriority.LOWEST, false, LivingDropsEvent.class,
                e -> { if (active != null) HostWorld.dropped(active, e); });
        // Client setup.
        modBus.post(new RegisterKeyMappingsEvent());
        modBus.post(new RegisterShadersEvent(Host::resource));
        RegisterClientReloadListenersEvent reload = new RegisterClientReloadListenersEvent();
        modBus.post(reload);
        reload.listeners().forEach(l -> l.reload(mc.resourceManager));
        // Only this one creative tab has its contents event posted here; Forge posts
        // BuildCreativeModeTabContentsEvent once for each creative tab as the tabs are built.
        modBus.post(HostClient.toolsTab = new BuildCreativeModeTabContentsEvent(CreativeModeTabs.f_256869_));
        HostClient.setup(mc);
    }

    /** Loads one of the mod's configs from its file in dir, then tells the mod. */
    private static void loadConfig(ModConfig.Type type, Path dir) {
        ModConfig c = mod.getConfigs().get(type);
        if (c == null) return;
        c.getSpec().load(dir.resolve(c.getFileName()), () -> modBus.post(new ModConfigEvent.Reloading()));
        modBus.post(new ModConfigEvent.Loading());
    }

    /** The class path root (folder or jar) that holds the mod's META-INF/mods.toml. */
    private static Path modRoot() throws Exception {
        URI uri = Host.class.getClassLoader().getResource("META-INF/mods.toml").toURI();
        if (!"jar".equals(uri.getScheme())) return Path.of(uri).getParent().getParent();
        FileSystem fs;
        try {
            fs = FileSystems.newFileSystem(uri, Map.of());
        } catch (java.nio.file.FileSystemAlreadyExistsException e) {
            fs = FileSystems.getFileSystem(uri);
        }
        return fs.getPath("/");
    }

    private static void scan(Path root, List<String> modClasses, List<String> subscribers) throws IOException {
        String modDesc = "Lnet/minecraftforge/fml/common/Mod;", subDesc = "Lnet/minecraftforge/fml/common/Mod$EventBusSubscriber;";
        String jeiDesc = "Lmezz/jei/api/JeiPlugin;";
        try (Stream<Path> files = Files.walk(root)) {
            for (Path f : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".class"))::iterator) {
                new ClassReader(Files.readAllBytes(f)).accept(new ClassVisitor(Opcodes.ASM9) {
                    String name;
                    @Override
                    public void visit(int v, int acc, String n, String sig, String sup, String[] itf) { name = n.replace('/', '.'); }
                    @Override
                    public AnnotationVisitor visitAnnotation(String desc, boolean visible) {
                        if (desc.equals(modDesc)) modClasses.add(name);
                        if (desc.equals(subDesc)) subscribers.add(name);
                        if (desc.equals(jeiDesc)) HostClient.JEI_PLUGINS.add(name);
                        return null;
                    }
                }, ClassReader.SKIP_CODE);
            }
        }
    }

    /** The game's resource packs: the assets on the class path. */
    private static Optional<Resource> resource(net.minecraft.resources.ResourceLocation id) {
        String path = "assets/" + id.m_135827_() + "/" + id.m_135815_();
        if (Host.class.getClassLoader().getResource(path) == null) return Optional.empty();
        return Optional.of(new Resource(() -> Host.class.getClassLoader().getResourceAsStream(path)));
    }

    // ------------------------------------------------------------------ the integrated server

    private void startServer() throws Exception {
        server = new IntegratedServer();
        GameRules rules = new GameRules();
        PrimaryLevelData data = new PrimaryLevelData(rules);
        File dataDir = worldDir.resolve("data").toFile();
        // Only the overworld and the nether are created on this server; the game's integrated
        // server also opens the End.
        server.addLevel(new ServerLevel(server, data, Level.f_46428_, dataDir));
        server.addLevel(new ServerLevel(server, data, Level.f_46429_, worldDir.resolve("DIM-1/data").toFile()));
        File levelDat = worldDir.resolve("level.dat").toFile();
        if (levelDat.exists()) {
            // Here Time, DayTime, the weather flags and GameRules sit at the root of level.dat,
            // which is also how quit writes them; the game's level.dat keeps them inside a Data
            // compound.
            CompoundTag t = NbtIo.readCompressed(levelDat);
            data.m_6253_(t.m_128454_("Time"));
            data.setDayTime(t.m_128454_("DayTime"));
            data.setRaining(t.m_128471_("raining"));
            data.setThundering(t.m_128471_("thundering"));
            CompoundTag r = t.m_128469_("GameRules");
            for (GameRules.Key<?> k : GameRules.keys()) if (r.m_128441_(k.getId())) rules.m_46170_(k).deserialize(r.m_128461_(k.getId()), server);
        }
        // JujutsuCraft's advancements that the mod reads.
        for (String id : List.of("sorcerer_grade_4", "sorcerer_grade_3", "sorcerer_grade_2_semi", "sorcerer_grade_2",
                "sorcerer_grade_1_semi", "sorcerer_grade_1", "sorcerer_grade_special", "reverse_cursed_technique_1",
                "black_flash", "mastery_domain_expansion"))
            server.m_129889_().add(new Advancement(new ResourceLocation("jujutsucraft", id)));
        ServerLifecycleHooks.setCurrentServer(server);
        mc.singleplayerServer = server;
        loadConfig(ModConfig.Type.SERVER, worldDir.resolve("serverconfig"));
        GameRuleCommand.register(server.getCommands().getDispatcher());
        GameModeCommand.register(server.getCommands().getDispatcher());
        WeatherCommand.register(server.getCommands().getDispatcher());
        OpCommand.register(server.getCommands().getDispatcher());
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands().getDispatcher()));
        MinecraftForge.EVENT_BUS.post(new ServerStartedEvent());
    }

    /**
     * Logs a player in: their saved data is read, they join the overworld, the mod hears of it.
     * As in single-player with cheats, the world's owner (Dev) is an op and a player who joins is not.
     */
    ServerPlayer login(String name) throws IOException {
        ServerLevel level = server.m_129783_();
        ServerPlayer p = new ServerPlayer(server, level, new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name));
        File dat = playerFile(p);
        if (dat.exists()) {
            CompoundTag saved = NbtIo.readCompressed(dat);
            p.m_20258_(saved);
            // Back in the dimension the player quit in.
            for (ServerLevel l : server.m_129785_())
                if (l.m_46472_().m_135782_().toString().equals(saved.m_128461_("Dimension"))) level = l;
            p.setLevel(level);
        }
        File adv = advancementsFile(p);
        if (adv.exists())
            for (JsonElement id : JsonParser.parseString(Files.readString(adv.toPath())).getAsJsonArray()) {
                Advancement a = server.m_129889_().m_136041_(new ResourceLocation(id.getAsString()));
                if (a != null) p.m_8960_().award(a);
            }
        p.permissionLevel = name.equals("Dev") ? 4 : 0;
        Connection conn = new Connection(PacketFlow.CLIENTBOUND);
        // What is sent goes to whichever player the connection serves now (a respawn makes a new one).
        ServerGamePacketListenerImpl listener = new ServerGamePacketListenerImpl(server, conn, p);
        conn.setReceiver(pkt -> receive(listener.player, pkt));
        level.m_7967_(p);
        server.m_6846_().add(p);
        players.put(name, p);
        if (current == null) current = p;
        // The client is connected before the server's login work, so what that sends reaches it.
        if (current == p) joinClient();
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(p));
        return p;
    }

    File playerFile(ServerPlayer p) {
        return worldDir.resolve("playerdata/" + p.m_20148_() + ".dat").toFile();
    }

    private File advancementsFile(ServerPlayer p) {
        return worldDir.resolve("advancements/" + p.m_20148_() + ".json").toFile();
    }

    /** The client now plays as the current player. */
    void joinClient() {
        SimpleChannel.localPlayer = () -> current;
        mc.f_91073_ = new ClientLevel(new PrimaryLevelData(new GameRules()), current.m_9236_().m_46472_());
        LocalPlayer lp = new LocalPlayer(mc.f_91073_, new BlockPos(0, 64, 0), 0.0f, current.m_36316_());
        mc.f_91074_ = lp;
        HostClient.joined(this, lp);
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn(lp));
    }

    /** JujutsuCraft syncs its player variables to the client; in one process the client reads the same ones. */
    void shareVariables(Player lp) {
        current.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null)
                .ifPresent(v -> lp.attachCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, LazyOptional.of(() -> v)));
    }

    /** What reaches a player's client: the current player's is shown, another's is marked with their name. */
    private void receive(ServerPlayer p, Object pkt) {
        String who = p == current ? "" : " " + p.m_36316_().getName();
        if (pkt instanceof ClientboundSystemChatPacket c && !c.overlay()) HostClient.seen(p, c.content());
        if (pkt instanceof ClientboundSystemChatPacket c)
            print((c.overlay() ? "[actionbar" : "[chat") + who + "] " + c.content().getString());
        else if (pkt instanceof ClientboundSoundPacket s)
            print("[sound" + who + "] " + s.sound());
    }

    /** Prints what the client side showed: its player's messages, toasts and sounds. */
    private void flushClient() {
        if (mc == null) return;
        if (mc.f_91074_ instanceof LocalPlayer lp)
            for (LocalPlayer.Message m; (m = lp.pollMessage()) != null; ) {
                if (!m.actionBar()) HostClient.seen(current, m.text());
                print((m.actionBar() ? "[actionbar] " : "[chat] ") + m.text().getString());
            }
        for (var t = mc.m_91300_().poll(); t != null; t = mc.m_91300_().poll()) print("[toast] " + t);
        for (var s = mc.m_91106_().poll(); s != null; s = mc.m_91106_().poll()) print("[sound] " + s);
    }

    /**
     * One game tick: server work, the clock, every player (with Forge's tick events), every other
     * entity in each level, the client.
     */
    void tick(int n) {
        for (int i = 0; i < n; i++) {
            MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
            HostClient.tickScreen();
            server.runAllTasks();
            // The levels share the overworld's level data, so one clock advances once a tick.
            server.m_129783_().advanceTime();
            for (ServerPlayer p : new ArrayList<>(players.values())) {
                MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, p));
                p.tick();
                MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, p));
            }
            for (ServerLevel l : server.m_129785_())
                for (Entity e : l.getAllEntities()) if (!(e instanceof ServerPlayer) && !e.isRemoved()) e.tick();
            MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
        }
        print("[host] ran " + n + " tick" + (n == 1 ? "" : "s"));
    }

    /** Save and quit: every player logs out and is written, then the levels' data and level.dat. */
    private void quit() throws IOException {
        for (ServerPlayer p : new ArrayList<>(players.values())) {
            MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(p));
            File dat = playerFile(p);
            dat.getParentFile().mkdirs();
            NbtIo.writeCompressed(p.m_20240_(new CompoundTag()), dat);
            JsonArray done = new JsonArray();
            for (Advancement a : server.m_129889_().all()) if (p.m_8960_().m_135996_(a).m_8193_()) done.add(a.id().toString());
            advancementsFile(p).getParentFile().mkdirs();
            Files.writeString(advancementsFile(p).toPath(), done.toString());
            server.m_6846_().remove(p);
        }
        for (ServerLevel l : server.m_129785_()) l.m_8895_().save();
        ServerLevel o = server.m_129783_();
        CompoundTag t = new CompoundTag();
        t.m_128356_("Time", o.m_46467_());
        t.m_128356_("DayTime", o.m_46468_());
        t.m_128379_("raining", o.m_46471_());
        t.m_128379_("thundering", o.m_46470_());
        CompoundTag r = new CompoundTag();
        for (GameRules.Key<?> k : GameRules.keys()) r.m_128359_(k.getId(), o.m_46469_().m_46170_(k).serialize());
        t.m_128365_("GameRules", r);
        NbtIo.writeCompressed(t, worldDir.resolve("level.dat").toFile());
        ServerLifecycleHooks.setCurrentServer(null);
        mc.singleplayerServer = null;
        mc.f_91074_ = null;
        stopped = true;
    }

    /** Collects written bytes into lines. */
    private static final class LineSink extends OutputStream {
        private final java.util.function.Consumer<String> lines;
        private final java.io.ByteArrayOutputStream buf = new java.io.ByteArrayOutputStream();

        LineSink(java.util.function.Consumer<String> lines) { this.lines = lines; }

        @Override
        public synchronized void write(int b) {
            if (b == '\n') {
                lines.accept(buf.toString(StandardCharsets.UTF_8));
                buf.reset();
            } else if (b != '\r') buf.write(b);
        }
    }
}
