/*
 * A signature pad view: touches are collected into one Path that is drawn on screen and also
 * copied into an offscreen bitmap, while a rectangle tracks the touched area so the drawing can be
 * exported cropped to it. onSizeChanged creates the bitmap and its Canvas, so clear, onDraw and
 * getBitmap can only run after the view has been laid out, and an image set before layout is drawn
 * into the new buffer. The path keeps every stroke until clear resets it.
 */
package com.pelnerel.dvi.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

/**
 * This view class takes touch events from the user and draw the path
 * of the event on the bitmap buffer.
 */
class TouchPaintView(
    context: Context,
    attrs: AttributeSet
) : View(context, attrs) {
    private val mPaint: Paint
    private val mPath: Path
    /**
     * Offscreen copy of everything drawn, sized to the view; getBitmap crops from it.
     */
    private var mBitmap: Bitmap? = null
    private var mCanvasBuffer: Canvas? = null
    /**
     * Smallest rectangle around all touched points, or null when nothing has been drawn since
     * creation or clear.
     */
    private var mBounds: Rect? = null
    /** An earlier signature, drawn into the buffer when the view is sized. */
    var image: Bitmap? = null

    /**
     * This function will clear this view.
     */
    fun clear() {
        mPath.reset()
        // The buffer is painted over rather than recreated, which also wipes any image drawn into
        // it at sizing.
        mCanvasBuffer!!.drawColor(BACKGROUND_COLOR)
        mBounds = null
        invalidate()
    }

    /**
     * This function returns the crop image of this view.
     *
     * @return the cropped bitmap image of this view.
     */
    fun getBitmap(): Bitmap? {
        if (mBounds != null) {
            // Example: bounds (5, 30, 200, 120) on a 300x150 bitmap become (0, 20, 210, 130),
            // giving a 210x110 crop at (0, 20). The widened edges are stored back into mBounds, so
            // each further call adds up to another 10 pixels per side.
            val bitmap = mBitmap

            //create 10 pixels margin
            mBounds!!.left = if (mBounds!!.left - 10 < 0) 0 else mBounds!!.left - 10
            mBounds!!.top = if (mBounds!!.top - 10 < 0) 0 else mBounds!!.top - 10
            mBounds!!.right =
                if (mBounds!!.right + 10 > bitmap!!.width) bitmap.width else mBounds!!.right + 10
            mBounds!!.bottom =
                if (mBounds!!.bottom + 10 > bitmap.height) bitmap.height else mBounds!!.bottom + 10
            val x: Int = if (mBounds!!.left >= 0) mBounds!!.left else 0
            val y: Int = if (mBounds!!.top >= 0) mBounds!!.top else 0
            val width: Int =
                if (mBounds!!.right - mBounds!!.left <= bitmap.width) mBounds!!.right - mBounds!!.left else bitmap.width
            val height: Int =
                if (mBounds!!.bottom - mBounds!!.top <= bitmap.height) mBounds!!.bottom - mBounds!!.top else bitmap.height
            return Bitmap.createBitmap(bitmap, x, y, width, height)
        }
        return null
    }

    override fun onSizeChanged(
        w: Int,
        h: Int,
        oldw: Int,
        oldh: Int
    ) {
        super.onSizeChanged(w, h, oldw, oldh)
        mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        mBitmap?.eraseColor(BACKGROUND_COLOR)
        mCanvasBuffer = Canvas(mBitmap!!)
        image?.let { mCanvasBuffer!!.drawBitmap(it, 0f, 0f, null) }
    }

    override fun onDraw(canvas: Canvas) {
        canvas.drawBitmap(mBitmap!!, 0.0f, 0.0f, mPaint)
        canvas.drawPath(mPath, mPaint)
        // Drawing the path into the buffer here keeps getBitmap's copy in step with what was
        // shown; since the path holds all strokes, they are redrawn on every call.
        mCanvasBuffer!!.drawPath(mPath, mPaint)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val x = event.x.toInt()
        val y = event.y.toInt()
        if (mBounds == null) {
            mBounds = Rect(x, y, x, y)
        } else {
            // Left and top only move to non-negative points; right and bottom may pass the view
            // edge and are limited to the bitmap size in getBitmap.
            if (x < mBounds!!.left && x >= 0) {
                mBounds!!.left = x
            }
            if (x > mBounds!!.right) {
                mBounds!!.right = x
            }
            if (y < mBounds!!.top && y >= 0) {
                mBounds!!.top = y
            }
            if (y > mBounds!!.bottom) {
                mBounds!!.bottom = y
            }
        }
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                mPath.moveTo(x.toFloat(), y.toFloat())
                // The 1-pixel rectangle makes a single tap leave a dot, since a moveTo alone draws
                // nothing.
                mPath.addRect(
                    x.toFloat(),
                    y.toFloat(),
                    x + 1.toFloat(),
                    y + 1.toFloat(),
                    Path.Direction.CW
                )
            }
            MotionEvent.ACTION_MOVE -> {
                mPath.lineTo(
                    x.toFloat(),
                    y.toFloat()
                )
                invalidate()
            }
            MotionEvent.ACTION_UP -> {
                invalidate()
            }
            else -> {
            }
        }
        // Returning true for every event, including ACTION_DOWN, keeps the following move and up
        // events coming to this view.
        return true
    }

    companion object {
        private const val BACKGROUND_COLOR = Color.WHITE
    }

    /**
     * The constructor that initializes this view with default values.
     */
    init {
        isFocusable = true
        setBackgroundColor(BACKGROUND_COLOR)

        // Setup the paint properties to draw the path.
        mPaint = Paint()
        mPaint.isAntiAlias = true
        mPaint.strokeWidth = 6.0f
        mPaint.color = Color.BLACK
        mPaint.style = Paint.Style.STROKE
        mPaint.strokeJoin = Paint.Join.ROUND
        mPath = Path()
    }
}
