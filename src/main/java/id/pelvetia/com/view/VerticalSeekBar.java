/*
 * SeekBar drawn vertically, with its maximum at the top. Measurement swaps width and height, and
 * onDraw rotates the canvas a quarter turn to match. Touches set progress from the Y position. The
 * seek listener is kept here and called only from onTouchEvent. Each progress change replays
 * onSizeChanged with the stored size so the superclass recomputes its layout.
 */
package id.pelvetia.com.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

public class VerticalSeekBar extends SeekBar
{
	public VerticalSeekBar(Context context)
	{
		super(context);
	}
	
	public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}
	
	public VerticalSeekBar(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// Measures as a horizontal bar with the specs swapped, then swaps the result back.
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}
	
	private OnSeekBarChangeListener seekListener;
	
	@Override
	public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener)
	{
		seekListener = listener;
	}
	
	@Override
	protected void onDraw(Canvas c)
	{
		// Rotating -90 degrees and shifting by the view height maps the horizontal drawing onto
		// the vertical view, with the bar's start at the bottom.
		c.rotate(-90);
		c.translate(-getHeight(), 0);
		super.onDraw(c);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (! isEnabled())
		{
			return false;
		}
		
		switch (event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				if (seekListener != null)
				{
					seekListener.onStartTrackingTouch(this);
				}
			break;
			case MotionEvent.ACTION_MOVE:
				// The top gives max and the bottom gives 0. With max 100, height 400 and y 100:
				// 100 - 25 = 75. Values outside the bar are clamped by setProgress.
				setProgress(getMax() - (int)(getMax() * event.getY() / getHeight()));
				// Reruns the size logic so the superclass recomputes its geometry for the new
				// progress.
				onSizeChanged(getWidth(), getHeight(), 0, 0);
				if (seekListener != null)
				{
					seekListener.onProgressChanged(this, getProgress(), true);
				}
			break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (seekListener != null)
				{
					seekListener.onStopTrackingTouch(this);
				}
			break;
		}
		
		// Returns true for every event while enabled, so the bar keeps receiving the whole
		// gesture.
		return true;
	}
	
	/**
	 * Last unswapped size, kept so setProgress can replay onSizeChanged.
	 */
	private int width;
	private int height;
	private int oldWidth;
	private int oldHeight;
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		// The superclass gets the dimensions swapped, matching the rotated drawing.
		super.onSizeChanged(h, w, oldh, oldw);
		width = w;
		height = h;
		oldWidth = oldw;
		oldHeight = oldh;
	}
	
	@Override
	public synchronized void setProgress(int progress)
	{
		super.setProgress(progress);
		onSizeChanged(width, height, oldWidth, oldHeight);
		
	}
}
