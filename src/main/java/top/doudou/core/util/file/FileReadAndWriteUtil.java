/*
 * Loads a whole text file into memory as an array of its lines.
 */
package top.doudou.core.util.file;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

public class FileReadAndWriteUtil {

    /**
     * 按行读取文件
     * @param filePath 文件的路径
     * @return 文件的每一行
     */
    public static Object[] read(String filePath) throws IOException {
        // readAllLines decodes as UTF-8 and throws an IOException on malformed bytes or a missing
        // file.
        return Files.readAllLines(Paths.get(filePath)).toArray();
    }
}
