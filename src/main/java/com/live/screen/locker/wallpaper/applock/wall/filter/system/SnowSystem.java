/*
 * Snowfall particles that keep MagicSystem's buffer and spawning but compile shaders of their own.
 * These shaders move each flake with its velocity and acceleration, pick its atlas cell from a
 * hash of its spawn point, and shrink and fade it. autoParticle, given the frame time, drops a
 * batch from the top edge once more than 100 time units have passed since the last batch.
 */
package com.live.screen.locker.wallpaper.applock.wall.filter.system;

import android.content.Context;

import com.live.screen.locker.wallpaper.applock.wall.filter.model.MagicBean;
import jp.co.cyberagent.android.gpuimage.util.OpenGlUtils;

import java.util.Random;

public class SnowSystem extends MagicSystem {
    /**
     * Time of the last automatic batch; it starts at 0, so the first batch comes once currentTime
     * exceeds 100.
     */
    private float lastTime;

    public SnowSystem(Context context, int maxParticles, MagicBean magicBean) {
        super(context, maxParticles, magicBean);
    }

    @Override
    protected int createProgram(){
        // Writes the static shader fields shared across the hierarchy. The hash depends on
        // position alone, and floor(r*100) picks the cell. Example: r 0.37 gives 37, so with 2
        // rows and 3 columns the cell is row 1, column 1. The point size shrinks linearly from
        // point_s to half of it, so at t = duration/2 it is 0.75*point_s. The spin direction
        // follows the sign of sin(spawn time), with zero counted as positive.
        VERTEX_SHADER = "uniform float u_curTime;\n" +
                "attribute vec2 position;\n" + // 2 分别是 x y 坐标值
                "attribute vec4 speed;\n" + // 起始时刻 x/y方向速度及 加速度ax/ay
                "attribute vec2 a_time;\n"+ // 当前 run time 和 particle duration
                "attribute vec4 a_ranks;\n" + // 图案行数, 列数, margin_top, margin_right
                "attribute vec3 a_rotation;\n"+ // 角度, 角速度, randow
                "attribute float point_s;\n"+
                "varying vec2 time;\n" +
                "varying vec4 ranks;\n"+
                "varying vec3 rotation;\n"+
                "void main() {\n"  +
                "     float runTime=u_curTime-a_time[0];\n" +
                "     if(runTime<0.0){runTime=a_time[1];}" +
                "     ranks=a_ranks;\n" +
                "     rotation=a_rotation;\n" +
                "     vec2 curPosition=position;\n" +
                "     float random=fract(cos(curPosition.x*(12.9898)+curPosition.y*(4.1414))*43758.5453);" +
                "     time=vec2(runTime,a_time[1]);" +
                "     float radius=0.2*random;" +
                "     float theta=360.0*random;" +
                "     vec2 tempPosition=vec2(sin(theta)*radius,cos(theta)*radius);" +
                "     curPosition.x=position.x+speed[0]*time[0]+speed[2]*time[0]*time[0]/2.0;\n" +
                "     curPosition.y=position.y+speed[1]*time[0]+speed[3]*time[0]*time[0]/2.0;\n" +
                "     gl_Position=vec4(curPosition.x,curPosition.y,0.0,1.0);\n" +
                "     random=floor(random*100.0);" +
                "     ranks[2]=mod(random,ranks[0]);" +
                "     ranks[3]=mod(random,ranks[1]);" +
                "     float sign=sin(a_time[0]);" +
                "     if(sign==0.0){sign=1.0;}" +
                "     sign=sign/abs(sign);" +
                "     rotation[1]=a_rotation[1]*sign;"+
                "     gl_PointSize= point_s* (1.0-time[0]/time[1]*0.5);" +
                "     }\n";

        // Same circle mask, rotation and atlas lookup as MagicSystem. It then multiplies the
        // sampled colour by rgb scaled by 1 - t/duration, keeping the alpha.
        FRAGMENT_SHADER = "precision mediump float;\n" +
                "uniform sampler2D texture;\n" +
                "varying vec2 time;\n" +
                "varying vec4 ranks;\n" +
                "varying vec3 rotation;\n" +
                "vec2 rotate(vec2 r, float angle){\n" + //参数 1. 顶点 2.角度[0～2π]
                "    vec2 vRot = vec2(cos(angle), sin(angle));\n" +
                "    mat2 textureRot;\n" +
                "    textureRot[0] = vec2(vRot.x, -vRot.y);\n" +
                "    textureRot[1] = vec2(vRot.y, vRot.x);\n" +
                "    return textureRot * r;\n" +
                "    }\n" +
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
                "    gl_FragColor= color;" +
                "    vec3 blendColor = vec3(color.r,color.g,color.b) * (1.0-time[0]/time[1]);\n" +
                "    vec3 v_Color = clamp(blendColor,0.0,1.0);\n" +
                "    gl_FragColor =vec4(v_Color , 1.0) *color;\n" +
                "   }\n";
        return OpenGlUtils.loadProgram(VERTEX_SHADER,FRAGMENT_SHADER);
    }

    @Override
    public void addParticles(float startX, float startY, float endX, float endY, float currentTime) {
        // A tap adds one flake; a drag adds three at the start point with the same parameters.
        if(startX==endX&&startY==endY){
            addParticle(startX,startY,currentTime);
        }else{
            addParticle(startX, startY, currentTime);
            addParticle(startX, startY, currentTime);
            addParticle(startX, startY, currentTime);
        }
    }

    @Override
    public void autoParticle(float currentTime){
        super.autoParticle(currentTime);
        // The threshold is in the units of currentTime. nextFloat gives [0,1), and the random sign
        // puts x in (-1,1); y 1 is the top edge of clip space. Start and end are the same point,
        // so addParticles takes its single-particle branch and each batch adds getParticleCount
        // flakes. getMagicBean() must be non-null here.
        if (currentTime - lastTime > 100) {
            for (int i = 0; i < getMagicBean().getParticleCount(); i++) {
                float startX = new Random().nextFloat();
                if (new Random().nextBoolean()) {
                    startX = -startX;
                }
                float startY = 1;
                float nextY = 1;
                addParticles(startX, startY,startX,nextY, currentTime);
            }
            // Updated only when a batch fires, so the frames in between do not push the next batch
            // back.
            lastTime = currentTime;
        }
    }

}
