/*
 * Turns the image view into a pinch-zoom and drag surface by changing the view's own scale, pivot
 * and translation, not its image matrix. onTouchEvent counts pointers and, by gesture phase,
 * either records a pinch baseline (spacing, starting scale, midpoint), rescales from that
 * baseline, or drags the zoomed view. keepImageInBounds runs after every pinch rescale and in
 * resetTransform, and pulls the view's edges back against its parent. The scaleMode flag links the
 * two gestures: a pinch above scale 1 turns it on, and only then does one finger pan.
 */
package com.Belnolia.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PointF;
import android.graphics.Rect;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

public class MyImageView extends AppCompatImageView {



    protected int originX;
    protected int originY;
    private boolean scaleMode;
    /**
     * Finger spacing when the second pointer went down; each pinch move measures against it.
     */
    private float pinchDistance;
    /**
     * Raw screen position of the first pointer at the previous event; a drag step moves by the
     * difference from it.
     */
    private float lastRawX;
    private float lastRawY;
    /**
     * Set to 1 on the first down, raised and lowered on extra downs and ups, and zeroed on any
     * other action.
     */
    private int pointerCount;
    private int lastAction;
    /**
     * Pinch pivot, fixed for the whole pinch at the point where the second finger landed.
     */
    private PointF midPoint=new PointF();

    private float maxScale = 3;
    private float startScale = 1;
    private int defaultSize = dpToPx(100);
    /**
     * Adds 0.5 before the int cast to round to nearest: 100 dp at density 2.0 gives 200.5, then
     * 200.
     */
    public int dpToPx(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }


    public MyImageView(Context context) {
        super(context);
    }

    public MyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    /**
     * Reads pointers 0 and 1, so the event must carry two pointers; (0,0) and (30,40) give 50.
     */
    private float computeFingerSpacing(MotionEvent event) {
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    private void computeMidPoint(PointF pointF, MotionEvent event) {
        pointF.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
    }

    /**
     * Compares the view's on-screen top-left with its parent's and adds just enough translation to
     * close a gap on any side. The right and bottom checks measure this view at its scaled size
     * but the parent by this view's unscaled width or height, so the view is expected to fill its
     * parent. Example: view at x 110 and parent at 100 gives a left shift of 11, the +1 adding a
     * pixel. The parent must be a ViewGroup for the cast.
     */
    public void keepImageInBounds() {


        int[] parentLocation = new int[2];
        ((ViewGroup)this.getParent()).getLocationOnScreen(parentLocation);
        int parentX = parentLocation[0];
        int parentY = parentLocation[1];

        int[] imageLocation = new int[2];
        this.getLocationOnScreen(imageLocation);
        int imageX = imageLocation[0];
        int imageY = imageLocation[1];


        if(imageX-parentX>0)
            setTranslationX(-(imageX+1-parentX)+this.getTranslationX());
        if(imageX+this.getWidth()*this.getScaleX()<parentX+this.getWidth())
            setTranslationX(parentX+this.getWidth()-(imageX+this.getWidth()*this.getScaleX())+this.getTranslationX());
        if(imageY-parentY>0)
            setTranslationY(-(imageY-parentY)+this.getTranslationY());
        if(imageY+this.getHeight()*this.getScaleY()<parentY+this.getHeight())
            setTranslationY(parentY+this.getHeight()-(imageY+this.getHeight()*this.getScaleY())+this.getTranslationY());

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {


        int action = event.getAction();
        // Masking strips the pointer index bits, so the pointer down and up codes match for any
        // finger.
        int actionCode = action & MotionEvent.ACTION_MASK;



        // Hit rect is the view's transformed bounds in parent coordinates; the drag clamp measures
        // each edge's room from it.
        Rect thisRect = new Rect();
        this.getHitRect(thisRect);

        Rect parentRect = new Rect();
        ((ViewGroup)this.getParent()).getLocalVisibleRect(parentRect);



        if (actionCode == MotionEvent.ACTION_DOWN) {
            pointerCount=1;
            lastRawX = event.getRawX();
            lastRawY = event.getRawY();

        } else if (actionCode == MotionEvent.ACTION_POINTER_DOWN) {
            pointerCount++;
            // Calculate the distance between fingers for zooming.
            pinchDistance = computeFingerSpacing(event);
            startScale = getScaleX();
            lastRawX = event.getRawX();
            lastRawY = event.getRawY();

            // The midpoint between the two fingers is used as the scaling pivot.
            computeMidPoint(midPoint, event);






        } else if (actionCode == MotionEvent.ACTION_MOVE) {


            if(pointerCount==1) {


                // Skipping the first move after ACTION_POINTER_UP prevents a jump, since
                // lastRawX/Y may belong to the finger that lifted.
                if(lastAction!=MotionEvent.ACTION_POINTER_UP && scaleMode) {

                    float newTransX;
                    float newTransY;

                    newTransX= event.getRawX() - lastRawX + this.getTranslationX();
                    newTransY = event.getRawY() - lastRawY + this.getTranslationY();
                    // A rightward move larger than -thisRect.left, the room before the left edge
                    // reaches the parent's left, is cut to that room. Example: left at -20 and a
                    // 30 px move shifts only 19 px. Leftward moves stop the right edge at
                    // parentRect.right.
                    if(event.getRawX()>lastRawX&&event.getRawX()-lastRawX>(-thisRect.left))
                        newTransX = -thisRect.left+this.getTranslationX()-1;
                    else if(event.getRawX()<lastRawX&&event.getRawX()-lastRawX<(parentRect.right-thisRect.right))
                        newTransX = parentRect.right-thisRect.right+this.getTranslationX();
                    if(event.getRawY()>lastRawY&&event.getRawY()-lastRawY>(-thisRect.top))
                        newTransY = -thisRect.top+this.getTranslationY();
                    else if(event.getRawY()<lastRawY&&event.getRawY()-lastRawY<(parentRect.bottom-thisRect.bottom))
                        newTransY = parentRect.bottom-thisRect.bottom+this.getTranslationY();


                    this.setTranslationX(newTransX);
                    this.setTranslationY(newTransY);


                }

                // Updated on every one-finger move, even without a drag, so the next step starts
                // from here.
                lastRawX = event.getRawX();
                lastRawY = event.getRawY();
            }
            else  if(pointerCount==2)
            {

                // The spacing change since POINTER_DOWN, divided by the width, is added to the
                // scale at POINTER_DOWN: 50px wider on a 500px view adds 0.1.
                double deltaLength = computeFingerSpacing(event) - pinchDistance;
                double scaleFactor = startScale + ((deltaLength / this.getWidth()));
                float curScale = (float) scaleFactor;
                scaleMode = true;
                // Reaching 1 switches scaleMode off, so one finger stops panning.
                if (curScale < 1) {
                    curScale = 1;
                } else if (curScale > maxScale) {
                    curScale = maxScale;
                }
                if(curScale==1) {
                    scaleMode = false;
                }
                // The pivot stays at the midpoint from ACTION_POINTER_DOWN even if the fingers
                // move.
                this.setPivotX(midPoint.x);
                this.setPivotY(midPoint.y);
                this.setScaleX(curScale);
                this.setScaleY(curScale);
                keepImageInBounds();

                lastRawX = event.getRawX();
                lastRawY = event.getRawY();
            }


        } else if (actionCode==MotionEvent.ACTION_POINTER_UP)
        {
            pointerCount--;


        } else {
            // ACTION_UP, ACTION_CANCEL and any other action end the gesture and clear the
            // tracking.
            pointerCount=0;
            lastRawX = 0;
            lastRawY = 0;


        }


        lastAction = actionCode;
        // The rest of a gesture reaches this view only if super returns true for ACTION_DOWN, as a
        // plain View does when clickable.
        return super.onTouchEvent(event);

    }



    /**
     * Returns to scale 1 around pivot (0,0); keepImageInBounds then moves the view back to the
     * parent's origin, give or take a pixel.
     */
    public void resetTransform()
    {
        scaleMode = false;
        this.setPivotX(0);
        this.setPivotY(0);
        this.setScaleX(1);
        this.setScaleY(1);
        keepImageInBounds();
    }

    public boolean isScaleMode() {
        return scaleMode;
    }

    public void setScaleMode(boolean scaleMode) {
        this.scaleMode = scaleMode;
    }

    /**
     * Moves the pivot by (dx, dy) and picks bounds from the signs of the new values: both negative
     * go to (0,0); one negative is raised to 0 while the other is capped at the width or height.
     * The last branch caps only the upper bounds. Example: width 100, pivot (50,10), dx 80, dy -30
     * gives (130,-20), then (100,0).
     */
    private void clampPivot(float dx, float dy) {
        float newPivotX = this.getPivotX() + dx;
        float newPivotY = this.getPivotY() + dy;

        if (newPivotX < 0 && newPivotY < 0) {
            newPivotY = 0;
            newPivotX = 0;
        } else if (newPivotX > 0 && newPivotY < 0) {
            if (newPivotX > this.getWidth())
                newPivotX = this.getWidth();
            if (newPivotY < 0)
                newPivotY = 0;

        } else if (newPivotX < 0 && newPivotY > 0) {
            if (newPivotX < 0)
                newPivotX = 0;
            if (newPivotY > this.getHeight())
                newPivotY = this.getHeight();

        } else {
            if (newPivotX > this.getWidth())
                newPivotX = this.getWidth();
            if (newPivotY > this.getHeight())
                newPivotY = this.getHeight();
        }
        this.setPivotX(newPivotX);
        this.setPivotY(newPivotY);

    }

}
