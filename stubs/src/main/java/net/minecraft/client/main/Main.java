/*
 * Stand-in for the game's start with Forge: loads the mod class named first as Forge loads a @Mod
 * class, then ticks the client 20 times a second. Standard input plays the user.
 */
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.ConnectScreen;
import net.minecraft.client.gui.screens.DisconnectedScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.multiplayer.resolver.ServerAddress;

public class Main {

    public static void main(String[] args) throws Exception {
        Class.forName(args[0]).getConstructor().newInstance();
        Minecraft mc = Minecraft.m_91087_();
        Executors.newSingleThreadScheduledExecutor().scheduleAtFixedRate(() -> {
            try {
                mc.tick();
            } catch (RuntimeException e) { // a failing tick crashes the client, as in the game
                e.printStackTrace();
                System.exit(1);
            }
        }, 0, 50, TimeUnit.MILLISECONDS);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("quit"); ) {
            String[] words = line.trim().split("\\s+");
            mc.execute(() -> command(mc, words));
        }
        mc.execute(() -> System.exit(0));
    }

    /** Does what the user typed. */
    public static void command(Minecraft mc, String... words) {
        switch (words[0]) {
            case "join" -> {
                ServerData data = new ServerData();
                data.f_105363_ = words[1];
                ConnectScreen.m_278792_(mc.f_91080_, mc, ServerAddress.m_171864_(words[1]), data, false);
            }
            case "lost" -> {
                mc.f_91074_ = null;
                mc.f_91080_ = new DisconnectedScreen();
            }
            case "menu" -> mc.f_91080_ = new Screen() { };
            default -> System.out.println("Commands: join HOST[:PORT], lost, menu, quit");
        }
    }
}
