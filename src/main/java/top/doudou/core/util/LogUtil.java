/*
 * Renders log lines as HTML: each line gets a <br/> prefix, spaces become &nbsp;, and its first
 * level word is wrapped in a span whose color comes from color.
 */
package top.doudou.core.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LogUtil {

    private static final String LINE_BREAK = "<br/>";

    private static final Pattern LEVEL = Pattern.compile("\\b(ERROR|WARN|INFO|DEBUG)\\b");

    /**
     * 将日志行转换为html：每行以<br/>开头，空格转为&nbsp;，日志级别加上颜色
     * @param lines 日志行
     * @param first 是否为连接的第一批日志，是则去掉开头的<br/>
     * @return html
     */
    public static String handler(Object[] lines, boolean first) {
        StringBuilder result = new StringBuilder();
        for (Object line : lines) {
            // Spaces are replaced before coloring, so the space inside the added <span style=...>
            // tag is kept and the tag stays valid.
            result.append(LINE_BREAK).append(colorLevel(String.valueOf(line).replace(" ", "&nbsp;")));
        }
        // With an empty array and first set, the builder is empty and substring throws
        // StringIndexOutOfBoundsException.
        return first ? result.substring(LINE_BREAK.length()) : result.toString();
    }

    private static String colorLevel(String line) {
        Matcher matcher = LEVEL.matcher(line);
        // Only the first match is colored, so in "c  WARN d INFO" INFO stays plain; the word
        // boundaries also keep INFORMATION untouched.
        if (!matcher.find()) {
            return line;
        }
        String level = matcher.group();
        return line.substring(0, matcher.start()) + "<span style='color: " + color(level) + ";'>" + level + "</span>"
                + line.substring(matcher.end());
    }

    private static String color(String level) {
        switch (level) {
            case "ERROR":
                return "red";
            case "WARN":
                return "orange";
            case "DEBUG":
                return "blue";
            default:
                // Since the pattern matches only four words, this branch is reached only for INFO.
                return "green";
        }
    }
}
