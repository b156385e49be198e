/*
 * Lets the user draw a left-to-right stroke over a background image, then replays it by moving a
 * second image along the recorded points. Move events append points to mMypointList, onDraw
 * renders them as a glowing smoothed line, and lifting the finger starts a timer that steps
 * flycout through the list, updating the fly's offset and heading and reporting them through
 * Listener. onMeasure has to run before drawing because it fills in the bounds both drawables are
 * drawn at. The timer posts each step through mHandler, so drawing and replay share the list and
 * counters on the same thread.
 */
package com.privavio.shift.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.privavio.shift.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class DarwView extends View {
    private Context mcontext;
    private Drawable mMyprobgDrawable;
    private Drawable mFlybg;
    /**
     * Position of the previous touch event, updated after every event; a move is kept only if its
     * x exceeds mstarx.
     */
    private int mstarx = 0;
    private int mstary = 0;
    /**
     * Position of the current move event, truncated to whole pixels.
     */
    private int mendx = 0;
    private int mendy = 0;


    Canvas mcavas;
    Bitmap bbgbmp;
    /**
     * The same curve is built twice and stroked with different paints: path for the blurred green
     * glow, path2 for the white line over it. Both persist between frames, so a frame's first
     * segment continues from whatever touch-down or the last frame left.
     */
    private Path path;
    private Path path2;

    /**
     * Stroke samples in touch order, read by both onDraw and the replay timer.
     */
    List<MyPoint> mMypointList;
    private ArrayList <MyPoint> msave=new ArrayList<MyPoint>();
    public Timer mSendTimer;
    Handler mHandler = new Handler();
    /**
     * Index of the point the fly sits at during replay; -1 means no replay and hides the fly.
     */
    int flycout = -1;
    /**
     * Coordinates of the point flycout indexes, added to the fly's centered bounds to place it
     * there.
     */
    int offsetx = 0;
    int  offsetf;
    /**
     * Heading in radians from atan2, 0 when idle.
     */
    double mFlyangle=0;
    private Listener mListener;
    /**
     * Background bounds, set by onMeasure to 0,0 and the drawable's intrinsic size.
     */
    private int mMyprobgLeft;
    private int mMyprobgTop;
    private int mMyprobgRight;
    private int mMyprobgBottom;
    private int mMyprobgHeigh;
    private int mMyprobgWidth;
    private Paint paintQ;
    /**
     * Fly bounds centered on the origin, set by onMeasure and shifted by offsetx and offsetf when
     * drawn.
     */
    private int mMyflyBottom;
    private int mMyflyTop;
    private int mMyflyRight;
    private int mMyflyLeft;
    private int mMyflyHeigh;
    private int mMyflyWidth;


    public double getmFlyangle() {
        return mFlyangle;
    }

    public void setmFlyangle(double mFlyangle) {
        this.mFlyangle = mFlyangle;
    }

    public DarwView(Context context) {
        this(context, null);
    }

    public DarwView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public  DarwView(Context context, AttributeSet attrs,
                               int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
        setSoundEffectsEnabled(true);
        mcontext = context;
        // Index 0 is the background drawable; its intrinsic size sizes bbgbmp here and the whole
        // view in onMeasure. Index 1 is the fly drawable, which onMeasure and onDraw use. A view
        // made in code with only a context has neither.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DarwView);
        mMyprobgDrawable = a.getDrawable(0);
        mFlybg = a.getDrawable(1);
        if (mMyprobgDrawable != null) {
            mMyprobgDrawable.setCallback(this);
        }
        if (mFlybg != null) {
            mFlybg.setCallback(this);
        }
        if(mMypointList==null){
            mMypointList = new ArrayList<MyPoint>();
        }
        if (mMyprobgDrawable != null) {
            bbgbmp = Bitmap.createBitmap(mMyprobgDrawable.getIntrinsicWidth(),
                    mMyprobgDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            mcavas = new Canvas(bbgbmp);
        }
        // BlurMaskFilter, used for the glow in onDraw, is not applied on hardware-accelerated
        // canvases, so the view draws in software.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        invalidate();
        a.recycle();
        path=new  Path();
        path2=new  Path();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The background and stroke need the background drawable; the fly is drawn independently
        // below.
        if(mMyprobgDrawable!=null) {
            // Both paints are rebuilt each frame: a 5px green stroke blurred with radius 10 for
            // the glow, then a sharp 7px white stroke drawn over it.
            Paint linePaint = new Paint();
            linePaint.setAntiAlias(true);
            linePaint.setColor(Color.GREEN);
            linePaint.setStyle(Paint.Style.STROKE);
            linePaint.setStrokeWidth(5);
            //设置paint画笔的笔触样式
            linePaint.setStrokeCap(Paint.Cap.ROUND);
            linePaint.setStrokeJoin(Paint.Join.ROUND);
            //设置画笔的样式
            linePaint.setStyle(Paint.Style.STROKE);
            BlurMaskFilter blurMaskFilter = new BlurMaskFilter(10,
                    BlurMaskFilter.Blur.NORMAL);
            linePaint.setMaskFilter(blurMaskFilter);


            Paint mLinePaint = new Paint();
            mLinePaint.setAntiAlias(true);
            mLinePaint.setColor(Color.WHITE);
            mLinePaint.setStyle(Paint.Style.STROKE);
            //设置paint画笔的笔触样式
            mLinePaint.setStrokeCap(Paint.Cap.ROUND);
            mLinePaint.setStrokeJoin(Paint.Join.ROUND);
            mLinePaint.setStrokeWidth(7);

            canvas.save();
            mMyprobgDrawable.setBounds(mMyprobgLeft, mMyprobgTop, mMyprobgRight, mMyprobgBottom);
            mMyprobgDrawable.draw(canvas);
            canvas.restore();

            // Each segment runs from the previous midpoint, with sample i as control point, to the
            // midpoint of samples i and i+1, giving a smooth line. Example: samples (10,10) and
            // (20,14) end the segment at (15,12).
            for (int i = 0; i < mMypointList.size()-1; i++) {
                final float x2 = mMypointList.get(i+1).m_x;
                final float y2 = mMypointList.get(i+1).m_y;
                final float x1 = mMypointList.get(i).m_x;
                final float y1 = mMypointList.get(i).m_y;
                final float dx = Math.abs(x2 - x1);
                final float dy = Math.abs(y2 - y1);
                final float cx = (x2 + x1) / 2;
                final float cy = (y2 + y1) / 2;
                // Pairs under 3px apart on both axes are skipped and leave the paths untouched, so
                // the next kept pair continues from the last drawn midpoint.
                if (dx >= 3 | dy >= 3) {
                    path.quadTo(x1, y1, cx, cy);
                    // At i == 0 the path still holds what touch-down or the previous frame left,
                    // so that stroke is built but not drawn.
                    if(i!=0) {
                        canvas.drawPath(path, linePaint);
                    }
                    path2.quadTo(x1, y1, cx, cy);
                    if(i!=0) {
                        canvas.drawPath(path2, mLinePaint);
                    }
                    // Restarting at the midpoint and curving out toward sample i+1 and back makes
                    // the line reach the newest sample; this tail is also where the next
                    // iteration's segment starts.
                    path.reset();
                    path.moveTo(cx,cy);
                    path.quadTo(x2,y2,cx,cy);
                    canvas.drawPath(path, linePaint);

                    path2.reset();
                    path2.moveTo(cx,cy);
                    path2.quadTo(x2,y2,cx,cy);
                    canvas.drawPath(path2, mLinePaint);
                }
            }
        }
        canvas.save();
        if(flycout>=0&&mFlybg!=null){
            mFlybg.setBounds(mMyflyLeft+offsetx, mMyflyTop+offsetf, mMyflyRight+offsetx, mMyflyBottom+offsetf);
            mFlybg.draw(canvas);
        }
        canvas.restore();
        // Requesting a frame on every draw keeps the view redrawing continuously, which is how the
        // timer's changes to flycout and the offsets reach the screen.
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With both drawables, measure specs are ignored and the view takes the background's
        // intrinsic size; without them (made in code with only a context) it measures as a View.
        if (mMyprobgDrawable == null || mFlybg == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int mprobgHeigh = mMyprobgDrawable.getIntrinsicHeight();
        int mprobgWidth = mMyprobgDrawable.getIntrinsicWidth();
        mMyprobgWidth = mprobgWidth;
        mMyprobgHeigh = mprobgHeigh;
        mMyprobgLeft = 0;
        mMyprobgRight=mMyprobgLeft+mprobgWidth;
        mMyprobgTop=0;
        mMyprobgBottom=mMyprobgTop+mprobgHeigh;
        int myflyHeigh = mFlybg.getIntrinsicHeight();
        int myflyWidth = mFlybg.getIntrinsicWidth();
        mMyflyWidth = myflyWidth;
        mMyflyHeigh = myflyHeigh;
        // Example: a 41x31 fly gives left -20, right 21, top -15, bottom 16, roughly centered on
        // the point it is drawn at.
        mMyflyLeft = -myflyWidth/2;
        mMyflyRight=mMyflyLeft+mMyflyWidth;
        mMyflyTop = -myflyHeigh/2;
        mMyflyBottom=mMyflyTop+mMyflyHeigh;
        setMeasuredDimension(mprobgWidth,mprobgHeigh);
    }
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }

        switch (event.getAction()) {
            // A new touch starts a new stroke: points are dropped, both paths restart at the touch
            // point and the fly is hidden.
            case MotionEvent.ACTION_DOWN:
                mMypointList.clear();
                path.reset();
                path.moveTo(event.getX(), event.getY());
                path2.reset();
                path2.moveTo(event.getX(), event.getY());
                flycout = -1;
                break;
            case MotionEvent.ACTION_UP:
                timersendTask();
                break;
            case MotionEvent.ACTION_MOVE:
                mendx = (int) event.getX();
                mendy = (int) event.getY();
                // Only moves to the right of the previous event are kept, so points are stored
                // left to right. Example: from x 100, a move to 104 is added, while one to 98 is
                // dropped but still becomes the new reference.
                if(mendx-mstarx>0) {
                    MyPoint a = new MyPoint();
                    a.m_x = mendx;
                    a.m_y = mendy;
                    mMypointList.add(a);
                }
                break;
        }
        // Recorded for every action, including touch-down, so the first move is compared with
        // where the finger landed.
        mstarx = (int) event.getX();
        mstary = (int) event.getY();
        // Returning true for touch-down keeps the rest of the gesture coming to this view.
        return true;
    }

    /**
     * Returns the live list, so changes made through it show up in drawing and replay.
     */
    public List<MyPoint> getPointList() {
        return mMypointList;
    }

    public void setPointList(List<MyPoint> mlist) {
        this.mMypointList = mlist;
    }

    public  void  clearpoint(){
        mMypointList.clear();
        msave.clear();
    }

    /**
     * Returns the background's intrinsic height as stored by onMeasure, 0 if onMeasure has not yet
     * run with both drawables.
     */
    public  int  getmywith(){
        return  mMyprobgHeigh;
    }
    //发送定时器
    public void timersendTask(){
        // A cancelled Timer cannot be scheduled again, so any running replay is stopped and a
        // fresh Timer is made.
        clancsendtimerTask();
        mSendTimer = new Timer();
        // After 150 ms and then every 150 ms, one replay step is posted through mHandler to run on
        // the thread that built the view.
        mSendTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // With an empty list, flycout becomes 0, which already meets the stop
                        // check below, so replay ends on the first tick. A list shortened during
                        // the replay leaves flycout past its end, which also meets it.
                        flycout++;
                        if (flycout < mMypointList.size()) {
                            offsetx = mMypointList.get(flycout).m_x;
                            offsetf = mMypointList.get(flycout).m_y;
                        }
                        // Heading is computed only for lists of more than 3 points and for indices
                        // 1 to size-2, pointing from the next point back to the current one.
                        // Example: current (100,50), next (110,50) gives atan2(0, -10) = pi. At
                        // index 0 the listener gets the unchanged previous value.
                        if(mMypointList.size()>3){
                            if(flycout>=1&&flycout<=mMypointList.size()-2)
                            mFlyangle=Math.atan2(mMypointList.get(flycout).m_y-mMypointList.get(flycout+1).m_y,mMypointList.get(flycout).m_x-mMypointList.get(flycout+1).m_x);
                            if(mListener!=null)mListener.onSelected( mFlyangle);
                        }
                        // Replay ends at the last point: with 5 points, index 4 stops it, so the
                        // fly is hidden before it is ever drawn there.
                        if(flycout>=mMypointList.size()-1){
                            flycout=-1;
                            mFlyangle=0;
                            clancsendtimerTask();
                            if(mListener!=null)mListener.onmyStop();
                        }

                    }
                });
            }
        }, 150, 150);
    }

    /**
     * Does nothing before the first replay; cancelling an already cancelled Timer has no effect.
     */
    public void clancsendtimerTask() {
        if (mSendTimer != null) {
            mSendTimer.cancel();
        }
    }


    public Listener getListener() {
        return mListener;
    }

    public void setListener(Listener listener) {
        this.mListener = listener;
    }

    /**
     * Replay callbacks, run on mHandler's thread: onSelected with the heading in radians on each
     * tick of a stroke longer than 3 points, onmyStop once when replay finishes.
     */
    public interface Listener {
        void onSelected(double angle);
        void onmyStop();
    }


}
