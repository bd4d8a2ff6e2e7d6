package top.doudou.web.socket.handler;

import org.springframework.http.server.ServerHttpRequest;

public interface RequestUserHandler<T> {

    /**
     * 获取用户的id
     * @param request 请求
     * @return 返回用户的id
     */
    String getUserId(ServerHttpRequest request);

    /**
     * 用户的详情
     * @param request 请求
     * @return 用户详情
     */
    T getUserInfo(ServerHttpRequest request);
}
