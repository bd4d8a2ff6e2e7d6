/*
 * Serves GET /sys/user/home, returning the server JVM's user.home system property as the response
 * body.
 */
package top.doudou.web.socket.controller;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/sys")
public class SystemPropertyController {

    @GetMapping("/user/home")
    public String getUserHome(){
        return System.getProperty("user.home");
    }
}
