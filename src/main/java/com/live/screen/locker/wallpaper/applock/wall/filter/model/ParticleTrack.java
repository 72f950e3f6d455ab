/*
 * Groups one base particle configuration with an ordered list of recorded track samples, each
 * holding a current point, a previous point and a time; the whole set can be parcelled or
 * deep-copied. Callers add or remove tracks and validate the set with the static check before use.
 * check passes only when a base bean exists and at least one track is present. The Parcel
 * constructor and writeToParcel share one field order, and copy builds on clone, which relies on
 * MagicBean.clone and Track.copy.
 */
package com.live.screen.locker.wallpaper.applock.wall.filter.model;

import android.graphics.PointF;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class ParticleTrack implements Parcelable, Cloneable {

    private static final String TAG = "ParticleTrack";

    private boolean isDebug = false;

    private MagicBean mBaseMagicBean;
    private List<Track> mTracks = new ArrayList<Track>();

    /**
     * Scale value carried with the track set and through the parcel; it stays 0.5 until
     * setMagicResScale changes it.
     */
    private float MagicResScale = 0.5f;

    /**
     * endTime starts at -1 while startTime starts at 0; both are written to the parcel after the
     * scale.
     */
    public float endTime = -1;
    public float startTime;

    public ParticleTrack() {
    }

    public ParticleTrack(MagicBean baseBean) {
        mBaseMagicBean = baseBean;
    }

    /**
     * Reads in the order writeToParcel writes: debug flag as a byte, then the bean, the typed
     * track list, the scale, startTime and endTime. readParcelable restores the bean through the
     * CREATOR of the class that was written.
     */
    protected ParticleTrack(Parcel in) {
        isDebug = in.readByte() != 0;
        mBaseMagicBean = in.readParcelable(MagicBean.class.getClassLoader());
        mTracks = in.createTypedArrayList(Track.CREATOR);
        MagicResScale = in.readFloat();
        startTime = in.readFloat();
        endTime = in.readFloat();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (isDebug ? 1 : 0));
        dest.writeParcelable(mBaseMagicBean, flags);
        dest.writeTypedList(mTracks);
        dest.writeFloat(MagicResScale);
        dest.writeFloat(startTime);
        dest.writeFloat(endTime);
    }

    public static final Creator<ParticleTrack> CREATOR = new Creator<ParticleTrack>() {
        @Override
        public ParticleTrack createFromParcel(Parcel in) {
            return new ParticleTrack(in);
        }

        @Override
        public ParticleTrack[] newArray(int size) {
            return new ParticleTrack[size];
        }
    };

    public MagicBean getBaseMagicBean() {
        return mBaseMagicBean;
    }

    /**
     * Returns the live list rather than a copy, so changes made through it alter what check, clone
     * and writeToParcel see.
     */
    public List<Track> getTracks() {
        return mTracks;
    }

    public int getSize() {
        return mTracks.size();
    }

    public float getMagicResScale() {
        return MagicResScale;
    }

    public void setMagicResScale(float magicResScale) {
        MagicResScale = magicResScale;
    }

    /**
     * Null tracks are accepted here; check counts them toward the size, and clone later drops
     * them.
     */
    public void addTrack(Track track) {
        if (mTracks != null) {
            mTracks.add(track);
        }
    }

    public void removeTrack(Track track) {
        if (track != null && mTracks != null) {
            mTracks.remove(track);
        }
    }

    /**
     * Reasons are logged only when isDebug is set. isDebug starts false and has no setter here, so
     * it can only become true from a parcel.
     */
    private boolean check() {
        if (mBaseMagicBean == null) {
            if (isDebug) {
                Log.i(TAG, "check: mBaseMagicBean is null");
            }
            return false;
        }
        if (mTracks.size() < 1) {
            if (isDebug) {
                Log.i(TAG, "check: mTracks size < 1");
            }
            return false;
        }
        return true;
    }

    /**
     * Null-safe entry point: a null argument is logged unconditionally and yields false; otherwise
     * the instance check decides.
     */
    public static boolean check(ParticleTrack particleTrack) {
        if (particleTrack == null) {
            Log.i(TAG, "check: particleTrack is null");
            return false;
        }
        return particleTrack.check();
    }

    /**
     * Deep copy: the bean (null stays null) is cloned and each Track gets new PointF objects, so
     * editing the copy leaves the original intact. Null entries are dropped, so the copy may hold
     * fewer tracks.
     */
    @Override
    protected ParticleTrack clone() throws CloneNotSupportedException {
        ParticleTrack particleTrack = (ParticleTrack) super.clone();
        particleTrack.mBaseMagicBean = mBaseMagicBean != null ? mBaseMagicBean.clone() : null;
        particleTrack.mTracks = new ArrayList<>();
        for (Track track : mTracks) {
            if (track != null) {
                particleTrack.mTracks.add(track.copy());
            }
        }
        return particleTrack;
    }

    /**
     * Wraps clone so callers need no try block; it returns null if cloning fails, so the result
     * must be null-checked.
     */
    public ParticleTrack copy() {
        ParticleTrack particleTrack = null;
        try {
            particleTrack = clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            if (isDebug) {
                Log.i(TAG, "copy: ParticleTrack clone is null");
            }
        }
        return particleTrack;
    }

    public static class Track implements Parcelable {

        public PointF mPoint;
        public PointF lastPoint;
        public float time;

        public Track(PointF point, PointF lastPoint, float time) {
            this.mPoint = point;
            this.lastPoint = lastPoint;
            this.time = time;
        }

        protected Track(Parcel in) {
            mPoint = in.readParcelable(PointF.class.getClassLoader());
            lastPoint = in.readParcelable(PointF.class.getClassLoader());
            time = in.readFloat();
        }

        /**
         * Both mPoint and lastPoint must be non-null, or this throws NullPointerException. Fresh
         * PointF objects keep the copy independent of the original's points.
         */
        public Track copy() {
            return new Track(new PointF(mPoint.x, mPoint.y), new PointF(lastPoint.x, lastPoint.y), time);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(mPoint, flags);
            dest.writeParcelable(lastPoint, flags);
            dest.writeFloat(time);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<Track> CREATOR = new Creator<Track>() {
            @Override
            public Track createFromParcel(Parcel in) {
                return new Track(in);
            }

            @Override
            public Track[] newArray(int size) {
                return new Track[size];
            }
        };

        @Override
        public String toString() {
            return "Track{" +
                    "mPoint=" + mPoint +
                    ", lastPoint=" + lastPoint +
                    ", time=" + time +
                    '}';
        }
    }
}
