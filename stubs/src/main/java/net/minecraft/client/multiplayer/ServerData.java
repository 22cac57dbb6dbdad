/* Stand-in for the game's entry of a server in the server list. */
package net.minecraft.client.multiplayer;

public class ServerData {

    /** The address as typed. */
    public String f_105363_;
}
