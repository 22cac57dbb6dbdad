/* Stand-in for the game's screen shown when the connection drops. */
package net.minecraft.client.gui.screens;

public class DisconnectedScreen extends Screen {
}
