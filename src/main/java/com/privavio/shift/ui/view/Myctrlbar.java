/*
 * Draws a bar with a thumb that steps through positions 0 to 20, starting at the middle 10,
 * vertically when the third styled attribute is true and horizontally otherwise. Each tap moves
 * the thumb one step, toward 20 if it lands past the thumb's far edge and toward 0 otherwise, and
 * plays one sound at the middle and another elsewhere. onMeasure scales both drawables by
 * MainActivity.scale and places the thumb at the middle, so it must run before drawing or touches
 * give sensible positions. setcutnum and getcutnum let callers move or read the step directly.
 */
package com.privavio.shift.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.privavio.shift.R;
import com.privavio.shift.ui.activity.MainActivity;

public class Myctrlbar extends View {
    /**
     * Top of the range countRealVaule maps a thumb offset onto.
     */
    static final int MAXVALUE = 63;
    private int mCtrlbarLeft;
    private int mCtrlbarTop;
    private int mCtrlbarRight;
    private int mCtrlbarBottom;
    private int mCtrlbarHeigh;
    private int mCtrlbarWidth;
    private int mThumbTop;
    private int mThumbLeft;
    private int mThumbRight;
    private int mThumbBottom;
    private int mThumbHeight;
    private int mThumbWidth;
    /**
     * True for movement along the bar's height, false for movement along its width.
     */
    private boolean mtype;
    private boolean misvertical;
    private Context mconexet;
    private Drawable mThumbDrawable;
    private Drawable mCtrlbarDrawable;

    /**
     * Thumb displacement in pixels along the bar; only the one matching mtype is used.
     */
    private int mOffsetx = 0;
    private int mOffsety = 0;
    /**
     * Set after the first measure so later measures do not move the thumb back to the middle.
     */
    private boolean isfalse = false;
    int currentNum = 10;
    /**
     * Thumb offsets mapped onto 0..63 in onDraw.
     */
    private int mOffsetrealx = 0;
    private int mOffsetrealy = 0;

    public Myctrlbar(Context context) {
        this(context, null);
    }

    public Myctrlbar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Myctrlbar(Context context, AttributeSet attrs,
                     int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
        setSoundEffectsEnabled(true);
        mconexet = context;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MyCtrlbar);
        mThumbDrawable = a.getDrawable(1);
        mCtrlbarDrawable = a.getDrawable(0);
        // Index 2 chooses the orientation, defaulting to horizontal.
        mtype = a.getBoolean(2,false);
        if (mThumbDrawable != null) {
            mThumbDrawable.setCallback(this);
        }
        if (mCtrlbarDrawable != null) {
            mCtrlbarDrawable.setCallback(this);
        }
        invalidate();
        currentNum = 10;
        a.recycle();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until both drawables exist; the bar is shifted 5px across its axis into
        // the extra 20px that onMeasure adds.
        if (mCtrlbarDrawable != null && mThumbDrawable != null) {
            canvas.save();
            if (mtype) {
                mOffsetrealy = countRealVaule(mOffsety, mCtrlbarHeigh);
                mCtrlbarDrawable.setBounds(mCtrlbarLeft + 5, mCtrlbarTop, mCtrlbarRight + 5, mCtrlbarBottom);
                mCtrlbarDrawable.draw(canvas);
                mThumbDrawable.setBounds(mThumbLeft, mThumbTop + mOffsety, mThumbRight, mThumbBottom + mOffsety);
                mThumbDrawable.draw(canvas);
            } else {
                mOffsetrealx = countRealVaule(mOffsetx, mCtrlbarWidth);
                mCtrlbarDrawable.setBounds(mCtrlbarLeft, mCtrlbarTop + 5, mCtrlbarRight, mCtrlbarBottom + 5);
                mCtrlbarDrawable.draw(canvas);
                mThumbDrawable.setBounds(mThumbLeft + mOffsetx, mThumbTop, mThumbRight + mOffsetx, mThumbBottom);
                mThumbDrawable.draw(canvas);
            }
            // Invalidating on every draw keeps the view redrawing, so step changes from taps or
            // setcutnum appear without their own invalidate.
            this.invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Sizes are the intrinsic sizes times MainActivity.scale, truncated; 100px at 1.5 gives
        // 150.
        int CtrlbarHeight = (int) (mCtrlbarDrawable.getIntrinsicHeight() * MainActivity.scale);
        int CtrlbarWidth = (int) (mCtrlbarDrawable.getIntrinsicWidth() * MainActivity.scale);
        int thumbHeight = (int) (mThumbDrawable.getIntrinsicHeight() * MainActivity.scale);
        int thumbWidth = (int) (mThumbDrawable.getIntrinsicWidth() * MainActivity.scale);

        mCtrlbarWidth = CtrlbarWidth;
        mCtrlbarHeigh = CtrlbarHeight;
        mCtrlbarLeft = 0;
        mCtrlbarRight = mCtrlbarLeft + CtrlbarWidth;
        mCtrlbarTop = 0;
        mCtrlbarBottom = mCtrlbarTop + CtrlbarHeight;

        mThumbWidth = thumbWidth;
        mThumbHeight = thumbHeight;
        mThumbLeft = 0;
        mThumbRight = mThumbLeft + thumbWidth;
        mThumbTop = 0;
        mThumbBottom = mThumbTop + thumbHeight;
        // The first offset is step 10, dividing before multiplying: a 200px bar gives 200 / 21 =
        // 9, times 10 = 90.
        if (!isfalse) {
            if (mtype) {
                mOffsety = (mCtrlbarHeigh / 21 * 10);
            } else {
                mOffsetx = (mCtrlbarWidth / 21 * 10);
            }
            isfalse = true;
        }
        if (mtype) {
            setMeasuredDimension(CtrlbarWidth + 20, CtrlbarHeight);
        } else {
            setMeasuredDimension(CtrlbarWidth, CtrlbarHeight + 20);
        }

    }

    /**
     * Steps toward 0 when isup and toward 20 otherwise, clamping at both ends, then multiplies
     * before dividing: step 11 on a 200px bar gives 2200 / 21 = 104.
     */
    public void setUporDown(boolean isup){
        if(isup){
            currentNum--;
            if(currentNum<0)currentNum=0;
        }else{
            currentNum++;
            if(currentNum>20)currentNum=20;
        }
        mOffsety = (currentNum * mCtrlbarHeigh / 21);
        if(currentNum==10){
            Playvoice(R.raw.btn_middle);
        }else{
            Playvoice(R.raw.btn_turn);
        }
    }

    /**
     * Divides before multiplying, unlike the vertical version: step 11 on a 200px bar gives 9 * 11
     * = 99.
     */
    public void setLeftorRight(boolean isleft){
        if(isleft){
            currentNum--;
            if(currentNum<0)currentNum=0;
        }else{
            currentNum++;
            if(currentNum>20)currentNum=20;
        }
        mOffsetx = (mCtrlbarWidth/21 * currentNum);
        if(currentNum==10){
            Playvoice(R.raw.btn_middle);
        }else{
            Playvoice(R.raw.btn_turn);
        }
    }

    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float mX = event.getX();
        float mY = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (mtype) {
                    // A tap below the thumb's bottom edge steps down; a tap on or above it,
                    // including on the thumb itself, steps up.
                    if (mY > (mThumbHeight + mOffsety)) {
                        setUporDown(false);
                    } else {
                        setUporDown(true);
                    }
                } else {
                    // The same test against the thumb's right edge.
                    if (mX > (mThumbWidth + mOffsetx)) {
                        setLeftorRight(false);
                    } else {
                        setLeftorRight(true);
                    }
                }
                break;
        }
        return true;
    }
    /**根据进度换算真实数据**/
    public int countRealVaule(int x,double rank){
        // Maps x across 0..rank onto 0..MAXVALUE, rounding half up. Example: x 90 and rank 200
        // give 5670 / 200.0 = 28.35, plus 0.5, truncated to 28.
        return (int)((x*MAXVALUE/rank)+0.5);
    }

    public int getcutnum(){
        return currentNum;
    }

    /**
     * Stores the step as given and multiplies before dividing: step 10 on a 200px bar gives 95.
     */
    public void setcutnum(int cutnum){
        currentNum = cutnum;
        if (mtype) {
            mOffsety = (currentNum * mCtrlbarHeigh / 21);
        } else {
            mOffsetx = (currentNum * mCtrlbarWidth / 21);
        }
    }

    private void Playvoice(int id) {
        AudioManager mAudioManager = (AudioManager) mconexet.getSystemService(Context.AUDIO_SERVICE);
        int mCurrentmusicVolum;
        mCurrentmusicVolum = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // No sound while the music stream volume is zero.
        if (mCurrentmusicVolum != 0) {
            // A new player is made for each sound and is stopped and released in its own
            // completion callback.
            MediaPlayer mMediaPlayer = MediaPlayer.create(mconexet, id);
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer mp) {
                    if (mp != null) {
                        mp.stop();
                        mp.release();
                    }
                }
            });
            mMediaPlayer.start();
        }
    }
}
