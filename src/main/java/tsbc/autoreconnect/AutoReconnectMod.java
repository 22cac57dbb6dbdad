/*
 * Watches client ticks for the disconnected screen, then polls an external status service up to
 * MAX_ATTEMPTS times, RETRY_INTERVAL_MS apart. Each poll is sent asynchronously, and its result is
 * passed back to the client thread with execute. There handleStatus records a reason and, on
 * "start", opens a ConnectScreen to the stored server. The tick handler, poll callbacks and
 * reconnect all share the mutable fields below, so those fields must only be touched from that
 * thread.
 */
package tsbc.autoreconnect;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.ConnectScreen;
import net.minecraft.client.gui.screens.DisconnectedScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.multiplayer.resolver.ServerAddress;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 客户端模组：连接丢失时重试 5 次 ×15 秒；重连成功后通过聊天告知断开原因。
 */
@Mod("tsbcautoreconnect")
public final class AutoReconnectMod {

    public static final Logger LOGGER = LoggerFactory.getLogger("tsbcautoreconnect");

    /** 外置的服务器状态服务。 */
    public static final String STATUS_URL  = "http://status.example/api/reconnect-status";
    public static final int    MAX_ATTEMPTS = 5;
    public static final long   RETRY_INTERVAL_MS = 15_000L;
    /**
     * Kept below RETRY_INTERVAL_MS so a request normally finishes or fails before the next poll is
     * due.
     */
    public static final long   API_TIMEOUT_MS = 6_000L;

    /**
     * One client is reused for every poll; its 5 second connect timeout fits inside the 6 second
     * per-request timeout.
     */
    public static final HttpClient HTTP = HttpClient.newBuilder()
            .connectTimeout(Duration.ofSeconds(5))
            .build();

    // ---- 可变状态：仅在客户端渲染线程中访问（tick + 回调均会 marshal 回这里） ----
    private boolean  waiting       = false;   // 是否处于"等待重连"流程
    private int      attempts      = 0;       // 已轮询次数
    private long     nextPollAt    = 0L;      // 下次轮询时间戳
    private String   reason        = "";      // 最近一次已知的断开原因
    private boolean  wasDisconnected = false;

    public AutoReconnectMod() {
        MinecraftForge.EVENT_BUS.register(this);
        LOGGER.info("[TSBC AutoReconnect] 已加载：断线自动重连（最多 {} 次×{} 秒），状态源 {}",
                MAX_ATTEMPTS, RETRY_INTERVAL_MS / 1000, STATUS_URL);
    }

    /** 每个客户端 tick 检查是否需要进行/调度重连状态轮询（仅轮询时发请求）。 */
    @SubscribeEvent
    public void onClientTick(TickEvent.ClientTickEvent e) {
        // Acting only in the END phase means the state advances at most once per tick.
        if (e.phase != TickEvent.Phase.END) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        Screen current = mc.f_91080_;
        long now = System.currentTimeMillis();

        if (current instanceof DisconnectedScreen) {
            if (!waiting) {
                // 刚断线：进入等待流程，立即第 1 次轮询
                waiting = true;
                wasDisconnected = true;
                attempts = 0;
                // Setting nextPollAt to now makes the next tick fire the first poll. With 15
                // second spacing, the five polls fall at about 0, 15, 30, 45 and 60 seconds after
                // the disconnect.
                nextPollAt = now; // 立即发起第一次
                reason = "正在检查…";
                LOGGER.info("[TSBC AutoReconnect] 连接丢失，启动自动重连监测（{}次×{}秒）",
                        MAX_ATTEMPTS, RETRY_INTERVAL_MS / 1000);
            } else if (attempts < MAX_ATTEMPTS && now >= nextPollAt) {
                // attempts and the next deadline are updated before the request goes out, so a
                // slow response cannot cause a duplicate poll on the following ticks.
                attempts++;
                nextPollAt = now + RETRY_INTERVAL_MS;
                LOGGER.info("[TSBC AutoReconnect] 第 {}/{} 次轮询服务器状态", attempts, MAX_ATTEMPTS);
                poll(mc);
            } else if (attempts >= MAX_ATTEMPTS) {
                // 达到上限仍未恢复：停止轮询，等待下次人工重连
                reason = "自动重连 " + MAX_ATTEMPTS + " 次未成功，请稍后手动重连";
            }
        } else if (current == null && wasDisconnected) {
            // current==null 表示已回到游戏（DisconnectedScreen 已关闭）。
            if (!reason.isEmpty()) {
                tellPlayer(mc);
            }
            // Clearing everything here means the next disconnect starts a fresh cycle from attempt
            // zero.
            waiting = false;
            attempts = 0;
            wasDisconnected = false;
            reason = "";
        } else if (current != null && !(current instanceof DisconnectedScreen)) {
            // 已经在其他界面里，重置等待状态
            waiting = false;
            // attempts is not reset here; it is cleared when the next disconnect starts a new
            // cycle, because waiting is now false.
        }
    }

    /** 异步查询外置状态服务，回到渲染线程后再做决策。 */
    private void poll(Minecraft mc) {
        HttpRequest req = HttpRequest.newBuilder(URI.create(STATUS_URL))
                .GET()
                .timeout(Duration.ofMillis(API_TIMEOUT_MS))
                .build();
        // Responses can arrive after later polls were sent or after the screen changed; whichever
        // is handled last sets reason.
        HTTP.sendAsync(req, HttpResponse.BodyHandlers.ofString())
                .thenAccept(resp -> mc.execute(() -> handleStatus(resp.body().trim())))
                .exceptionally(ex -> {
                    // Send failures and timeouts land here. The update is also posted through
                    // execute, so reason is only written on the client thread, and returning null
                    // completes the chain normally.
                    mc.execute(() -> {
                        reason = "网络超时（无法连接状态服务）";
                        LOGGER.warn("[TSBC AutoReconnect] 状态 API 请求失败: {}", ex.toString());
                    });
                    return null;
                });
    }

    /** 根据状态字符串决定是否立即重连或继续等待。 */
    private void handleStatus(String status) {
        // The trimmed body must match one of the three tokens exactly; any other text falls
        // through to the default case.
        switch (status) {
            case "start":
                reason = "服务器已恢复";
                LOGGER.info("[TSBC AutoReconnect] 检测到 start → 自动重连");
                // Only this status starts a reconnect; the stop states just update reason and
                // leave the remaining polls to check again.
                doReconnect();
                break;
            case "stop-1":
                reason = "服务器崩溃（异常退出）";
                LOGGER.info("[TSBC AutoReconnect] 服务器状态 stop-1（崩溃），等待重启");
                break;
            case "stop-2":
                reason = "服务器正常关闭";
                LOGGER.info("[TSBC AutoReconnect] 服务器状态 stop-2（正常关闭），等待再次开启");
                break;
            default:
                reason = "状态服务返回异常";
                LOGGER.warn("[TSBC AutoReconnect] 状态 API 返回未知值: {}", status);
                break;
        }
    }

    /** 使用原版 ConnectScreen 发起自动重连。 */
    private void doReconnect() {
        Minecraft mc = Minecraft.m_91087_();
        ServerData data = mc.m_91089_();
        // The address is parsed from the stored server data, and the current screen is passed to
        // ConnectScreen, so both must exist.
        if (data == null || mc.f_91080_ == null) {
            LOGGER.warn("[TSBC AutoReconnect] 无法自动重连：缺少服务器信息");
            return;
        }
        ServerAddress addr = ServerAddress.m_171864_(data.f_105363_);
        ConnectScreen.m_278792_(mc.f_91080_, mc, addr, data, false);
        LOGGER.info("[TSBC AutoReconnect] 已发起自动重连 -> {}", data.f_105363_);
    }

    /** 通过聊天告知玩家上次断开的原因（仅在重连成功后调用）。 */
    private void tellPlayer(Minecraft mc) {
        // With no player there is nowhere to show the message, so it is skipped, while the caller
        // still clears the state.
        if (mc.f_91074_ == null) {
            return;
        }
        // The § codes colour the prefix and the message text.
        MutableComponent msg = Component.m_237113_(
                "§e[TSBC] §f你刚才的断开原因：" + reason + "。已自动重连/恢复连接。");
        mc.f_91074_.m_5661_(msg, false);
        LOGGER.info("[TSBC AutoReconnect] 已通过聊天告知玩家断开原因：{}", reason);
    }
}
