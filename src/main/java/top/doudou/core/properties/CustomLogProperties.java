/*
 * Binds settings under the custom.log prefix to a plain bean, so other code can read which log
 * file to use.
 */
package top.doudou.core.properties;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * Relaxed binding maps the key custom.log.default-log-file onto defaultLogFile.
 */
@ConfigurationProperties(prefix = "custom.log")
public class CustomLogProperties {

    /**
     * 日志文件的路径
     */
    private String defaultLogFile;

    public String getDefaultLogFile() {
        return defaultLogFile;
    }

    public void setDefaultLogFile(String defaultLogFile) {
        this.defaultLogFile = defaultLogFile;
    }
}
