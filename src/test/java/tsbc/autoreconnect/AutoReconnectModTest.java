/*
 * Exercises the reconnect mod end to end against the stub client. A loopback HTTP server answers
 * with whatever the temp file holds, and each test writes an answer, drops the connection with the
 * "lost" command, ticks the singleton client in 50 ms steps and checks the open screen and the new
 * player's chat. The client, file and proxy settings are shared by all tests, so each test that
 * drops the connection ends connected again, by a manual join or by the mod's reconnect.
 */
package tsbc.autoreconnect;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.BooleanSupplier;

import com.sun.net.httpserver.HttpServer;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.ConnectScreen;
import net.minecraft.client.gui.screens.DisconnectedScreen;
import net.minecraft.client.main.Main;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import status.StatusService;

class AutoReconnectModTest {

    private static final Minecraft MC = Minecraft.m_91087_();
    private static final String SERVER = "play.example:25570";
    private static Path status;
    private static HttpServer service;

    @BeforeAll
    static void loadModAndJoin() throws Exception {
        status = Files.createTempFile("status", ".txt");
        // Port 0 lets the system pick a free port, which pointAt later reads back through
        // getAddress.
        service = StatusService.start(0, status);
        new AutoReconnectMod();
        join();
        // Two ticks finish a join: the first records the ConnectScreen, and the second replaces it
        // with a player. So 200 ms, about four 50 ms ticks, is enough.
        tickFor(200);
    }

    @BeforeEach
    void pointAtStatusService() {
        // One test aims the proxy at a port with nothing behind it, so the status service is
        // pointed at again before every test.
        pointAt(service.getAddress().getPort());
    }

    @Test
    void clientTicksReachTheModThroughTheBus() throws Exception {
        drop();
        // One tick with the disconnected screen open, then a rejoin; the expected line must reach
        // the new player's chat, so the mod has to have seen that tick's ClientTickEvents from the
        // bus.
        MC.tick();
        join();
        tickFor(200);
        assertEquals(told("正在检查…"), chat().get(0));
    }

    @Test
    void startReconnectsToTheStoredServerAndTellsWhy() throws Exception {
        Files.writeString(status, "start\n");
        drop();
        tickUntil(() -> MC.f_91080_ instanceof ConnectScreen, 3000);
        // The stored address comes from the join in loadModAndJoin, so the mod must reopen the
        // connect screen for exactly SERVER.
        assertEquals(SERVER, ((ConnectScreen) MC.f_91080_).address.toString());
        tickFor(200);
        // A null screen means the stub client completed the reconnect.
        assertNull(MC.f_91080_);
        assertEquals(List.of(told("服务器已恢复")), chat());
    }

    @Test
    void startWithNoStoredServerOpensNoConnectScreen() throws Exception {
        Files.writeString(status, "start");
        // With no stored server data there is nothing to reconnect to; the join at the end
        // restores it for later tests.
        MC.currentServer = null;
        drop();
        tickFor(1500);
        assertInstanceOf(DisconnectedScreen.class, MC.f_91080_);
        join();
        tickFor(200);
    }

    @Test
    void leavingTheDisconnectedScreenEndsTheWaitAndTheNextDropPollsAtOnce() throws Exception {
        Files.writeString(status, "stop-1");
        drop();
        tickFor(1000);
        Main.command(MC, "menu");
        tickFor(200);
        Files.writeString(status, "start");
        drop();
        // Waiting for a player, up to 3 s, rather than for a fixed time shows that the second drop
        // was answered without the abandoned wait holding it back.
        tickUntil(() -> MC.f_91074_ != null, 3000);
        assertEquals(List.of(told("服务器已恢复")), chat());
    }

    @Test
    void eachOtherAnswerIsToldAfterJoiningByHand() throws Exception {
        String[][] answers = {{"stop-1", "服务器崩溃（异常退出）"}, {"stop-2", "服务器正常关闭"},
                {"maintenance", "状态服务返回异常"}, {null, "网络超时（无法连接状态服务）"}};
        for (String[] answer : answers) {
            if (answer[0] == null) {
                // The socket is closed when the try ends, so the proxy points at a port that was
                // free a moment ago and the request fails.
                try (ServerSocket unused = new ServerSocket(0)) {
                    pointAt(unused.getLocalPort());
                }
            } else {
                Files.writeString(status, answer[0]);
            }
            drop();
            tickFor(1500);
            assertInstanceOf(DisconnectedScreen.class, MC.f_91080_);
            join();
            tickFor(200);
            // The status answer is the failure message, so a mismatch names the case; it is null
            // for the unreachable-service case.
            assertEquals(List.of(told(answer[1])), chat(), answer[0]);
        }
    }

    @Test
    void givesUpAfterFivePolls() throws Exception {
        Files.writeString(status, "stop-1");
        drop();
        // The client ticks for over a minute and must still show the disconnected screen, and the
        // give-up report appears only after a manual join.
        tickFor(61_000);
        assertInstanceOf(DisconnectedScreen.class, MC.f_91080_);
        join();
        tickFor(200);
        assertEquals(List.of(told("自动重连 5 次未成功，请稍后手动重连")), chat());
    }

    private static void pointAt(int port) {
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    private static void drop() {
        Main.command(MC, "lost");
    }

    private static void join() {
        Main.command(MC, "join", SERVER);
    }

    private static void tickFor(long millis) throws InterruptedException {
        tickUntil(() -> false, millis);
    }

    private static void tickUntil(BooleanSupplier done, long millis) throws InterruptedException {
        // The condition is checked before each tick, and at the deadline the loop simply returns,
        // so callers assert afterwards. Each pass sleeps 50 ms, matching Main's tick rate, so 1500
        // ms gives about 30 ticks.
        for (long end = System.currentTimeMillis() + millis; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            MC.tick();
            Thread.sleep(50);
        }
    }

    private static List<String> chat() {
        // Reads the current player's list, so a player must exist; after drop it is null until a
        // join completes.
        return MC.f_91074_.chat;
    }

    private static String told(String reason) {
        // Every expected line shares this wrapper, and only the reason varies between cases.
        return "§e[TSBC] §f你刚才的断开原因：" + reason + "。已自动重连/恢复连接。";
    }
}
