/* Stand-in for the game's client. */
package net.minecraft.client;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.client.gui.screens.ConnectScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.player.LocalPlayer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

public class Minecraft {

    private static final Minecraft INSTANCE = new Minecraft();

    public Screen f_91080_;
    public LocalPlayer f_91074_;
    public ServerData currentServer;

    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private Screen screenAtLastTick;

    public static Minecraft m_91087_() {
        return INSTANCE;
    }

    public ServerData m_91089_() {
        return currentServer;
    }

    public void execute(Runnable task) {
        tasks.add(task);
    }

    /**
     * A ConnectScreen still open a tick later becomes a new player without any network connection,
     * unlike the game, which joins the server.
     */
    public void tick() {
        // Joining takes time: a connecting screen opened on an earlier tick finishes now.
        if (f_91080_ instanceof ConnectScreen && f_91080_ == screenAtLastTick) {
            f_91080_ = null;
            f_91074_ = new LocalPlayer();
        }
        for (Runnable task; (task = tasks.poll()) != null; ) {
            task.run();
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
        screenAtLastTick = f_91080_;
    }
}
