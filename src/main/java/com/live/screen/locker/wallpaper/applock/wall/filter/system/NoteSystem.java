/*
 * Note-style particles that keep MagicSystem's buffer and spawn path but use their own shaders.
 * These shaders scatter each particle around its spawn point, choose its atlas cell and spin
 * direction pseudo-randomly, and fade it over its lifetime. A drag adds two particles per call and
 * a tap adds one.
 */
package com.live.screen.locker.wallpaper.applock.wall.filter.system;

import android.content.Context;

import com.live.screen.locker.wallpaper.applock.wall.filter.model.MagicBean;
import jp.co.cyberagent.android.gpuimage.util.OpenGlUtils;

public class NoteSystem extends MagicSystem {
    // position,speed,time ,ranks,start_rotation,rotation_speed,random_rotation
    public NoteSystem(Context context, int maxParticles, MagicBean magicBean) {
        super(context, maxParticles, magicBean);
    }


    @Override
    protected int createProgram() {
        // The assignment writes the static shader fields shared with MagicSystem and its other
        // subclasses. A hash of position and rotation[2] gives r in [0,1), which offsets the point
        // by up to 0.15 and picks the cell. Example: r 0.25 gives 250, rand1 250 and rand2 0, so
        // with 3 rows and 4 columns the cell is row 1, column 0. Motion uses acceleration only.
        // The spin sign comes from sin(spawn time), with zero counted as positive. There is no
        // point_s attribute, so the size is 50, or 30 for atlas row 2.
        VERTEX_SHADER = "uniform float u_curTime;\n" +
                "attribute vec2 position;\n" + // 2 分别是 x y 坐标值
                "attribute vec4 speed;\n" + // 起始时刻 x/y方向速度及 加速度ax/ay
                "attribute vec2 a_time;\n"+ // 当前 run time 和 particle duration
                "attribute vec4 a_ranks;\n" + // 图案行数, 列数, margin_top, margin_right
                "attribute vec3 a_rotation;\n"+ // 角度, 角速度, randow
                "varying vec2 time;\n" +
                "varying vec4 ranks;\n"+
                "varying vec3 rotation;\n"+
                "void main() {\n"  +
                "     float runTime=u_curTime-a_time[0];\n" +
                "     if(runTime<0.0){runTime=a_time[1];}" +
                "     ranks=a_ranks;\n" +
                "     rotation=a_rotation;\n" +
                "     vec2 curPosition=position;\n" +
                "     float random=fract(cos(curPosition.x*(12.9898)+curPosition.y*(4.1414)+rotation[2])*43758.5453);" +
                "     time=vec2(runTime,a_time[1]);" +
                "     float radius=0.15*random;" +
                "     float theta=360.0*random;" +
                "     vec2 tempPosition=vec2(sin(theta)*radius,cos(theta)*radius);" +
                "     curPosition.x=position.x+tempPosition.x+speed[2]*time[0]*time[0]/2.0;\n" +
                "     curPosition.y=position.y+tempPosition.y+speed[3]*time[0]*time[0]/2.0;\n" +
                "     gl_Position=vec4(curPosition.x,curPosition.y,0.0,1.0);\n" +
                "     random=random*1000.0;" +
                "     float rand1=floor(random);" +
                "     float rand2=floor(fract(random)*1000.0);" +
                "     ranks[2]=mod(rand1,ranks[0]);" +
                "     ranks[3]=mod(rand2,ranks[1]);" +
                "     float sign=sin(a_time[0]);" +
                "     if(sign==0.0){sign=1.0;}" +
                "     sign=sign/abs(sign);" +
                "     rotation[1]=a_rotation[1]*sign;"+
                "     gl_PointSize=50.0;" +
                "     if(ranks[2]==2.0){gl_PointSize=30.0;}" +
                "     }\n";

        // The fade scales rgb by 1 - t/duration and then multiplies by the sampled colour again,
        // keeping its alpha. Halfway through, rgb is half of its square, and at the end it is
        // black. A negative run time was replaced by the duration, so such particles draw black.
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
    public void addParticles(float startX, float startY, float endX, float endY, float currentTime){
        // Tap: one particle with rotation[2] 0. Drag: two particles at the same point with
        // rotation[2] 0 and 1, which changes their hash so they get different offsets and cells.
        // endX and endY only choose the branch.
        if(startX==endX&&startY==endY){
            addParticle(startX,startY,currentTime);
        }else{
            addParticle(startX, startY, currentTime,0f);
            addParticle(startX, startY, currentTime,1f);
        }
    }

}
