/* Stand-in for the game's server address. */
package net.minecraft.client.multiplayer.resolver;

public final class ServerAddress {

    private final String hostAndPort;

    private ServerAddress(String hostAndPort) {
        this.hostAndPort = hostAndPort;
    }

    /** Parses host or host:port; the port is 25565 when none is given. */
    public static ServerAddress m_171864_(String address) {
        return new ServerAddress(address.contains(":") ? address : address + ":25565");
    }

    @Override
    public String toString() {
        return hostAndPort;
    }
}
