/*
 * Lets the WebSocket container obtain endpoint instances from Spring, so endpoints such as
 * DynamicLogServer get their @Autowired fields injected. Spring stores the context in a static
 * field when it calls setApplicationContext, and getEndpointInstance relies on that call having
 * happened before any connection opens.
 */
package top.doudou.web.socket.config;

import javax.websocket.server.ServerEndpointConfig;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.annotation.Configuration;

@Configuration
public class FastEndpointConfigure extends ServerEndpointConfig.Configurator implements ApplicationContextAware {

    private static volatile BeanFactory context;

    @Override
    public <T> T getEndpointInstance(Class<T> clazz) {
        return context.getBean(clazz);
    }


    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        FastEndpointConfigure.context  = applicationContext;
    }

}
