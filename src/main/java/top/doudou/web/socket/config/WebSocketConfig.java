/*
 * Declares the beans that publish @ServerEndpoint classes to the container's WebSocket support and
 * supply FastEndpointConfigure, whose setApplicationContext call lets endpoints be created as
 * Spring beans.
 */
package top.doudou.web.socket.config;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.socket.server.standard.ServerEndpointExporter;

@Configuration
public class WebSocketConfig {


    /**
     * 注入ServerEndpointExporter，
     * 这个bean会自动注册使用了@ServerEndpoint注解声明的Websocket endpoint
     */
    @Bean
    public ServerEndpointExporter serverEndpointExporter(){
        return new ServerEndpointExporter();
    }

    /**
     * endpoint 使用的配置器，从Spring容器中获取endpoint实例
     */
    @Bean
    public FastEndpointConfigure fastEndpointConfigure(){
        return new FastEndpointConfigure();
    }


}
