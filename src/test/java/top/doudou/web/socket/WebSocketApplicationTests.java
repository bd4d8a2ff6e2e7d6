/*
 * Starts the whole application on a random port with the log file set to
 * target/test-web-socket.log, then checks the REST user-home call and both WebSocket log endpoints
 * through real clients. connect opens a session and queues every text message the server sends,
 * and receive drains a queue until a wanted text shows up. logMarker writes a fresh UUID through
 * the logger, so a test can wait for that exact line to be streamed back. Sessions are collected
 * in one list and closed after each test.
 */
package top.doudou.web.socket;

import static org.assertj.core.api.Assertions.assertThat;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.websocket.ClientEndpointConfig;
import javax.websocket.ContainerProvider;
import javax.websocket.Endpoint;
import javax.websocket.EndpointConfig;
import javax.websocket.MessageHandler;
import javax.websocket.Session;
import javax.websocket.WebSocketContainer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.boot.web.server.LocalServerPort;

import top.doudou.core.properties.CustomLogProperties;
import top.doudou.web.socket.entity.MessageDto;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT,
        properties = "custom.log.default-log-file=target/test-web-socket.log")
class WebSocketApplicationTests {

    @LocalServerPort
    private int port;

    @Autowired
    private TestRestTemplate restTemplate;

    @Autowired
    private CustomLogProperties customLogProperties;

    @Autowired
    private DynamicLogServer dynamicLogServer;

    /**
     * JUnit Jupiter makes a new instance for each test by default, so this list starts empty and
     * index 0 is the first session a test opens.
     */
    private final List<Session> sessions = new ArrayList<>();

    @AfterEach
    void closeSessions() throws Exception {
        for (Session session : sessions) {
            session.close();
        }
    }

    @Test
    void userHome() {
        // The endpoint must return the server JVM's user.home, which is the same JVM as the test.
        assertThat(restTemplate.getForObject("/sys/user/home", String.class)).isEqualTo(System.getProperty("user.home"));
    }

    @Test
    void dynamicLogStreamsTheLogFile() throws Exception {
        String marker = logMarker();
        // Spaces in a streamed line become &nbsp;, so the logged text "marker <uuid>" arrives as
        // marker&nbsp;<uuid>.
        assertThat(receive(connect("/websocket/dynamic/log"), marker)).contains("marker&nbsp;" + marker);
    }

    @Test
    void dynamicEndpointAnswersByNameAndFile() throws Exception {
        // Without a usable name, the first message is this prompt instead of log lines.
        assertThat(connect("/dynamic/undefined").poll(10, TimeUnit.SECONDS)).isEqualTo("请在地址栏传入应用的名字，例如：?name=user");

        String marker = logMarker();
        // The name test-web-socket is the base name of the configured log file, and it streams
        // that file's new lines.
        assertThat(receive(connect("/dynamic/test-web-socket"), marker)).contains("marker&nbsp;" + marker);

        // For the name user, the first message is this error text.
        assertThat(connect("/dynamic/user").poll(10, TimeUnit.SECONDS)).isEqualTo("服务名或者文件的路径错误，故无法读取到争取的日志");
    }

    @Test
    void streamsGoOnAfterTheLogIsTruncated() throws Exception {
        BlockingQueue<String> logMessages = connect("/websocket/dynamic/log");
        BlockingQueue<String> nameMessages = connect("/dynamic/test-web-socket");
        String marker = logMarker();
        assertThat(receive(logMessages, marker)).isNotNull();
        assertThat(receive(nameMessages, marker)).isNotNull();

        // Files.write with no options truncates the file to zero bytes, and the new marker must
        // still reach both streams.
        Files.write(Paths.get(customLogProperties.getDefaultLogFile()), new byte[0]);
        marker = logMarker();
        assertThat(receive(logMessages, marker)).isNotNull();
        assertThat(receive(nameMessages, marker)).isNotNull();
    }

    @Test
    void sendAllReachesBothEndpoints() throws Exception {
        BlockingQueue<String> logMessages = connect("/websocket/dynamic/log");
        BlockingQueue<String> nameMessages = connect("/dynamic/undefined");
        // 两个连接都已打开
        assertThat(logMessages.poll(10, TimeUnit.SECONDS)).isNotNull();
        assertThat(nameMessages.poll(10, TimeUnit.SECONDS)).isNotNull();

        dynamicLogServer.sendAll(new MessageDto("hi"));
        // The expected text is the JSON that Jackson writes for MessageDto("hi").
        assertThat(receive(logMessages, "{\"message\":\"hi\"}")).isEqualTo("{\"message\":\"hi\"}");
        assertThat(receive(nameMessages, "{\"message\":\"hi\"}")).isEqualTo("{\"message\":\"hi\"}");
    }

    @Test
    void onMessagePrintsWhatArrives() throws Exception {
        // CapturedOutput的缓存偶尔漏掉其他线程刚打印的内容，所以自己接收System.out
        PrintStream systemOut = System.out;
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        System.setOut(new PrintStream(output, true, "UTF-8"));
        try {
            connect("/websocket/dynamic/log");
            sessions.get(0).getBasicRemote().sendText("hello log");
            connect("/dynamic/undefined");
            sessions.get(1).getBasicRemote().sendText("hello name");
            // This polls up to 100 times at 100 ms, about ten seconds, until both lines appear.
            for (int i = 0; i < 100 && !(output.toString("UTF-8").contains("收到消息：hello log") && output.toString("UTF-8").contains("收到消息：hello name")); i++) {
                Thread.sleep(100);
            }
            assertThat(output.toString("UTF-8")).contains("收到消息：hello log", "收到消息：hello name");
        } finally {
            System.setOut(systemOut);
        }
    }

    private String logMarker() {
        String marker = UUID.randomUUID().toString();
        // The tests rely on this line being written to the configured log file and then pushed to
        // open sessions.
        LoggerFactory.getLogger(getClass()).info("marker {}", marker);
        return marker;
    }

    /**
     * 连接endpoint，返回收到的消息
     */
    private BlockingQueue<String> connect(String path) throws Exception {
        BlockingQueue<String> messages = new LinkedBlockingQueue<>();
        WebSocketContainer container = ContainerProvider.getWebSocketContainer();
        // 第一批消息是整个日志文件
        container.setDefaultMaxTextMessageBufferSize(16 * 1024 * 1024);
        sessions.add(container.connectToServer(new Endpoint() {
            @Override
            public void onOpen(Session session, EndpointConfig config) {
                // Each whole text message is added to the queue in the order it arrives.
                session.addMessageHandler(String.class, (MessageHandler.Whole<String>) messages::add);
            }
        }, ClientEndpointConfig.Builder.create().build(), URI.create("ws://localhost:" + port + path)));
        return messages;
    }

    /**
     * 等待包含text的消息
     */
    private String receive(BlockingQueue<String> messages, String text) throws Exception {
        String message;
        do {
            // Each poll waits up to ten seconds; on timeout this returns null, which the callers'
            // assertions catch.
            message = messages.poll(10, TimeUnit.SECONDS);
        } while (message != null && !message.contains(text));
        return message;
    }
}
