/* Stand-in for the game's connecting screen: it holds the address that the client is joining. */
package net.minecraft.client.gui.screens;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.multiplayer.resolver.ServerAddress;

public class ConnectScreen extends Screen {

    public final ServerAddress address;

    private ConnectScreen(ServerAddress address) {
        this.address = address;
    }

    public static void m_278792_(Screen parent, Minecraft mc, ServerAddress address, ServerData data, boolean quickPlay) {
        mc.currentServer = data;
        mc.f_91080_ = new ConnectScreen(address);
        System.out.println("Connecting to " + address);
    }
}
