/*
 * Streams another service's log file to a WebSocket client. The path parameter names a file that
 * sits beside the configured default log file. A background thread re-reads that file each second
 * and pushes only the lines added since the last read. The base class open and close handle
 * session registration and counting, and the thread runs only while sessionMap holds the session.
 */
package top.doudou.web.socket;

import java.io.File;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.websocket.OnClose;
import javax.websocket.OnError;
import javax.websocket.OnMessage;
import javax.websocket.OnOpen;
import javax.websocket.Session;
import javax.websocket.server.PathParam;
import javax.websocket.server.ServerEndpoint;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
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
@ServerEndpoint(value = "/dynamic/{applicationName}", configurator = FastEndpointConfigure.class, encoders = MessageDtoEncoder.class)
@EnableConfigurationProperties(value = CustomLogProperties.class)
public class DynamicLogEndpoint extends AbsFastWebSocketHandler {

    private static final Logger log = LoggerFactory.getLogger(DynamicLogEndpoint.class);

    @Autowired
    private CustomLogProperties customLogProperties;

    /**
     * Lines already delivered, keyed by session id; static so the polling thread and onClose share
     * it, and onClose drops the entry.
     */
    private static Map<String, Integer> lengthMap = new ConcurrentHashMap<>();

    @OnOpen
    public void onOpen(Session session, @PathParam("applicationName") String applicationName) {
        setWebsocketType("其他服务动态日志");
        open(session);
        // A blank name or the literal "undefined" only gets a hint message; the session stays
        // registered but no reader thread starts.
        if (StringUtils.isBlank(applicationName) || "undefined".equals(applicationName)) {
            send(session, "请在地址栏传入应用的名字，例如：?name=user");
            return;
        }
        // Resolves the file in the default log file's directory, e.g. a default of logs/app.log
        // with name order gives logs/order.log.
        String filePath = new File(new File(customLogProperties.getDefaultLogFile()).getParentFile(), applicationName + ".log").getPath();
        File file = new File(filePath);
        if (!file.exists()) {
            send(session, "服务名或者文件的路径错误，故无法读取到争取的日志");
            return;
        }
        lengthMap.put(session.getId(), 1);
        new Thread(() -> {
            boolean first = true;
            while (sessionMap.get(session.getId()) != null) {
                try {
                    Object[] lines = FileReadAndWriteUtil.read(filePath);
                    // A stored count larger than the current line count means the file got
                    // shorter, so sending restarts from index 0. For example, stored 100 with 105
                    // lines now sends indexes 100 to 104, while stored 120 with 40 lines sends all
                    // 40. The first pass starts from the 1 seeded above.
                    Object[] copyOfRange = Arrays.copyOfRange(lines, lengthMap.get(session.getId()) > lines.length ? 0 : lengthMap.get(session.getId()), lines.length);
                    lengthMap.replace(session.getId(), lines.length);
                    if (copyOfRange.length > 0) {
                        // first is true only for the first non-empty batch sent on this
                        // connection.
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

}
