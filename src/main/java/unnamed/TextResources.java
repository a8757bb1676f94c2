/*
 * Reads a whole text resource as UTF-8 and splits strings on a literal separator; readText is
 * reached through the shared instance, while split is static.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Vector;

public final class TextResources {
    public static TextResources instance = new TextResources();

    public final String readText(String path) {
        String text;
        try {
            InputStream resourceStream = getClass().getResourceAsStream(path);
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[1024];
            // Reads 1024-byte chunks until read returns -1, so the whole resource is collected
            // before decoding and multi-byte characters stay intact across chunk edges.
            for (int n = resourceStream.read(chunk); n != -1; n = resourceStream.read(chunk)) {
                buffer.write(chunk, 0, n);
            }
            resourceStream.close();
            text = new String(buffer.toByteArray(), "UTF-8");
            return text;
        } catch (Exception e) {
            // Any failure ends here and returns null, including a missing resource, whose stream
            // is null.
            StringBuffer error = new StringBuffer("读取本地UTF－8编码的文本出错:");
            error.append(e.toString()).toString();
            StringBuffer pathInfo = new StringBuffer("读取路径:");
            pathInfo.append(path).toString();
            text = null;
            return text;
        }
    }

    public static String[] split(String str, String pattern) {
        Vector vector = new Vector();
        int preValue = 0;
        int curValue = 0;
        // Scans for each occurrence after the previous one; split("a,b,", ",") gives "a", "b" and
        // a trailing empty string.
        for (curValue = str.indexOf(pattern); curValue < str.length() && curValue != -1; curValue = str
                .indexOf(pattern, curValue + pattern.length())) {
            vector.addElement(str.substring(preValue, curValue));
            preValue = curValue + pattern.length();
        }
        // preValue is still 0 only when no separator was found, and then the whole input is
        // returned as one element.
        if (preValue == 0) {
            String[] items = new String[1];
            items[0] = str;
            return items;
        } else {
            vector.addElement(str.substring(preValue));
            String[] items = new String[vector.size()];
            for (int i = 0; i < vector.size(); i++) {
                items[i] = (String) vector.elementAt(i);
            }
            return items;
        }
    }

}
