/*
 * Turns any throwable into its full stack trace text by handing it to Apache Commons Lang.
 */
package top.doudou.core.exception;

public class ExceptionUtils {

    /**
     * 异常的完整堆栈信息
     */
    public static String toString(Throwable throwable) {
        return org.apache.commons.lang3.exception.ExceptionUtils.getStackTrace(throwable);
    }
}
