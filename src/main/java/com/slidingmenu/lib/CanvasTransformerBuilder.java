/*
 * Builds a SlidingMenu.CanvasTransformer by stacking canvas operations (scale, rotate, translate,
 * or any given transformer) driven by how far the menu is open. Each step calls ensureTransformer,
 * keeps the current transformer as the previous one, and replaces the shared transformer field
 * with a wrapper that runs the previous one before its own operation. The result is a chain in
 * call order, and each step returns the composite built so far. Each operation maps the open
 * fraction through an interpolator and blends linearly from its closed value to its opened value.
 */
package com.slidingmenu.lib;

import android.graphics.Canvas;
import android.view.animation.Interpolator;

public final class CanvasTransformerBuilder {

	/**
	 * Returns its input unchanged, so overloads without an interpolator argument blend on the raw
	 * open fraction.
	 */
	private static Interpolator identityInterpolator = new Interpolator() {
		@Override
		public final float getInterpolation(float input) {
			return input;
		}
	};
	/**
	 * Head of the chain; each step reads it as the previous transformer and overwrites it with the
	 * new wrapper.
	 */
	SlidingMenu.CanvasTransformer transformer;

	/**
	 * Seeds the chain with a do-nothing transformer so the first step has a non-null previous to
	 * call.
	 */
	private void ensureTransformer() {
		if (transformer == null) {
			transformer = new SlidingMenu.CanvasTransformer() {
				@Override
				public final void transformCanvas(Canvas canvas, float mPercentOpen) {
					// no-op base transformer
				}
			};
		}
	}

	/**
	 * The scale is closed + (opened - closed) * fraction; with openedX 1, closedX 0 and the menu a
	 * quarter open, scaleX is 0.25.
	 */
	private SlidingMenu.CanvasTransformer scale(int openedX, int closedX, int openedY, int closedY, int pivotX, int pivotY) {
		final Interpolator interpolator = identityInterpolator;
		ensureTransformer();
		// Held in a local before the field is replaced; reading the field inside the wrapper would
		// make it call itself.
		final SlidingMenu.CanvasTransformer previous = transformer;
		transformer = new SlidingMenu.CanvasTransformer() {
			@Override
			public final void transformCanvas(Canvas canvas, float mPercentOpen) {
				// Canvas operations compound, so earlier steps run first to keep the chain in call
				// order.
				previous.transformCanvas(canvas, mPercentOpen);
				float scale = interpolator.getInterpolation(mPercentOpen);
				float scaleX = (openedX - closedX) * scale + closedX;
				float scaleY = scale * (openedY - closedY) + closedY;
				canvas.scale(scaleX, scaleY, pivotX, pivotY);
			}
		};
		return transformer;
	}

	/**
	 * Same as the scale overload above, but the open fraction passes through the given
	 * interpolator before blending.
	 */
	private SlidingMenu.CanvasTransformer scale(int openedX, int closedX, int openedY, int closedY, int pivotX, int pivotY, final Interpolator interpolator) {
		ensureTransformer();
		final SlidingMenu.CanvasTransformer previous = transformer;
		transformer = new SlidingMenu.CanvasTransformer() {
			@Override
			public final void transformCanvas(Canvas canvas, float mPercentOpen) {
				previous.transformCanvas(canvas, mPercentOpen);
				float scale = interpolator.getInterpolation(mPercentOpen);
				float scaleX = (openedX - closedX) * scale + closedX;
				float scaleY = scale * (openedY - closedY) + closedY;
				canvas.scale(scaleX, scaleY, pivotX, pivotY);
			}
		};
		return transformer;
	}

	private SlidingMenu.CanvasTransformer rotate(int openedDegree, int closedDegree, int pivotX, int pivotY) {
		final Interpolator interpolator = identityInterpolator;
		ensureTransformer();
		final SlidingMenu.CanvasTransformer previous = transformer;
		transformer = new SlidingMenu.CanvasTransformer() {
			@Override
			public final void transformCanvas(Canvas canvas, float mPercentOpen) {
				previous.transformCanvas(canvas, mPercentOpen);
				// With openedDegree 0, closedDegree 90 and the menu half open, the canvas rotates
				// by 45 degrees around the pivot.
				float degree = interpolator.getInterpolation(mPercentOpen) * (openedDegree - closedDegree) + closedDegree;
				canvas.rotate(degree, pivotX, pivotY);
			}
		};
		return transformer;
	}

	/**
	 * Same as the rotate overload above, but uses the given interpolator.
	 */
	private SlidingMenu.CanvasTransformer rotate(int openedDegree, int closedDegree, int pivotX, int pivotY, final Interpolator interpolator) {
		ensureTransformer();
		final SlidingMenu.CanvasTransformer previous = transformer;
		transformer = new SlidingMenu.CanvasTransformer() {
			@Override
			public final void transformCanvas(Canvas canvas, float mPercentOpen) {
				previous.transformCanvas(canvas, mPercentOpen);
				float degree = interpolator.getInterpolation(mPercentOpen) * (openedDegree - closedDegree) + closedDegree;
				canvas.rotate(degree, pivotX, pivotY);
			}
		};
		return transformer;
	}

	private SlidingMenu.CanvasTransformer translate(int openedX, int closedX, int openedY, int closedY) {
		final Interpolator interpolator = identityInterpolator;
		ensureTransformer();
		final SlidingMenu.CanvasTransformer previous = transformer;
		transformer = new SlidingMenu.CanvasTransformer() {
			@Override
			public final void transformCanvas(Canvas canvas, float mPercentOpen) {
				previous.transformCanvas(canvas, mPercentOpen);
				float scale = interpolator.getInterpolation(mPercentOpen);
				// The offset is in the coordinate space left by earlier steps, so a prior scale in
				// the chain also scales it.
				float x = (openedX - closedX) * scale + closedX;
				float y = scale * (openedY - closedY) + closedY;
				canvas.translate(x, y);
			}
		};
		return transformer;
	}

	/**
	 * Same as the translate overload above, but uses the given interpolator.
	 */
	private SlidingMenu.CanvasTransformer translate(int openedX, int closedX, int openedY, int closedY, final Interpolator interpolator) {
		ensureTransformer();
		final SlidingMenu.CanvasTransformer previous = transformer;
		transformer = new SlidingMenu.CanvasTransformer() {
			@Override
			public final void transformCanvas(Canvas canvas, float mPercentOpen) {
				previous.transformCanvas(canvas, mPercentOpen);
				float scale = interpolator.getInterpolation(mPercentOpen);
				float x = (openedX - closedX) * scale + closedX;
				float y = scale * (openedY - closedY) + closedY;
				canvas.translate(x, y);
			}
		};
		return transformer;
	}

	/**
	 * Appends any transformer, which gets the same canvas and open fraction after every earlier
	 * step has run.
	 */
	private SlidingMenu.CanvasTransformer chain(final SlidingMenu.CanvasTransformer next) {
		ensureTransformer();
		final SlidingMenu.CanvasTransformer previous = transformer;
		transformer = new SlidingMenu.CanvasTransformer() {
			@Override
			public final void transformCanvas(Canvas canvas, float mPercentOpen) {
				previous.transformCanvas(canvas, mPercentOpen);
				next.transformCanvas(canvas, mPercentOpen);
			}
		};
		return transformer;
	}

}
