/*
 * Checks the HTML that LogUtil.handler produces, both for a later batch and for a first batch.
 */
package top.doudou.core.util;

import static org.assertj.core.api.Assertions.assertThat;

import org.junit.jupiter.api.Test;

class LogUtilTest {

    /**
     * The lines cover every level, a double space, a second level on the same line that must stay
     * plain, and a word that only contains INFO.
     */
    private final Object[] lines = {"a ERROR b", "c  WARN d INFO", "e DEBUG", "INFORMATION"};

    @Test
    void handlerWrapsLevelsAndSpaces() {
        assertThat(LogUtil.handler(lines, false)).isEqualTo(
                "<br/>a&nbsp;<span style='color: red;'>ERROR</span>&nbsp;b"
                        + "<br/>c&nbsp;&nbsp;<span style='color: orange;'>WARN</span>&nbsp;d&nbsp;INFO"
                        + "<br/>e&nbsp;<span style='color: blue;'>DEBUG</span>"
                        + "<br/>INFORMATION");
    }

    @Test
    void firstBatchLeavesOffLeadingBreak() {
        // With first set, the output starts straight with the first line, and only the second line
        // gets a <br/>.
        assertThat(LogUtil.handler(new Object[] {"x INFO", "y"}, true))
                .isEqualTo("x&nbsp;<span style='color: green;'>INFO</span><br/>y");
    }
}
