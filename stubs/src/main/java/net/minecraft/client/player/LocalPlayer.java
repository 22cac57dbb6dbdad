/* Stand-in for the game's player: chat messages are printed and kept. */
package net.minecraft.client.player;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

public class LocalPlayer {

    public final List<String> chat = new ArrayList<>();

    public void m_5661_(Component message, boolean actionBar) {
        System.out.println("[CHAT] " + message);
        chat.add(message.toString());
    }
}
