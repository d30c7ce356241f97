// Stand-in for NeoForge (not the real thing): only what Magical Chalk calls.
package net.neoforged.fml.loading;

import com.mojang.authlib.GameProfile;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Stream;

import net.minecraft.client.StandInClient;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.EventBus;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

/**
 * Stand-in only: does the loader's and the game's part of a run and no more. It finds the mod by
 * its META-INF/neoforge.mods.toml, constructs its @Mod classes, registers its @EventBusSubscriber
 * classes, fires the registration events, starts a server with one flat world and one player (and
 * its client side), then runs console lines. Mods load once per JVM.
 */
public final class StandInLauncher {
    private static boolean modsLoaded;

    private final Path gameDir;
    private final Level.BlockStorage blocks = new Level.BlockStorage();
    private final Map<UUID, ItemStack[]> heldItems = new HashMap<>();
    private final GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes("Dev".getBytes(StandardCharsets.UTF_8)), "Dev");
    private MinecraftServer server;
    private ServerPlayer player;
    private boolean quit;

    private StandInLauncher(Path gameDir) {
        this.gameDir = gameDir;
    }

    public static void main(String[] args) throws IOException {
        String dir = args.length > 0 ? args[0] : System.getProperty("magicalchalk.gameDir", "run");
        StandInLauncher game = start(Path.of(dir), true);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while (!game.quit && (line = in.readLine()) != null) {
            game.run(line);
        }
        game.stop();
    }

    /** Loads the mod (first call only), starts the server in gameDir and logs the player in. */
    public static StandInLauncher start(Path gameDir, boolean op) {
        System.setProperty("magicalchalk.gameDir", gameDir.toString());
        if (!modsLoaded) {
            loadMods();
            modsLoaded = true;
        }
        StandInLauncher game = new StandInLauncher(gameDir);
        game.blocks.setFloor(Level.MIN_BUILD_HEIGHT, -61, Blocks.STONE.defaultBlockState());
        game.startServer();
        if (op) {
            game.server.getPlayerList().op(game.profile);
        }
        game.login(new Vec3(0.5, -60, 0.5));
        return game;
    }

    public MinecraftServer server() {
        return server;
    }

    public ServerPlayer player() {
        return player;
    }

    public ServerLevel level() {
        return server.overworld();
    }

    public Path gameDir() {
        return gameDir;
    }

    /** Runs one console line; errors are printed, never thrown. */
    public void run(String line) {
        String[] a = line.trim().split("\\s+");
        if (a[0].isEmpty() || a[0].startsWith("#")) {
            return;
        }
        try {
            if (a[0].startsWith("/")) {
                server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), line.trim());
                return;
            }
            switch (a[0]) {
                case "tp" -> {
                    player.moveTo(d(a[1]), d(a[2]), d(a[3]),
                            a.length > 4 ? (float) d(a[4]) : player.getYRot(),
                            a.length > 5 ? (float) d(a[5]) : player.getXRot());
                    StandInClient.tick();
                }
                case "setblock" -> level().setBlock(pos(a, 1), parseState(a[4]), 3);
                case "fill" -> {
                    BlockState state = parseState(a[7]);
                    BlockPos from = pos(a, 1);
                    BlockPos to = pos(a, 4);
                    for (BlockPos p : BlockPos.betweenClosed(from, to)) {
                        level().setBlock(p.immutable(), state, 3);
                    }
                }
                case "block" -> System.out.println("[block] " + level().getBlockState(pos(a, 1)));
                case "use" -> use(a);
                case "tick" -> tick(a.length > 1 ? Integer.parseInt(a[1]) : 1);
                case "key" -> StandInClient.key(a[1], a.length > 2 ? a[2] : null);
                case "mouse" -> StandInClient.mouse(a[1], a.length > 3 ? d(a[2]) : null, a.length > 3 ? d(a[3]) : null);
                case "scroll" -> StandInClient.scroll(d(a[1]), a.length > 3 ? d(a[2]) : null, a.length > 3 ? d(a[3]) : null);
                case "type" -> StandInClient.type(line.trim().substring(4).trim());
                case "screenshot" -> StandInClient.screenshot(Path.of(a[1]));
                case "render" -> StandInClient.render();
                case "hand" -> StandInClient.hand();
                case "op" -> server.getPlayerList().op(profile);
                case "deop" -> server.getPlayerList().deop(profile);
                case "relog" -> {
                    Vec3 at = player.position();
                    StandInClient.stop();
                    server.getPlayerList().remove(player);
                    login(at);
                }
                case "die" -> {
                    StandInClient.stop();
                    player = server.getPlayerList().respawn(player, false);
                    StandInClient.start(player);
                }
                case "restart" -> {
                    Vec3 at = player.position();
                    boolean op = server.getPlayerList().isOp(profile);
                    StandInClient.stop();
                    server.stopServer();
                    startServer();
                    if (op) {
                        server.getPlayerList().op(profile);
                    }
                    login(at);
                }
                case "quit" -> quit = true;
                default -> System.out.println("[console] unknown action: " + a[0]);
            }
        } catch (RuntimeException e) {
            System.out.println("[console] " + line.trim() + " failed: " + e);
        }
    }

    /** Runs n game ticks: the server's, then the client's. */
    public void tick(int n) {
        // A real server ticks on its own thread about twenty times a second. Here the world
        // advances only through these calls, each running one server tick and then one client
        // tick.
        for (int i = 0; i < n; i++) {
            server.tickServer();
            StandInClient.tick();
        }
    }

    public void stop() {
        StandInClient.stop();
        server.stopServer();
    }

    private void use(String[] a) {
        ItemStack stack = player.getMainHandItem();
        if (a.length == 1) {
            System.out.println("[use] " + stack.getItem().use(level(), player, InteractionHand.MAIN_HAND).getResult());
            return;
        }
        BlockPos pos = pos(a, 1);
        Direction face = Direction.byName(a[4]);
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(pos), face, pos, false);
        System.out.println("[use] " + stack.getItem().useOn(new UseOnContext(player, InteractionHand.MAIN_HAND, hit)));
    }

    private void startServer() {
        server = new MinecraftServer(gameDir.resolve("world"), blocks, heldItems);
        server.startServer();
    }

    private void login(Vec3 at) {
        player = new ServerPlayer(server, server.overworld(), profile);
        player.setPos(at);
        server.getPlayerList().placeNewPlayer(player);
        StandInClient.start(player);
    }

    /** Like FML: every class under the root of the mod's neoforge.mods.toml is scanned for @Mod and @EventBusSubscriber. */
    private static void loadMods() {
        try {
            URL toml = StandInLauncher.class.getClassLoader().getResource("META-INF/neoforge.mods.toml");
            if (toml == null) {
                throw new IllegalStateException("no META-INF/neoforge.mods.toml on the class path");
            }
            String text = new String(toml.openStream().readAllBytes(), StandardCharsets.UTF_8);
            String modId = text.replaceAll("(?s).*modId\\s*=\\s*\"([^\"]+)\".*", "$1");
            Path root = Path.of(toml.toURI()).getParent().getParent();
            List<Class<?>> classes = new ArrayList<>();
            try (Stream<Path> files = Files.walk(root)) {
                for (Path file : files.filter(f -> f.toString().endsWith(".class")).sorted().toList()) {
                    String name = root.relativize(file).toString().replace('/', '.').replace('\\', '.');
                    classes.add(Class.forName(name.substring(0, name.length() - 6), false, StandInLauncher.class.getClassLoader()));
                }
            }
            EventBus modBus = new EventBus("mod");
            // FML constructs a @Mod class only on the sides listed in its dist. Here every class
            // with this mod id is constructed, with client-only ones last, because one process
            // plays both sides.
            List<Class<?>> mods = classes.stream()
                    .filter(c -> c.isAnnotationPresent(Mod.class) && c.getAnnotation(Mod.class).value().equals(modId))
                    .sorted((x, y) -> Boolean.compare(onlyClient(x), onlyClient(y)))
                    .toList();
            for (Class<?> mod : mods) {
                construct(mod, modBus);
            }
            for (Class<?> c : classes) {
                EventBusSubscriber sub = c.getAnnotation(EventBusSubscriber.class);
                // The dists of @EventBusSubscriber are not checked here, so every matching
                // subscriber is registered. FML registers a subscriber only when its dists include
                // the running side.
                if (sub != null && sub.modid().equals(modId)) {
                    (sub.bus() == EventBusSubscriber.Bus.MOD ? modBus : NeoForge.EVENT_BUS).register(c);
                }
            }
            // NeoForge fires RegisterEvent once for each registry. It is posted a single time
            // here, so each listener runs once rather than once per registry.
            modBus.post(new RegisterEvent());
            modBus.post(new RegisterPayloadHandlersEvent());
            modBus.post(new RegisterKeyMappingsEvent());
            System.out.println("[loader] " + modId + ": " + mods.size() + " @Mod classes");
        } catch (Exception e) {
            throw new IllegalStateException("loading the mod failed", e);
        }
    }

    private static boolean onlyClient(Class<?> mod) {
        return Arrays.equals(mod.getAnnotation(Mod.class).dist(), new Dist[] {Dist.CLIENT});
    }

    private static void construct(Class<?> mod, EventBus modBus) throws ReflectiveOperationException {
        // FML also accepts constructors that take the mod container or the running Dist alongside
        // the bus, in any combination. Here only a lone bus parameter or no parameters is matched,
        // and anything else fails at getConstructor.
        for (Constructor<?> c : mod.getConstructors()) {
            if (c.getParameterCount() == 1 && c.getParameterTypes()[0].isInstance(modBus)) {
                c.newInstance(modBus);
                return;
            }
        }
        mod.getConstructor().newInstance();
    }

    /** "minecraft:oak_stairs[facing=east,half=top]" as the vanilla commands read it. */
    private static BlockState parseState(String text) {
        int open = text.indexOf('[');
        String id = open < 0 ? text : text.substring(0, open);
        BlockState state = BuiltInRegistries.BLOCK.get(ResourceLocation.parse(id)).defaultBlockState();
        if (open >= 0) {
            for (String pair : text.substring(open + 1, text.length() - 1).split(",")) {
                String[] kv = pair.split("=");
                state = withValue(state, state.getBlock().getStateDefinition().getProperty(kv[0]), kv[1]);
            }
        }
        return state;
    }

    private static <T extends Comparable<T>> BlockState withValue(BlockState state, Property<T> property, String value) {
        return state.setValue(property, property.getValue(value).orElseThrow());
    }

    private static BlockPos pos(String[] a, int from) {
        return BlockPos.containing(d(a[from]), d(a[from + 1]), d(a[from + 2]));
    }

    private static double d(String s) {
        return Double.parseDouble(s);
    }
}
