/*
 * Shared base for the WebSocket endpoints: subclasses call open on connect and close on
 * disconnect. These two methods maintain one static session map and one online counter shared
 * across every subclass. The send helpers push text or encoded MessageDto objects, and they log
 * and swallow failures, so callers such as polling threads keep running.
 */
package top.doudou.web.socket.handler;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.LongAdder;

import javax.websocket.Session;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import top.doudou.core.exception.ExceptionUtils;
import top.doudou.web.socket.entity.MessageDto;

/**
 * websocket 处理的抽象类
 */
public abstract class AbsFastWebSocketHandler {

    private static final Logger log = LoggerFactory.getLogger(AbsFastWebSocketHandler.class);


    /**
     * 当前连接的session，key为session的id
     */
    protected static Map<String, Session> sessionMap = new ConcurrentHashMap<>();

    /**
     * 在线总量
     */
    protected static LongAdder count = new LongAdder();

    /**
     * websocket 的类型
     */
    public String websocketType;

    public String getWebsocketType() {
        return websocketType;
    }

    /**
     * Subclasses set this before calling open, so the open and close log lines name the endpoint
     * type.
     */
    public void setWebsocketType(String websocketType) {
        this.websocketType = websocketType;
    }

    public void onOpen(Session session) {}
    public void onOpen(Long userId, Session session) {}
    public void onOpen(String uniqueKey, Session session) {}

    public abstract void onClose(Session session);

    public abstract void onError(Session session, Throwable error);

    public abstract void onMessage(String message, Session session);

    /**
     * Sends to every session in sessionMap, whichever endpoint opened it.
     */
    public void sendAll(MessageDto message) {
        sessionMap.forEach((k, v) -> {
            send(v, message);
        });
    }

    protected void open(Session session) {
        //在线人数累加
        count.increment();
        log.info("websocket的类型为：{}   新的连接：{},当前连接的人数：{}", websocketType, session.getId(), count.intValue());
        // The session is registered after counting; subclass polling loops check this map for
        // their id.
        sessionMap.put(session.getId(), session);
    }

    protected void close(Session session) {
        //连接关闭，则将用户的socket session 移除
        sessionMap.remove(session.getId());
        //在线人数减一
        count.decrement();
        log.info("websocket的类型为：{}   连接关闭了：{},当前在线的人数：{}", websocketType, session.getId(), count.intValue());
    }

    protected void error(Session session, Throwable error) {
        log.info("websocket的类型为：{}   连接发生了错误：{},错误的原因为：{}", websocketType, session.getId(), error.getLocalizedMessage());
        log.error(ExceptionUtils.toString(error));
    }

    protected void message(String message, Session session) {
        System.out.println("收到消息：" + message);
    }


    /**
     * sendObject relies on the endpoint's configured encoder, which is MessageDtoEncoder for the
     * endpoints here.
     */
    protected void send(Session session, MessageDto message) {
        try {
            session.getBasicRemote().sendObject(message);
        } catch (Exception e) {
            log.error(ExceptionUtils.toString(e));
        }
    }

    protected void send(Session session, String message) {
        try {
            session.getBasicRemote().sendText(message);
        } catch (Exception e) {
            log.error(ExceptionUtils.toString(e));
        }
    }
}
