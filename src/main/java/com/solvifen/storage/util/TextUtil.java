/*
 * Text and file helpers. They break a string into lines that fit a pixel width, copy text to the
 * clipboard, check phone numbers and email addresses with regular expressions, and copy or write
 * small files. readAuthFile ties the file helpers together: if a file under the app's external
 * auth directory is missing, it restores it from an external cache copy or from the bundled
 * assets, then reads it as UTF-8.
 */
package com.solvifen.storage.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Paint;
import android.os.Build;
import android.util.Log;

import com.solvifen.io.files.FileUtils;
import com.solvifen.util.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class TextUtil {

    /**
     * Breaks lines greedily by measured width. Example: with lineWidth 10, each character 4 wide
     * and text "abcde" (20 wide), the array starts with ceil(20/10) = 2 slots. "abc" measures 12,
     * so "ab" is emitted, and "cde" measures 12, so "cd" is emitted. At the last index, "e" is
     * appended after the array grows to 3, giving ["ab","cd","e"].
     */
    public static String[] splitText(String text, Paint paint, float lineWidth) {
        int preIndex = 0;
        int strLength = text.length();
        String[] result = new String[(int) Math.ceil(paint.measureText(text) / lineWidth)];
        int instance = 1;
        int i = 0;
        if (paint.measureText(text) <= lineWidth) {
            result = new String[1];
            result[0] = text;
        } else {
            while (preIndex < strLength) {
                // A line ends at the first index where the measured segment exceeds lineWidth, and
                // the character that overflowed starts the next line.
                if (paint.measureText(text, preIndex, instance) > lineWidth) {
                    // A single character wider than lineWidth is put on a line of its own, rather
                    // than producing an empty segment.
                    int end = instance - 1 > preIndex ? instance - 1 : instance;
                    if (i == result.length) result = Arrays.copyOf(result, i + 1);
                    result[i] = (String) text.subSequence(preIndex, end);
                    preIndex = end;
                    i++;
                }
                // Reaching the end of the text flushes the remaining segment, growing the array if
                // the first size estimate was too small.
                if (instance == strLength) {
                    if (i == result.length) result = Arrays.copyOf(result, i + 1);
                    result[i] = (String) text.subSequence(preIndex, instance);
                    break;
                }
                instance++;
            }
        }
        return result;
    }

    /**
     * Does nothing for a null context. Above Honeycomb it uses the content clipboard with no
     * label; otherwise it uses the older text clipboard.
     */
    public static void copyToClipboard(Context context, String text) {
        if (context != null) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
                ClipboardManager c = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                c.setPrimaryClip(ClipData.newPlainText(null, text));
            } else {
                android.text.ClipboardManager c = (android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                c.setText(text);
            }
        }
    }

    /**
     * 手机号验证
     * @param str
     * @return 验证通过返回true
     * @throws PatternSyntaxException
     */
    public static boolean isMobileNumber (String str) throws PatternSyntaxException {
        // Accepts 11 digits: one of the listed three-digit prefixes followed by 8 digits. The
        // prefixes are 13x, 15x except 154, 18x except 181 and 184, 170 to 178, and 147. A null
        // str throws NullPointerException from matcher.
        String regExp = "^((13[0-9])|(15[0-35-9])|(18[0235-9])|(17[0-8])|(147))\\d{8}$";
        Pattern p = Pattern.compile(regExp);
        Matcher m = p.matcher(str);
        return m.matches ();
    }

    /**
     * 8位手机验证
     * @param str
     * @return 验证通过返回true
     * @throws PatternSyntaxException
     */
    public static boolean isEightDigitNumber (String str) throws PatternSyntaxException {
        // Exactly 8 digits whose first digit is 5, 6, 8 or 9. For example, 61234567 passes and
        // 71234567 fails.
        String regExp = "^(5|6|8|9)\\d{7}$";
        Pattern p = Pattern.compile(regExp);
        Matcher m = p.matcher(str);
        return m.matches ();
    }

    /**
     * 手机号或8位号码验证
     * @param phone
     */
    public static boolean isValidPhone (String phone) throws PatternSyntaxException{
        return isMobileNumber(phone) || isEightDigitNumber(phone);
    }

    /**
     * 邮箱验证
     * @param email
     */
    public static boolean isValidEmail (String email) {
        boolean flag = false;
        try{
            // The domain needs one or more labels, each ending in a dot, followed by a final part
            // of at least two letters. Any exception, such as from a null email, makes the result
            // false.
            String check = "^[a-z0-9A-Z]([-|_|\\.]?[a-z0-9A-Z])+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
            Pattern regex = Pattern.compile(check);
            Matcher matcher = regex.matcher(email);
            flag = matcher.matches();
        }catch(Exception e){
            flag = false;
        }
        return flag;
    }

    /**
     * 将输入流内容写入目标文件
     *
     * @param f        输入流
     * @param newPath  目标文件路径
     */
    private static void copyStream(InputStream f, String newPath) {
        // Both streams are closed here, so the caller hands over ownership of f. Errors are
        // printed and never reach the caller.
        try (InputStream in = f; FileOutputStream fs = new FileOutputStream(new File(newPath))) {
            int byteread = 0;
            byte[] buffer = new byte[1024];
            while ( (byteread = in.read(buffer)) != -1) {
                fs.write(buffer, 0, byteread);
            }
            fs.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void copyFileFromAssets (Context context, String appPath,  String filePath) {
        // Only parent folders are created. An existing target is overwritten, because the copy
        // always runs.
        if (!new File(filePath).exists()) {
            FileUtils.createParentDirs(new File(filePath));
        }
        try {
            InputStream f = context.getAssets().open(appPath);
            copyStream (f, filePath);
        } catch (IOException e) {
            Log.d("TextUtil", "copyFileFromAssets IOException-" + e.getMessage());
            e.printStackTrace();
        }
    }

    public static String replaceCdnUrl (String s) {
        // Null or empty input gives an empty string. Otherwise every ".bj." becomes ".cdn.", so
        // "x.bj.y" turns into "x.cdn.y".
        return s != null && !s.equals("") ? s.replace(".bj.", ".cdn.") : "";
    }

    public static String readAuthFile (Context context, String path) {
        // The file sits in an auth folder under the app's external files directory. Restoring
        // happens only when the file is missing, so an existing file is read as it is.
        String filePath = context.getExternalFilesDir("auth") + File.separator + path;
    	if (!new File(filePath).exists()) {
            FileUtils.createParentDirs(new File(filePath));
    		if (!copyFromCache(context, path, filePath)) {//如果当前目录中的文件已经被删除，需要在缓存目录中查找备份
    			copyFileFromAssets(context, path, filePath);
    		}
    	}

        // The buffer is sized by available() and filled by one read. The bytes are decoded as
        // UTF-8, and an IOException yields an empty string.
        try (FileInputStream inputStream = new FileInputStream(filePath)) {
            int length = inputStream.available();
            byte[] buffer = new byte[length];
            inputStream.read(buffer);
            return new String(buffer, StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }
    /**
     * Returns true once the cache copy exists and opens. Failures during the copy itself are only
     * printed by copyStream and still count as true.
     */
    public static boolean copyFromCache(Context context, String fileName, String newFilePath) {
    	String cachePath = context.getExternalCacheDir().getAbsolutePath() + File.separator + fileName;
    	if(new File(cachePath).exists()) {
    		InputStream f;
			try {
				f = new FileInputStream(new File(cachePath));
				copyStream (f, newFilePath);
				return true;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
    	}
    	return false;
    }

    /**
     * Creates parent folders when needed and overwrites the target with strJson encoded in the
     * default charset. Errors are only logged.
     */
    public static void writeJsonFile(String strJson, String filePath) {
        if (!new File(filePath).exists()) {
            FileUtils.createParentDirs(new File(filePath));
        }
        try{
            File DirPath = new File(filePath);
            try (FileOutputStream fos = new FileOutputStream(DirPath)) {
                byte[] bytes = strJson.getBytes();
                fos.write(bytes);
            }
        }catch(Exception e){
            LogUtils.error("TestFile", "Error on write File:" + e.toString());
        }
    }
}
