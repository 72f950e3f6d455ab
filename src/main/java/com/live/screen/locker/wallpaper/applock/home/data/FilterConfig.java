/*
 * Reads a JSON text file from a filesystem path and turns it into a FilterConfig holding three
 * string settings: particle, click_effect and wall_drag_pic. getFilterConfig calls getStringFromSD
 * for the text and hands it to Gson, which fills each field from the JSON key of the same name.
 * getStringFromAsset reads text the same way from the app's assets but is not part of the
 * getFilterConfig path.
 */
package com.live.screen.locker.wallpaper.applock.home.data;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Serializable;

public class FilterConfig implements Serializable {

    /**
     * 粒子效果
     */
    private String particle;
    /**
     * 屏幕点击效果
     */
    private String click_effect;

    public String getParticle() {
        return particle;
    }

    public void setParticle(String particle) {
        this.particle = particle;
    }

    public String getClick_effect() {
        return click_effect;
    }

    public void setClick_effect(String click_effect) {
        this.click_effect = click_effect;
    }

    public String getWall_drag_pic() {
        return wall_drag_pic;
    }

    public void setWall_drag_pic(String wall_drag_pic) {
        this.wall_drag_pic = wall_drag_pic;
    }

    /**
     * 壁纸拖动提示图
     */
    private String wall_drag_pic;

    /**
     * Returns null in several cases: an empty path or null context makes the read return null, and
     * Gson returns null for null input. Any parse or other exception is caught and also returns
     * null. An unreadable file yields empty text, which Gson likewise turns into null.
     */
    public static FilterConfig getFilterConfig(Context cxt,String path) {
        try {
            String configStr = getStringFromSD(cxt, path);
            Gson gson = new Gson();
            return gson.fromJson(configStr, FilterConfig.class);
        } catch (Exception e) {
            return null;
        }
    }

    public static String getStringFromAsset(Context context, String filePath) {

        if (TextUtils.isEmpty(filePath) || context == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        InputStream strReader = null;
        try {
            strReader = context.getResources().getAssets().open(filePath);
            // Reads in 1024-char UTF-8 chunks; for a 2500-char file, read returns 1024, 1024 and
            // 452, then -1, which ends the loop.
            char[] array = new char[1024];
            Reader reader = new InputStreamReader(strReader, "UTF-8");
            while (true) {
                int readCount = reader.read(array, 0, array.length);
                if (readCount < 0) {
                    break;
                }
                builder.append(array, 0, readCount);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (strReader != null) {
                try {
                    strReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return builder.toString();
    }

    /**
     * Uses the same chunked UTF-8 read as getStringFromAsset but opens filePath as a plain file;
     * context is only null-checked and is not used to open it.
     */
    public static String getStringFromSD(Context context, String filePath) {

        if (TextUtils.isEmpty(filePath) || context == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        InputStream strReader = null;
        try {
            // A missing file throws FileNotFoundException, which is an IOException, so the catch
            // below turns it into an empty-string result.
            strReader = new FileInputStream(filePath);
            char[] array = new char[1024];
            Reader reader = new InputStreamReader(strReader, "UTF-8");
            while (true) {
                int readCount = reader.read(array, 0, array.length);
                if (readCount < 0) {
                    break;
                }
                builder.append(array, 0, readCount);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (strReader != null) {
                try {
                    strReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return builder.toString();
    }
}
