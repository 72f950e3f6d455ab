/*
 * Holds the settings of one particle effect, read from a JSON config file in the app's assets or
 * on the file system, and moves them between components as a Parcelable. loadAssetsConfig and
 * loadSDConfig first read the whole file into a string through getStringFromAsset or
 * getStringFromSD. They then parse it, create the requested subclass by reflection and fill it
 * through the setters, so a subclass can change how values are read back by overriding getters.
 * The Parcel constructor and writeToParcel share one fixed field order that must stay in step.
 */
package com.live.screen.locker.wallpaper.applock.wall.filter.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.live.screen.locker.wallpaper.applock.util.ScreenUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 粒子特效的配置Bean
 */

public class MagicBean implements Parcelable, Cloneable {

    private static final String TAG = "MagicBean";
    /**
     * 粒子特效的名字
     */
    protected String magicName;

    /**
     * 粒子特效的图标路径
     */
    protected String iconPath;
    /**
     * 粒子特效的资源路径
     */
    protected String imageName;
    /**
     * 粒子特效图片的宽度
     */
    protected int width;
    /**
     * 粒子特效图片的高度
     */
    protected int height;
    /**
     * sprites边的个数（粒子spriteSheets横向）
     */
    protected int row;
    /**
     * sprites边的个数（粒子spriteSheets纵向）
     */
    protected int column;
    /**
     * 粒子存在的时间
     */
    protected long duration;
    /**
     * 粒子的起始X坐标
     */
    protected float x;
    /**
     * 粒子的起始Y坐标
     */
    protected float y;

    /**
     * 粒子X轴速度
     */
    protected float speedX;

    /**
     * 粒子Y轴速度
     */
    protected float speedY;

    /**
     * 粒子X轴加速度
     */
    protected float accSpeedX;
    /**
     * 粒子Y轴加速度
     */
    protected float accSpeedY;

    /**
     * 粒子旋转的角度
     */
    protected float rotation;
    /**
     * 粒子旋转的速度
     */
    protected float rotationSpeed;
    /**
     * 粒子的颜色
     */
    protected int color;

    /**
     * 粒子的个数
     */
    private int particleCount = 1;


    /**
     * 是否随机模拟数值
     */
    protected boolean auto = false;


    /**
     * 粒子大小
     */
    protected float pointSize = 40;


    /**
     * Records which loader built the bean: loadAssetsConfig sets it true and loadSDConfig sets it
     * false. It is also carried through the parcel.
     */
    protected boolean assets = false;


    /**
     * Public and argument-free because both loaders create instances through Class.newInstance;
     * any subclass passed as cls needs an accessible no-argument constructor as well.
     */
    public MagicBean() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, so adding, removing or
     * reordering a field on one side only shifts every later value. Booleans travel as ints, with
     * 1 meaning true.
     */
    protected MagicBean(Parcel in) {
        iconPath = in.readString();
        imageName = in.readString();
        magicName = in.readString();
        width = in.readInt();
        height = in.readInt();
        row = in.readInt();
        column = in.readInt();
        duration = in.readLong();
        x = in.readFloat();
        y = in.readFloat();
        speedX = in.readFloat();
        speedY = in.readFloat();
        accSpeedX = in.readFloat();
        accSpeedY = in.readFloat();
        rotation = in.readFloat();
        rotationSpeed = in.readFloat();
        color = in.readInt();
        particleCount = in.readInt();
        auto = in.readInt() == 1;
        pointSize = in.readFloat();
        assets = in.readInt() == 1;
    }

    public String getIconPath() {
        return iconPath;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public String getMagicName() {
        return magicName;
    }

    public void setMagicName(String magicName) {
        this.magicName = magicName;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getRow() {
        return row;
    }

    public void setRow(int row) {
        this.row = row;
    }

    public int getColumn() {
        return column;
    }

    public void setColumn(int column) {
        this.column = column;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public float getSpeedX() {
        return speedX;
    }

    public void setSpeedX(float speedX) {
        this.speedX = speedX;
    }

    public float getSpeedY() {
        return speedY;
    }

    public void setSpeedY(float speedY) {
        this.speedY = speedY;
    }

    public float getAccSpeedX() {
        return accSpeedX;
    }

    public void setAccSpeedX(float accSpeedX) {
        this.accSpeedX = accSpeedX;
    }

    public float getAccSpeedY() {
        return accSpeedY;
    }

    public void setAccSpeedY(float accSpeedY) {
        this.accSpeedY = accSpeedY;
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public float getRotationSpeed() {
        return rotationSpeed;
    }

    public void setRotationSpeed(float rotationSpeed) {
        this.rotationSpeed = rotationSpeed;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setParticleCount(int particleCount) {
        this.particleCount = particleCount;
    }

    public int getParticleCount() {
        return particleCount;
    }

    public boolean isAuto() {
        return auto;
    }

    public void setAuto(boolean auto) {
        this.auto = auto;
    }

    public float getPointSize() {
        return pointSize;
    }

    public void setPointSize(float pointSize) {
        this.pointSize = pointSize;
    }

    public boolean isAssets() {
        return assets;
    }

    public void setAssets(boolean assets) {
        this.assets = assets;
    }

    public static <T extends MagicBean> T loadAssetsConfig(Context context, String filesDir,
                                                           String magicAbsPath, String jsonName, Class cls) {
        if (TextUtils.isEmpty(magicAbsPath) || TextUtils.isEmpty(jsonName)) {
            return null;
        }
        // The icon path gets the asset URI prefix, whereas imageName below keeps the plain
        // asset-relative path.
        String iconDir = "file:///android_asset/" + magicAbsPath;
        String magicPath = magicAbsPath + jsonName;
        JSONObject jsonObject;
        String json = getStringFromAsset(context, magicPath);
        try {
            jsonObject = new JSONObject(json);
            // After erasure the cast checks only against MagicBean, so a cls outside MagicBean
            // throws an uncaught ClassCastException here. A cls that differs from the caller's T
            // fails later, at the caller's assignment.
            T target = (T) cls.newInstance();
            target.setMagicName(jsonObject.getString(MagicConfig.MAGIC_NAME));
            target.setIconPath(iconDir + jsonObject.getString(MagicConfig.ICON_NAME));
            target.setImageName(magicAbsPath + jsonObject.getString(MagicConfig.IMAGE_NAME));
            // Numeric values are fetched with getString and parsed, so the JSON may hold them as
            // numbers or as quoted text. A value that does not parse throws NumberFormatException,
            // which none of the catch blocks handle, so it reaches the caller.
            target.setWidth(Integer.parseInt(jsonObject.getString(MagicConfig.WIDTH)));
            target.setHeight(Integer.parseInt(jsonObject.getString(MagicConfig.HEIGHT)));
            // The JSON key for row is spelled "raw" (MagicConfig.RAW), so config files must use
            // that spelling.
            target.setRow(Integer.parseInt(jsonObject.getString(MagicConfig.RAW)));
            target.setColumn(Integer.parseInt(jsonObject.getString(MagicConfig.COLUMN)));
            target.setDuration(Long.parseLong(jsonObject.getString(MagicConfig.DURATION)));
            target.setSpeedX(Float.parseFloat(jsonObject.getString(MagicConfig.SPEED_X)));
            target.setSpeedY(Float.parseFloat(jsonObject.getString(MagicConfig.SPEED_Y)));
            target.setAccSpeedX(Float.parseFloat(jsonObject.getString(MagicConfig.ACC_SPEED_X)));
            target.setAccSpeedY(Float.parseFloat(jsonObject.getString(MagicConfig.ACC_SPEED_Y)));
            target.setRotation(Float.parseFloat(jsonObject.getString(MagicConfig.ROTATION)));
            target.setRotationSpeed(Float.parseFloat(jsonObject.getString(MagicConfig.ROTATION_SPEED)));
            target.setParticleCount(Integer.parseInt(jsonObject.getString(MagicConfig.PARTICLE_COUNT)));
            // auto is read as a JSON boolean rather than parsed from a string; when it is true,
            // subclasses such as SnowBean randomise their getters.
            target.setAuto(jsonObject.getBoolean(MagicConfig.AUTO));
            // The config gives pointSize in dp, and it is stored already converted to pixels by
            // ScreenUtils.dpToPx, so the stored value depends on the density of the given Context.
            target.setPointSize(ScreenUtils.dpToPx(context, Float.parseFloat(jsonObject.getString(MagicConfig.POINT_SIZE))));
            target.setAssets(true);
            return target;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Parses the same way as loadAssetsConfig, but reads the JSON from a file path. The JSON is
     * opened at magicAbsPath + jsonName directly, while the icon path is filesDir + magicAbsPath +
     * iconName with no URI prefix. imageName stays magicAbsPath + imageName, as in the asset
     * loader.
     */
    public static <T extends MagicBean> T loadSDConfig(Context context, String filesDir,
                                                       String magicAbsPath, String jsonName, Class cls) {
        if (TextUtils.isEmpty(magicAbsPath) || TextUtils.isEmpty(jsonName)) {
            return null;
        }
        String iconDir = filesDir + magicAbsPath;
        String magicPath = magicAbsPath + jsonName;
        JSONObject jsonObject;
        String json = getStringFromSD(context, magicPath);
        try {
            jsonObject = new JSONObject(json);
            T target = (T) cls.newInstance();
            target.setMagicName(jsonObject.getString(MagicConfig.MAGIC_NAME));
            target.setIconPath(iconDir + jsonObject.getString(MagicConfig.ICON_NAME));
            target.setImageName(magicAbsPath + jsonObject.getString(MagicConfig.IMAGE_NAME));
            target.setWidth(Integer.parseInt(jsonObject.getString(MagicConfig.WIDTH)));
            target.setHeight(Integer.parseInt(jsonObject.getString(MagicConfig.HEIGHT)));
            target.setRow(Integer.parseInt(jsonObject.getString(MagicConfig.RAW)));
            target.setColumn(Integer.parseInt(jsonObject.getString(MagicConfig.COLUMN)));
            target.setDuration(Long.parseLong(jsonObject.getString(MagicConfig.DURATION)));
            target.setSpeedX(Float.parseFloat(jsonObject.getString(MagicConfig.SPEED_X)));
            target.setSpeedY(Float.parseFloat(jsonObject.getString(MagicConfig.SPEED_Y)));
            target.setAccSpeedX(Float.parseFloat(jsonObject.getString(MagicConfig.ACC_SPEED_X)));
            target.setAccSpeedY(Float.parseFloat(jsonObject.getString(MagicConfig.ACC_SPEED_Y)));
            target.setRotation(Float.parseFloat(jsonObject.getString(MagicConfig.ROTATION)));
            target.setRotationSpeed(Float.parseFloat(jsonObject.getString(MagicConfig.ROTATION_SPEED)));
            target.setParticleCount(Integer.parseInt(jsonObject.getString(MagicConfig.PARTICLE_COUNT)));
            target.setAuto(jsonObject.getBoolean(MagicConfig.AUTO));
            target.setPointSize(ScreenUtils.dpToPx(context, Float.parseFloat(jsonObject.getString(MagicConfig.POINT_SIZE))));
            target.setAssets(false);
            return target;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Field-by-field copy from Object.clone; every field is a primitive or an immutable String, so
     * the copy shares no mutable state with the original. Narrowing the return type lets
     * ParticleTrack.clone use it without a cast.
     */
    @Override
    protected MagicBean clone() throws CloneNotSupportedException {
        return (MagicBean) super.clone();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Must mirror the Parcel constructor's order exactly. Fields are written directly, so getters
     * overridden in a subclass do not change what is written.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(iconPath);
        dest.writeString(imageName);
        dest.writeString(magicName);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeInt(row);
        dest.writeInt(column);
        dest.writeLong(duration);
        dest.writeFloat(x);
        dest.writeFloat(y);
        dest.writeFloat(speedX);
        dest.writeFloat(speedY);
        dest.writeFloat(accSpeedX);
        dest.writeFloat(accSpeedY);
        dest.writeFloat(rotation);
        dest.writeFloat(rotationSpeed);
        dest.writeInt(color);
        dest.writeInt(particleCount);
        dest.writeInt(auto ? 1 : 0);
        dest.writeFloat(pointSize);
        dest.writeInt(assets ? 1 : 0);
    }

    /**
     * createFromParcel always constructs a plain MagicBean, so an instance unparceled through this
     * creator loses its subclass and its overridden getters.
     */
    public static final Creator<MagicBean> CREATOR = new Creator<MagicBean>() {
        @Override
        public MagicBean createFromParcel(Parcel in) {
            return new MagicBean(in);
        }

        @Override
        public MagicBean[] newArray(int size) {
            return new MagicBean[size];
        }
    };

    /**
     * JSON key names shared by both loaders. Changing a value here changes the keys every config
     * file must contain, since getString and getBoolean throw JSONException for a missing key.
     */
    static class MagicConfig {
        static final String MAGIC_NAME = "magicName";
        static final String ICON_NAME = "iconName";
        static final String IMAGE_NAME = "imageName";
        static final String WIDTH = "width";
        static final String HEIGHT = "height";
        static final String RAW = "raw";
        static final String COLUMN = "column";
        static final String DURATION = "duration";
        static final String SPEED_X = "speedX";
        static final String SPEED_Y = "speedY";
        static final String ACC_SPEED_X = "accSpeedX";
        static final String ACC_SPEED_Y = "accSpeedY";
        static final String ROTATION = "rotation";
        static final String ROTATION_SPEED = "rotationSpeed";
        static final String AUTO = "auto";
        static final String PARTICLE_COUNT = "particleCount";
        static final String POINT_SIZE = "pointSize";
    }

    /**
     * Reads an asset fully as UTF-8 text in 1024-char chunks. It returns null only for an empty
     * name or a null context. If opening or reading fails, the error is printed and whatever was
     * read so far is returned, which is an empty string when the asset could not be opened.
     */
    public static String getStringFromAsset(Context context, String fileName) {
        if (TextUtils.isEmpty(fileName) || context == null) {
            return null;
        }
        InputStream in = null;
        final StringBuilder stringBuilder = new StringBuilder();
        try {
            in = context.getResources().getAssets().open(fileName);
            char[] buffer = new char[1024];
            int len;
            Reader reader = new InputStreamReader(in, "UTF-8");
            // read returns -1 at end of stream and otherwise at least one char for a non-empty
            // buffer, so the >= 0 test cannot spin on zero-length reads.
            while ((len = reader.read(buffer, 0, buffer.length)) >= 0) {
                stringBuilder.append(buffer, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        String result = stringBuilder.toString();
        return result;
    }

    /**
     * Uses the same chunked UTF-8 read as getStringFromAsset, but opens fileName as a file path. A
     * missing file raises FileNotFoundException, an IOException, so the result is an empty string
     * rather than null.
     */
    public static String getStringFromSD(Context context, String fileName) {
        if (TextUtils.isEmpty(fileName) || context == null) {
            return null;
        }
        InputStream in = null;
        final StringBuilder stringBuilder = new StringBuilder();
        try {
            in = new FileInputStream(fileName);
            char[] buffer = new char[1024];
            int len;
            Reader reader = new InputStreamReader(in, "UTF-8");
            while ((len = reader.read(buffer, 0, buffer.length)) >= 0) {
                stringBuilder.append(buffer, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        String result = stringBuilder.toString();
        return result;
    }

    /**
     * Writes the configuration to logcat at info level, one line per field. It reads fields
     * directly, so subclass getter overrides do not show. The row value is labelled "raw" to match
     * the JSON key.
     */
    public void log() {
        Log.i(TAG, "magicName : " + magicName);
        Log.i(TAG, "iconName : " + iconPath);
        Log.i(TAG, "imageName : " + imageName);
        Log.i(TAG, "width : " + width);
        Log.i(TAG, "height : " + height);
        Log.i(TAG, "raw : " + row);
        Log.i(TAG, "column : " + column);
        Log.i(TAG, "duration : " + duration);
        Log.i(TAG, "speedX : " + speedX);
        Log.i(TAG, "speedY : " + speedY);
        Log.i(TAG, "accSpeedX : " + accSpeedX);
        Log.i(TAG, "accSpeedY : " + accSpeedY);
        Log.i(TAG, "rotation : " + rotation);
        Log.i(TAG, "rotationSpeed : " + rotationSpeed);
        Log.i(TAG, "particleCount : " + particleCount);
        Log.i(TAG, "auto : " + auto);
        Log.i(TAG, "pointSize : " + pointSize);
    }

}
