/*
 * Streams this service's own default log file to each client connected at /websocket/dynamic/log.
 * onOpen registers the session through the base class open, then starts one thread per session.
 * That thread re-reads the whole file every second and sends only the lines past the count stored
 * in the static lengthMap. onClose removes the session from sessionMap, which ends that loop, and
 * drops the count. The main method only builds a sample string and takes no part in the endpoint's
 * flow.
 */
package top.doudou.web.socket;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.websocket.OnClose;
import javax.websocket.OnError;
import javax.websocket.OnMessage;
import javax.websocket.OnOpen;
import javax.websocket.Session;
import javax.websocket.server.ServerEndpoint;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.stereotype.Component;

import top.doudou.core.exception.ExceptionUtils;
import top.doudou.core.properties.CustomLogProperties;
import top.doudou.core.util.LogUtil;
import top.doudou.core.util.file.FileReadAndWriteUtil;
import top.doudou.web.socket.config.FastEndpointConfigure;
import top.doudou.web.socket.config.MessageDtoEncoder;
import top.doudou.web.socket.handler.AbsFastWebSocketHandler;

@Component
@ServerEndpoint(value = "/websocket/dynamic/log", configurator = FastEndpointConfigure.class, encoders = MessageDtoEncoder.class)
@EnableConfigurationProperties(value = CustomLogProperties.class)
public class DynamicLogServer extends AbsFastWebSocketHandler {

    private static final Logger log = LoggerFactory.getLogger(DynamicLogServer.class);

    @Value("${spring.application.name}")
    private String applicationName;

    @Autowired
    private CustomLogProperties customLogProperties;

    /**
     * Per-session count of lines already sent, keyed by session id.
     */
    private static Map<String, Integer> lengthMap = new ConcurrentHashMap<>();

    @Override
    @OnOpen
    public void onOpen(Session session) {
        setWebsocketType("当前服务动态日志");
        open(session);
        // Seeding 1 makes the first read send lines from index 1 to the end of the file.
        lengthMap.put(session.getId(), 1);
        new Thread(() -> {
            boolean first = true;
            // The loop exits once close removes this session id from the shared sessionMap; until
            // then, a read failure is logged and the loop tries again.
            while (sessionMap.get(session.getId()) != null) {
                try {
                    Object[] lines = FileReadAndWriteUtil.read(customLogProperties.getDefaultLogFile());
                    // A stored count larger than the file's current length, as after the file is
                    // rewritten shorter, restarts from 0. For example, stored 50 with 30 lines now
                    // sends all 30, and stored 50 with 53 lines sends indexes 50 to 52.
                    Object[] copyOfRange = Arrays.copyOfRange(lines, lengthMap.get(session.getId()) > lines.length ? 0 : lengthMap.get(session.getId()), lines.length);
                    // The count is recorded before sending, so the next pass starts after these
                    // lines even if sending fails, since send only logs errors.
                    lengthMap.replace(session.getId(), lines.length);
                    if (copyOfRange.length > 0) {
                        String result = LogUtil.handler(copyOfRange, first);
                        send(session, result);
                        first = false;
                    }
                    Thread.sleep(1000);
                } catch (Exception e) {
                    log.error(ExceptionUtils.toString(e));
                }
            }
        }).start();
    }

    @Override
    @OnClose
    public void onClose(Session session) {
        super.close(session);
        lengthMap.remove(session.getId());
    }

    @Override
    @OnError
    public void onError(Session session, Throwable error) {
        super.error(session, error);
    }

    @Override
    @OnMessage
    public void onMessage(String message, Session session) {
        super.message(message, session);
    }

    public static void main(String[] args) {
        String str = "<br/>2020-11-07 11:22:40&nbsp;&nbsp;&nbsp;[<span style='color: green;'>INFO</span> ]&nbsp;&nbsp;&nbsp;[http-nio-9093-exec-9]&nbsp;&nbsp;&nbsp;<span style='color: black;'>top.doudou.common.tool.aspect.RequestLogBaseAspect</span>&nbsp;&nbsp;&nbsp;[55] &nbsp;&nbsp;&nbsp;<span style='color: green;'> [1bb91801b0294bcad]</span>&nbsp;&nbsp;&nbsp;<span style='color: green;'>========================START========================</span>";
        str.replaceAll(" ", "&nbsp;");
    }
}
