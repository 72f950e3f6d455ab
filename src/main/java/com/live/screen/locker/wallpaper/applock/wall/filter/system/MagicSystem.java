/*
 * Runs a GPU point-sprite particle effect in which each particle is one point whose 16 floats are
 * written once into a ring buffer. Those floats hold start position, velocity, acceleration, spawn
 * time, lifetime, atlas layout, rotation and point size. The vertex shader works out the current
 * position from a time uniform, so particles are never touched on the CPU after spawning. The
 * constructor sizes the buffer, compiles the shaders, looks up handles and loads the texture and
 * MagicBean settings. The GL state needs this order each frame: useProgram, setUniform, bindData,
 * draw, unBindData; addParticles can run between frames, and onDestroy frees the program and
 * texture.
 */
package com.live.screen.locker.wallpaper.applock.wall.filter.system;

import android.content.Context;
import android.opengl.GLES20;
import android.util.Log;

import com.live.screen.locker.wallpaper.applock.wall.filter.model.MagicBean;
import com.live.screen.locker.wallpaper.applock.wall.filter.model.VertexArray;
import jp.co.cyberagent.android.gpuimage.util.OpenGlUtils;
import com.live.screen.locker.wallpaper.applock.wall.filter.util.TextureHelper;

import java.util.Random;

public class MagicSystem implements ParticleSystem {
    private static final String TAG = "MagicSystem";
    private static final boolean isDebug = true;
    /**
     * Byte size of one particle record: 16 floats of 4 bytes each, matching
     * LOCATION_COMPONENT_COUNT.
     */
    private static final int STRIDE = 64;
    /**
     * Floats per particle; addParticle writes exactly this many and the offsets 0 to 15 in
     * bindData cover them.
     */
    private static final int LOCATION_COMPONENT_COUNT = 16;
    /**
     * Vertex stage: position is start + velocity*t + acceleration*t*t/2, where t is u_curTime
     * minus the spawn time, so only the time uniform changes per frame. Example: x 0, speed 0.5,
     * acceleration 0.2 and t 2 give 0 + 1.0 + 0.4 = 1.4. t is not clamped here.
     */
    protected static String VERTEX_SHADER =
            "uniform float u_curTime;\n" +
                    "attribute vec2 position;\n" + // 2 分别是 x y 坐标值
                    "attribute vec4 speed;\n" + // 起始时刻 x/y方向速度及 加速度ax/ay
                    "attribute vec2 a_time;\n"+ // 当前 run time 和 particle duration
                    "attribute vec4 a_ranks;\n" + // 图案行数, 列数, margin_top, margin_right
                    "attribute vec3 a_rotation;\n"+ // 角度, 角速度, randow
                    "attribute float point_s;\n"+   // point size
                    "varying vec2 time;\n" +
                    "varying vec4 ranks;\n"+
                    "varying vec3 rotation;\n"+
                    "void main() {\n "  +
                    "    float runTime=u_curTime-a_time[0];\n" +
                    "     time=vec2(runTime,a_time[1]);\n" +
                    "     ranks=a_ranks;\n" +
                    "     rotation=a_rotation;\n" +
                    "     vec2 curPosition;\n" +
                    "     curPosition.x=position.x+speed[0]*time[0]+speed[2]*pow(time[0],2.0)/2.0;\n" +
                    "     curPosition.y=position.y+speed[1]*time[0]+speed[3]*pow(time[0],2.0)/2.0;\n" +
                    "     gl_Position=vec4(curPosition.x,curPosition.y,0.0,1.0);\n" +
                    "     gl_PointSize = point_s;\n" +
                    "    }";

    /**
     * Fragment stage: pixels outside the circle inscribed in the point stay transparent black.
     * Inside it, the point coordinate is rotated about the centre by start angle + angular speed*t
     * and scaled into one cell of a rows x columns atlas, shifted by ranks[2] rows and ranks[3]
     * columns. Example: 2 rows, 4 columns and offsets 1 and 3 map x into [0.75,1] and y into
     * [0.5,1].
     */
    protected static String FRAGMENT_SHADER =
            "precision mediump float;\n" +
                    "uniform sampler2D texture;\n" +
                    "varying vec2 time;\n" +
                    "varying vec4 ranks;\n" +
                    "varying vec3 rotation;\n" +
                    "vec2 rotate(vec2 r, float angle) \n {\n" +//参数 1. 顶点 2.角度[0～2π]
                    "  vec2 vRot = vec2(cos(angle), sin(angle));\n" +
                    "  mat2 textureRot;\n" +
                    "  textureRot[0] = vec2(vRot.x, -vRot.y);\n" +
                    "  textureRot[1] = vec2(vRot.y, vRot.x);\n" +
                    "  return textureRot * r;\n" +
                    " }\n" +
                    "void main() {\n" +
                    "    vec2 coord= gl_PointCoord;\n" +
                    "    float r=rotation[0]+rotation[1]*time[0];\n" +
                    "    vec4 color=vec4(0.0);\n" +
                    "    if(length(gl_PointCoord-vec2(0.5))<0.5){\n" +
                    "       coord=rotate(coord-vec2(0.5),r)+vec2(0.5);\n" +
                    "       coord.x=coord.x/ranks[1]+ranks[3]/ranks[1];\n" +
                    "       coord.y=coord.y/ranks[0]+ranks[2]/ranks[0];\n" +
                    "       color=texture2D(texture,coord);\n" +
                    "    }\n" +
                    "    gl_FragColor =color;\n" +
                    "}";

    private static final String VERTEX_POINT_SIZE = "point_s";
    private static final String VERTEX_POSITION = "position";
    private static final String VERTEX_CURRENT_TIME = "u_curTime";
    private static final String VERTEX_SPEED = "speed";
    private static final String VERTEX_TIME = "a_time";
    private static final String VERTEX_RANKS = "a_ranks";
    private static final String VERTEX_ROTATION = "a_rotation";

    /**
     * Locations looked up once in initHandle; mCurTimeHandle is a uniform, the others are
     * per-vertex attributes.
     */
    private int mPositionHandle;
    private int mSpeedHandle;
    private int mCurTimeHandle;
    private int mTimeHandle;
    private int mRanksHandle;
    private int mRotationHandle;
    private int mPointSizeHandle;


    /**
     * Defaults copied from the MagicBean by readMagicProperty; they stay zero when no bean is
     * given.
     */
    private float mParticleDuration;
    private float mStartRotation;
    private float mStartRotationSpeed;
    private float mStartSpeedX;
    private float mStartSpeedY;
    private float mStartAccSpeedX;
    private float mStartAccSpeedY;
    private float mImageRow;
    private float mImageColumn;
    private float mPointSize;


    private  int maxParticles;
    private int program;
    /**
     * CPU copy of every particle record, LOCATION_COMPONENT_COUNT floats per slot. index is the
     * next slot to write and wraps to 0 at maxParticles, while current_particle_count grows to
     * maxParticles and then stays there.
     */
    private float[] data;
    private int index = 0;
    /**
     * Zero means no texture is loaded; onDestroy checks this before deleting.
     */
    private int mTextureId = 0;
    private VertexArray mVertexArray;
    private Random mRandom = new Random();
    private MagicBean mMagicBean;
    private Context mContext;
    private int current_particle_count = 0;

    public MagicSystem(Context context, int maxParticles, MagicBean magicBean) {
        this.mContext = context;
        this.mMagicBean = magicBean;
        initData(maxParticles);
        initProgram();
    }

    /**
     * Example: 200 particles give a 3200-float array, handed to VertexArray before any particle
     * exists.
     */
    private void initData(int maxParticles) {
        this.maxParticles = maxParticles;
        data = new float[LOCATION_COMPONENT_COUNT * maxParticles];
        mVertexArray = new VertexArray(data);
    }

    /**
     * initHandle queries the program that createProgram just built, so it must run after it.
     */
    protected void initProgram(){
        program = createProgram();
        initHandle();
        initDefaultParameter();
    }
    /**
     * Subclasses override this to compile their own shader pair. It runs inside the MagicSystem
     * constructor, before any subclass field initializers.
     */
    protected int createProgram() {
        return OpenGlUtils.loadProgram(VERTEX_SHADER,FRAGMENT_SHADER);
    }

    public int getProgram(){
        return program;
    }

    private void initHandle(){
        mPositionHandle = GLES20.glGetAttribLocation(program, VERTEX_POSITION);
        mSpeedHandle = GLES20.glGetAttribLocation(program, VERTEX_SPEED);
        mTimeHandle = GLES20.glGetAttribLocation(program, VERTEX_TIME);
        mRanksHandle = GLES20.glGetAttribLocation(program, VERTEX_RANKS);
        mRotationHandle = GLES20.glGetAttribLocation(program, VERTEX_ROTATION);
        mCurTimeHandle = GLES20.glGetUniformLocation(program, VERTEX_CURRENT_TIME);
        mPointSizeHandle = GLES20.glGetAttribLocation(program,VERTEX_POINT_SIZE);

    }

    /**
     * Without a bean no texture is loaded and every particle parameter keeps its zero default.
     */
    private void initDefaultParameter() {
        if (mMagicBean!=null) {
            mTextureId= TextureHelper.loadTexture(mContext, mMagicBean.getImageName(),mMagicBean.isAssets());
            readMagicProperty();
        }
    }

    /**
     * Called again before each spawn when the bean is in auto mode, so each new particle takes the
     * bean's current values.
     */
    private void readMagicProperty(){
        mParticleDuration = mMagicBean.getDuration();
        mStartRotation = mMagicBean.getRotation();
        mStartRotationSpeed = mMagicBean.getRotationSpeed();
        mStartSpeedX = mMagicBean.getSpeedX();
        mStartSpeedY = mMagicBean.getSpeedY();
        mStartAccSpeedX = mMagicBean.getAccSpeedX();
        mStartAccSpeedY = mMagicBean.getAccSpeedY();
        mImageRow = mMagicBean.getRow();
        mImageColumn = mMagicBean.getColumn();
        mPointSize = mMagicBean.getPointSize();
    }

    public MagicBean getMagicBean(){
        return mMagicBean;
    }

    @Override
    public boolean useProgram() {
        // onDestroy sets program to -1, so a destroyed system returns false here and the caller
        // should skip drawing.
        if (program == -1) {
            Log.i(TAG, "initProgram: create program failure");
            return false;
        }
        GLES20.glUseProgram(program);
        return true;
    }
    @Override
    public void addParticles(float startX, float startY, float endX, float endY, float currentTime) {
        // Spawns the bean's particle count per call, or one particle when that count is zero or
        // there is no bean. Particle i is placed at start + (start / currentTime) * i. Example:
        // startX 0.5, currentTime 10 and count 3 give x = 0.5, 0.55 and 0.6. With currentTime 0
        // the division is skipped and every particle shares the start point.
        int count = 0;
        if (mMagicBean!=null) {
            count=mMagicBean.getParticleCount();
        }
        if (count == 0) {
            count = 1;
        }
        float seperateX = 0;
        float seperateY = 0;
        if(currentTime!=0) {
            seperateX = (startX) / currentTime;
            seperateY = (startY) / currentTime;
        }
        for (int i = 0; i < count; i++) {
            addParticle(startX + seperateX*i, startY + seperateY*i, currentTime);
        }
    }

    /**
     * Spawns at a point with the stored defaults, zero atlas offsets and a zero third rotation
     * component.
     */
    protected void addParticle(float startX, float startY, float currentTime){
        if (mMagicBean!=null){
            if (mMagicBean.isAuto()) {
                readMagicProperty();
            }
        }
        addParticle(startX,startY,mStartSpeedX,mStartSpeedY,mStartAccSpeedX,mStartAccSpeedY,currentTime,
                mParticleDuration,mImageRow,mImageColumn,0,0,mStartRotation ,mStartRotationSpeed,0,mPointSize);
    }

    /**
     * Same as the overload above, but sets the third rotation component, which subclass shaders
     * feed into their position hash.
     */
    protected void addParticle(float startX, float startY ,float currentTime, float random_rotation){
        if (mMagicBean!=null){
            if (mMagicBean.isAuto()) {
                readMagicProperty();
            }
        }
        addParticle(startX, startY, mStartSpeedX, mStartSpeedY, mStartAccSpeedX, mStartAccSpeedY, currentTime, mParticleDuration,
                mImageRow, mImageColumn, 0, 0, mStartRotation, mStartRotationSpeed, random_rotation,mPointSize);

    }

    /**
     * This and the next overloads read mMagicBean directly, so they need a non-null bean; each
     * takes any parameter it is not given from the bean's getters.
     */
    protected void addParticle(float startX, float startY, float currentTime, float imageMarginTop, float imageMarginRight, float random_rotation, float pointSize){
        addParticle(startX, startY, mMagicBean.getSpeedX(), mMagicBean.getSpeedY(), currentTime, imageMarginTop, imageMarginRight, random_rotation, pointSize);
    }

    protected void addParticle(float startX, float startY, float startSpeedX, float startSpeedY, float currentTime,float imageMarginTop,float imageMarginRight,float random_rotation,float pointSize){
        addParticle(startX, startY, startSpeedX, startSpeedY, mMagicBean.getAccSpeedX(), mMagicBean.getAccSpeedY(), currentTime, mMagicBean.getDuration(),mMagicBean.getRow(),
                mMagicBean.getColumn(), imageMarginTop, imageMarginRight,mMagicBean.getRotation(),mMagicBean.getRotationSpeed() ,random_rotation,pointSize);
    }

    protected void addParticle(float startX, float startY, float startSpeedX, float startSpeedY, float accSpeedX, float accSpeedY, float currentTime, float imageMarginTop, float imageMarginRight, float random_rotation,float pointSize) {
        addParticle(startX, startY, startSpeedX, startSpeedY, accSpeedX,accSpeedY, currentTime, mMagicBean.getDuration(),mMagicBean.getRow(),
                mMagicBean.getColumn(), imageMarginTop, imageMarginRight,mMagicBean.getRotation(),mMagicBean.getRotationSpeed() ,random_rotation,pointSize);
    }

    protected void addParticle(float startX, float startY, float startSpeedX, float startSpeedY, float accSpeedX, float accSpeedY, float currentTime, float imageMarginTop, float imageMarginRight, float rotation, float random_rotation,float pointSize) {
        addParticle(startX, startY, startSpeedX, startSpeedY, accSpeedX,accSpeedY, currentTime, mMagicBean.getDuration(),mMagicBean.getRow(),
                mMagicBean.getColumn(), imageMarginTop, imageMarginRight,rotation,mMagicBean.getRotationSpeed() ,random_rotation,pointSize);
    }

    /**
     * Ring-buffer write; parameters named like fields shadow them, so the arguments are what gets
     * stored. Example with maxParticles 3: the fourth spawn finds index 3, wraps to 0 and
     * overwrites the oldest record while the count stays 3. The order of the writes must match the
     * offsets in bindData.
     */
    protected void addParticle(float startX, float startY, float startSpeedX, float startSpeedY, float accSpeedX, float accSpeedY, float currentTime, float mParticleDuration, float mImageRow, float mImageColumn, float imageMarginTop, float imageMarginRight,float rotation,float rotationSpeed,float random_rotation,float mPointSize) {
        if (current_particle_count < maxParticles) {
            current_particle_count++;
        }
        if (index == maxParticles) {
            index = 0;
        }
        int offset = index * LOCATION_COMPONENT_COUNT;
        data[offset++] = startX;
        data[offset++] = startY;
        data[offset++] = startSpeedX;
        data[offset++] = startSpeedY;
        data[offset++] = accSpeedX;
        data[offset++] = accSpeedY;
        data[offset++] = currentTime;
        data[offset++] = mParticleDuration;
        data[offset++] = mImageRow;
        data[offset++] = mImageColumn;
        data[offset++] = imageMarginTop;
        data[offset++] = imageMarginRight;
        data[offset++] = rotation;
        data[offset++] = rotationSpeed;
        data[offset++] = random_rotation;
        data[offset++]=mPointSize;
        index++;
        // After the 16 writes, offset points just past the record, so offset - 16 is its start;
        // slot 2 writes 32 to 47 and uploads from 32. Only this record is pushed to VertexArray.
        mVertexArray.updateBuffer(data, offset - LOCATION_COMPONENT_COUNT,
                LOCATION_COMPONENT_COUNT);


    }

    @Override
    public void draw() {
        // Slots fill from 0 upward before any wrap, so the first current_particle_count vertices
        // are all written records.
        GLES20.glDrawArrays(GLES20.GL_POINTS, 0,
                current_particle_count);
    }

    @Override
    public void onDestroy() {
        // Resetting the ids stops a second call from deleting again. data is dropped, so
        // addParticle must not be called afterwards.
        if (program != -1) {
            GLES20.glDeleteProgram(program);
            program = -1;
        }
        if (mTextureId != 0) {
            GLES20.glDeleteTextures(1, new int[]{mTextureId}, 0);
            mTextureId = 0;
        }
        data = null;
    }

    @Override
    public void setUniform(float currentTime) {
        // glUniform1f writes to the program in use, so useProgram must run first. The sampler
        // uniform is never set and keeps its default of unit 0, which is why the texture is bound
        // to GL_TEXTURE0.
        GLES20.glUniform1f(mCurTimeHandle, currentTime);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureId);
    }

    /**
     * No automatic spawning at this level; SnowSystem overrides this.
     */
    @Override
    public void autoParticle(float currentTime) {

    }

    @Override
    public void bindData() {
        // Each offset is the float position of a field in an addParticle record, and each size
        // matches the shader type: vec2, vec4, vec2, vec4, vec3 and float.
        mVertexArray.setVertexAttribPointer(0, mPositionHandle,2, STRIDE);
        mVertexArray.setVertexAttribPointer(2, mSpeedHandle,4, STRIDE);
        mVertexArray.setVertexAttribPointer(6, mTimeHandle, 2,STRIDE);
        mVertexArray.setVertexAttribPointer(8, mRanksHandle,4, STRIDE);
        mVertexArray.setVertexAttribPointer(12, mRotationHandle,3, STRIDE);
        mVertexArray.setVertexAttribPointer(15,mPointSizeHandle,1,STRIDE);

    }

    @Override
    public void unBindData() {
        // Reverses bindData for the same six handles.
        if (mVertexArray != null) {
            mVertexArray.disableVertexAttribPointer(mPositionHandle);
            mVertexArray.disableVertexAttribPointer(mSpeedHandle);
            mVertexArray.disableVertexAttribPointer(mTimeHandle);
            mVertexArray.disableVertexAttribPointer(mRanksHandle);
            mVertexArray.disableVertexAttribPointer(mRotationHandle);
            mVertexArray.disableVertexAttribPointer(mPointSizeHandle);
        }
    }


}
