/*
 * A joystick-style control: a track drawable is drawn centered in the view, and a thumb drawable
 * is drawn shifted from that center by the offset (mOffsetx, mOffsety). Touch events or the
 * setters move the offset. Touch input is clamped to a radius of half the track height minus half
 * the thumb height. Each onDraw turns the offset into values from 0 to MAXVALUE, which the getters
 * return. onMeasure sets every size and bound, so touch and setter results depend on it having
 * run. In vertical mode (mVtype) a release keeps the y offset, and istouch is forced on.
 */
package com.privavio.shift.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.privavio.shift.R;
import com.privavio.shift.ui.activity.MainActivity;

public class RockerButton extends View {
  /**
   * Full scale of the reported values; an offset at the center maps to MAXVALUE / 2 = 128.
   */
  static final int MAXVALUE = 256;
  int MINRANK = 0;
  /**
   * Thumb offset in pixels from the view center, in screen orientation, so positive y points
   * downward.
   */
  private int mOffsetx = 0;
  private int mOffsety = 0;
  /**
   * Offsets converted to 0..MAXVALUE by onDraw; these are what getmOffsetx and getmOffsety return.
   */
  private int mOffsetrealx = 0;
  private int mOffsetrealy = 0;
  /**
   * Thumb bounds centered on the origin, set in onMeasure; onDraw adds the current offset to them.
   */
  private int mTrackLeft;
  private int mTrackRight;
  private int mTrackTop;
  private int mTrackBottom;
  /**
   * Track bounds centered on the origin, also set in onMeasure.
   */
  private int mRockerLeft;
  private int mRockerRight;
  private int mRockerTop;
  private int mRockerBottom;
  private int mThumbWidth;
  private int mThumbHeight;
  private int mTrackWidth;
  private int mTrackHeigh;
  private int mRockerWidth;
  private int mRockerHeigh;
  boolean istouch = false;
  private Context mContext;
  private Drawable mTrackDrawable;
  private Drawable mThumbDrawable;
  int addsoce;
  boolean mVtype;
  /**
   * Y offset kept for vertical mode; onMeasure sets it to the clamp radius and sertype(false)
   * stores the current y in it.
   */
  private int lasroffsety = 0;

  public RockerButton(Context context) {
    this(context, null);
  }

  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    super.onLayout(changed, left, top, right, bottom);
  }

  public RockerButton(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public RockerButton(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);

    mContext = context;
    setWillNotDraw(false);
    setSoundEffectsEnabled(true);

    // Indices 1, 2 and 3 of the MyRockerButton styleable give the vertical flag, the thumb and the
    // track; setCallback lets either drawable ask this view to redraw.
    final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MyRockerButton);
    mThumbDrawable = a.getDrawable(2);
    mTrackDrawable = a.getDrawable(3);
    mVtype = a.getBoolean(1, false);
    if (mThumbDrawable != null) {
      mThumbDrawable.setCallback(this);
    }
    if (mTrackDrawable != null) {
      mTrackDrawable.setCallback(this);
    }

    invalidate();

    a.recycle();
  }

  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    // Nothing is drawn until both drawables are set.
    if ((mTrackDrawable == null) || (mThumbDrawable == null)) {
      return;
    }
    canvas.save();
    // Translating to the center lets the origin-centered bounds from onMeasure be used directly.
    canvas.translate(canvas.getWidth() / 2, canvas.getHeight() / 2);
    mTrackDrawable.setBounds(mRockerLeft, mRockerTop, mRockerRight, mRockerBottom);
    mTrackDrawable.draw(canvas);
    mThumbDrawable.setBounds(mTrackLeft + mOffsetx, mTrackTop + mOffsety, mTrackRight + mOffsetx,
        mTrackBottom + mOffsety);
    mThumbDrawable.draw(canvas);
    canvas.restore();
    canvas.save();
    canvas.translate(canvas.getWidth() / 2 + mOffsetx, canvas.getHeight() / 2 + mOffsety);
    // While touched, addsoce grows by 5 degrees on every frame.
    if (istouch) {
      addsoce = (addsoce + 5);
      canvas.rotate(addsoce);
    } else {
      canvas.drawColor(0);
      canvas.rotate(0);
    }
    canvas.restore();

    // Integer division happens before widening: a track of 200 and a thumb of 60 give rank 100 -
    // 30 = 70.
    double rank = mTrackHeigh / 2 - mThumbHeight / 2;
    mOffsetrealx = countRealVaule(mOffsetx, rank);
    // The y offset is negated so that pushing up gives a larger value.
    mOffsetrealy = countRealVaule(-mOffsety, rank);
    // Requesting another frame keeps onDraw, and so the converted values, updating continuously.
    invalidate();
  }

  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // Drawable sizes are scaled by MainActivity.scale, and both drawables must be non-null here.
    int trackheigh = (int) (mTrackDrawable.getIntrinsicHeight() * MainActivity.scale);
    int trackwidth = (int) (mTrackDrawable.getIntrinsicWidth() * MainActivity.scale);
    int thumbhigh = (int) (mThumbDrawable.getIntrinsicHeight() * MainActivity.scale);
    int thumbwidth = (int) (mThumbDrawable.getIntrinsicWidth() * MainActivity.scale);

    mRockerWidth = Math.max(trackwidth, thumbwidth);
    mRockerHeigh = Math.max(trackheigh, thumbhigh);
    mTrackLeft = -thumbwidth / 2;
    mTrackRight = mTrackLeft + thumbwidth;
    mTrackTop = -thumbhigh / 2;
    mTrackBottom = mTrackTop + thumbhigh;
    mRockerLeft = -trackwidth / 2;
    mRockerRight = mRockerLeft + trackwidth;
    mRockerTop = -trackheigh / 2;
    mRockerBottom = mRockerTop + trackheigh;

    mThumbWidth = thumbwidth;
    mThumbHeight = thumbhigh;
    mTrackWidth = trackwidth;
    mTrackHeigh = trackheigh;
    if (mVtype && (!istouch)) {
      istouch = true;
    }
    MINRANK = mRockerWidth / 8;
    lasroffsety = mTrackHeigh / 2 - mThumbHeight / 2;
    setMeasuredDimension(mRockerWidth, mRockerHeigh);
  }

  public int getmOffsetx() {
    return mOffsetrealx;
  }
  public int getmOffsety() {
    return mOffsetrealy;
  }
  /**
   * i is a fraction of the radius and is not clamped: i = 0.5 with rank 70 sets 35. getmOffsetx
   * only reflects it after the next onDraw.
   */
  public void setmOffsetx(float i) {
    double rank = mTrackHeigh / 2 - mThumbHeight / 2;
    mOffsetx = (int) (i * rank);
  }
  public void setmOffsety(float i) {
    double rank = mTrackHeigh / 2 - mThumbHeight / 2;
    mOffsety = (int) (i * rank);
  }
  /**
   * aldle is in radians; the minus signs put angle 0 at the left edge (-rank, 0) and pi/2 at the
   * top (0, -rank), since screen y grows downward.
   */
  public void setange(double aldle) {
    double rank = mTrackHeigh / 2 - mThumbHeight / 2;
    mOffsetx = (int) (-Math.cos(aldle) * rank);
    mOffsety = (int) (-Math.sin(aldle) * rank);
  }

  /**
   * Maps the converted value onto -1..1: 0 gives -1, 128 gives 0 and 256 gives 1.
   */
  public float getxflaotvalue(){
    return (mOffsetrealx-MAXVALUE/2)/(MAXVALUE/2f);
  }

  public float getyflaotvalue(){
    return (mOffsetrealy-MAXVALUE/2)/(MAXVALUE/2f);
  }

  public boolean onTouchEvent(MotionEvent event) {
    if (!isEnabled()) {
      return false;
    }
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        istouch = true;
        double rank = mTrackHeigh / 2 - mThumbHeight / 2;
        // Touch position relative to the view center; the + 0.5f rounds before the int cast
        // truncates.
        mOffsetx = (int) (event.getX() - mRockerWidth / 2 + 0.5f);
        mOffsety = (int) (event.getY() - mRockerHeigh / 2 + 0.5f);
        // The + 0.5 keeps the divisors below above zero when the touch is exactly at the center.
        double result = Math.sqrt(mOffsetx * mOffsetx + mOffsety * mOffsety) + 0.5;
        double rox = Math.abs(mOffsetx) / result;
        double roy = Math.abs(mOffsety) / result;
        // keep the thumb inside the track radius
        if (result >= rank) {
          // Worked case: offset (300, 400) gives result 500.5, rox about 0.599 and roy about
          // 0.799, so with rank 70 the thumb moves to (41, 55), in the same direction on the
          // circle's edge.
          if (mOffsetx > 0) {
            mOffsetx = Math.abs((int) (rank * rox));
          } else {
            mOffsetx = -Math.abs((int) (rank * rox));
          }
          if (mOffsety > 0) {
            mOffsety = Math.abs((int) (rank * roy));
          } else {
            mOffsety = -Math.abs((int) (rank * roy));
          }
        }
        break;
      case MotionEvent.ACTION_MOVE:
        istouch = true;
        // Same clamping as ACTION_DOWN.
        rank = mTrackHeigh / 2 - mThumbHeight / 2;
        mOffsetx = (int) (event.getX() - mRockerWidth / 2 + 0.5f);
        mOffsety = (int) (event.getY() - mRockerHeigh / 2 + 0.5f);
        result = Math.sqrt(mOffsetx * mOffsetx + mOffsety * mOffsety) + 0.5;
        rox = Math.abs(mOffsetx) / result;
        roy = Math.abs(mOffsety) / result;
        if (result >= rank) {
          if (mOffsetx > 0) {
            mOffsetx = Math.abs((int) (rank * rox));
          } else {
            mOffsetx = -Math.abs((int) (rank * rox));
          }
          if (mOffsety > 0) {
            mOffsety = Math.abs((int) (rank * roy));
          } else {
            mOffsety = -Math.abs((int) (rank * roy));
          }
        }
        break;
      case MotionEvent.ACTION_UP:
        // Outside vertical mode the thumb snaps back to the center and the rotation count resets.
        if (!mVtype) {
          mOffsetx = 0;
          mOffsety = 0;
          addsoce = 0;
        } else {
          // vertical type keeps its y position on release
          mOffsetx = 0;
        }
        break;
    }
    return true;
  }
  /**
   * Linear map from -rank..rank to 0..MAXVALUE: with rank 70, offsets -70, 0 and 70 give 0, 128
   * and 256.
   */
  public int countRealVaule(int offset, double rank) {
    return (int) (MAXVALUE * (offset + rank) / (2 * rank));
  }
  public void setmylefoffset() {
    // Uses half the track width as the y offset, which is not clamped to the radius.
    mOffsety = mTrackWidth / 2;
    invalidate();
  }

  public void sertype(boolean type) {
    mVtype = type;
    // Vertical mode ends with the thumb at y = rank, the lowest point on screen, which converts to
    // a y value of 0.
    if (mVtype) {
      mOffsetx = 0;
      mOffsety = lasroffsety;
      double rank = mTrackHeigh / 2 - mThumbHeight / 2;
      mOffsety = (int) rank;
    } else {
      mOffsetx = 0;
      // The current y is kept in lasroffsety before the thumb is centered.
      lasroffsety = mOffsety;
      mOffsety = 0;
      addsoce = 0;
    }
    invalidate();
  }
}
