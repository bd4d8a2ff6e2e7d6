/*
 * Boots the Spring application, which hosts the log REST call and the WebSocket endpoints that the
 * tests exercise.
 */
package top.doudou.web.socket;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * Component scanning starts from this package and covers its subpackages.
 */
@SpringBootApplication
public class WebSocketApplication {

    public static void main(String[] args) {
        SpringApplication.run(WebSocketApplication.class, args);
    }
}
