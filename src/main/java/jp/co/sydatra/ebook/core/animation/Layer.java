/*
 * Keeps a tree of drawable layers, each with a model state set by its setters and a presentation
 * state rebuilt for display. A setter that changes a value asks the current Transaction for timing
 * and, if it is enabled, stores an implicit Tween under a fixed key, starting from the value that
 * in-flight animations give at the transaction's begin time. Each frame advanceAnimations drops
 * finished animations, copies model into presentation state, applies every animation's value,
 * composes transforms down the tree and reorders children for drawing. draw then walks the tree on
 * a Canvas. Point conversion uses model values only, so running animations do not affect it.
 */
package jp.co.sydatra.ebook.core.animation;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.Pair;
import android.view.animation.AnimationUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import jp.co.sydatra.animation.FrameClock;
import jp.co.sydatra.animation.a.MatrixBase;
import jp.co.sydatra.animation.a.Rect2;
import jp.co.sydatra.animation.a.Vector2;
import jp.co.sydatra.animation.a.Vector3;

public class Layer {

	private static final Matrix4 IDENTITY_MATRIX = new Matrix4();
	
	/**
	 * Orders the sublayer draw array in updateLayerTree; Arrays.sort on objects is stable, so
	 * layers that compare equal keep their previous order.
	 */
	private static final Comparator zOrderComparator = new DepthComparator();
	
	/**
	 * Target values written by the setters; implicit tweens read their start value from here
	 * before it is overwritten.
	 */
	private final LayerState modelState = new LayerState();
	
	/**
	 * Model values with animations applied, rebuilt on each updateRenderState and read by drawing
	 * and getPresentation.
	 */
	private final LayerState presentationState = new LayerState();
	
	/**
	 * Translation part of absoluteTransform divided by its w element, set in updateRenderState.
	 */
	final float[] renderedPosition = {0f, 0f, 0f};
	
	/**
	 * parentTransform combined with this layer's local matrix, computed in updateRenderState; its
	 * 2D part becomes renderMatrix.
	 */
	private final Matrix4 absoluteTransform = new Matrix4();
	
	/**
	 * Scratch matrix: first the layer's own local matrix, then its sublayer transform about the
	 * anchor, which children receive as their parent transform.
	 */
	private final Matrix4 localTransform = new Matrix4();
	
	/**
	 * Matrix concatenated onto the Canvas in drawTree, refreshed from absoluteTransform on every
	 * update.
	 */
	private final Matrix renderMatrix = new Matrix();
	
	private final float[] renderMatrixValues = {
			1f, 0f, 0f,
			0f, 1f, 0f,
			0f, 0f, 1f
	};
	
	/**
	 * Parent layer, or null for a root or detached layer; set in attachToSuperlayer and cleared in
	 * detach.
	 */
	private Layer superlayer = null;
	
	/**
	 * Sublayer nodes in drawing order; sorted by depth on every update and read by draw and
	 * drawTree.
	 */
	private final ObjectList sublayers = new ObjectList(LayerNode.class);
	
	/**
	 * Sentinel of a circular list holding the same nodes in insertion order; used for updates,
	 * getSublayers and the active-animation check.
	 */
	private final LayerNode sublayerList = new LayerNode();
	
	/**
	 * Pairs of key and animation, applied in list order; a key appears at most once because
	 * putAnimation, the only place entries are added, replaces an existing key in place.
	 */
	private final ObjectList animations = new ObjectList(Pair.class);
	
	/**
	 * Post-concatenates onto matrix the 2D mapping from this layer's coordinates up to the root,
	 * built from model values. The layer's own local matrix is its transform, scaled, shifted by
	 * minus the anchor and moved to its position. Each ancestor then wraps the pending matrix in
	 * its sublayer transform about its anchor, after which the ancestor's own local matrix becomes
	 * the next pending one. Example anchor: bounds (10, 20, 100, 50) with anchor point (0.5, 0.5,
	 * 0) gives (60, 45, 0).
	 */
	private void appendRenderTransform(Matrix matrix) {
		final Layer thisLayer = this;
		final LayerState modelState = thisLayer.modelState;
		final Matrix4 absoluteTransform = new Matrix4();
		absoluteTransform.set(modelState.transform);
		absoluteTransform.scale(modelState.scale[0], modelState.scale[1], modelState.scale[2]);
		// The anchor in bounds space is the origin plus size times the unit anchor point, so this
		// offset is minus that anchor.
		absoluteTransform.translate(
				-modelState.bounds[0] - modelState.bounds[2] * modelState.anchorPoint[0],
				-modelState.bounds[1] - modelState.bounds[3] * modelState.anchorPoint[1],
				-modelState.anchorPoint[2]);
		absoluteTransform.translateLocal(
				modelState.position[0],
				modelState.position[1],
				modelState.position[2]);
		
		// Scratch 3x3 matrix reused for each matrix appended.
		final Matrix tempMatrix = new Matrix();
		final float[] tempMatrixValues = {
				1f, 0f, 0f,
				0f, 1f, 0f,
				0f, 0f, 1f
		};
		// Walks to the root appending one matrix per pass; post-concatenation means points pass
		// through the child-most matrix first.
		for (Layer superlayer = thisLayer.getSuperlayer(); superlayer != null; superlayer = superlayer.getSuperlayer()) {
			final LayerState superState = superlayer.modelState;
			final float anchorX = superState.bounds[0] + superState.bounds[2] * superState.anchorPoint[0];
			final float anchorY = superState.bounds[1] + superState.bounds[3] * superState.anchorPoint[1];
			final float anchorZ = superState.anchorPoint[2];
			absoluteTransform.translateLocal(-anchorX, -anchorY, -anchorZ);
			absoluteTransform.preMultiply(superState.sublayerTransform);
			absoluteTransform.translateLocal(
					anchorX,
					anchorY,
					anchorZ);
			// The pending matrix, now wrapped in this ancestor's sublayer transform, is appended
			// before being replaced by the ancestor's own local matrix.
			copyMatrixValues(tempMatrixValues, absoluteTransform);
			tempMatrix.setValues(tempMatrixValues);
			matrix.postConcat(tempMatrix);
			absoluteTransform.set(superState.transform);
			absoluteTransform.scale(superState.scale[0], superState.scale[1], superState.scale[2]);
			absoluteTransform.translate(-anchorX, -anchorY, -anchorZ);
			absoluteTransform.translateLocal(
					superState.position[0],
					superState.position[1],
					superState.position[2]);
		}
		// Appends the root's own local matrix, or this layer's own when it has no superlayer.
		copyMatrixValues(tempMatrixValues, absoluteTransform);
		tempMatrix.setValues(tempMatrixValues);
		matrix.postConcat(tempMatrix);
	}
	
	/**
	 * Linear scan that returns the first animation whose key equals the given key, or null when
	 * none does.
	 */
	private static Animation2 findAnimation(ObjectList animations, String key) {
		final int n = animations.getSize();
		final Pair[] data = (Pair[]) animations.getElements();
		Animation2 result = null;
		for (int i = 0; i < n; i++) {
			final Pair pair = data[i];
			if (key.equals(pair.first)) {
				result = (Animation2) pair.second;
				break;
			}
		}
		return result;
	}
	
	/**
	 * Moves a StatefulAnimation from Idle to Running the first time it is found active; other
	 * states and other animation types are left as they are.
	 */
	private static void startAnimation(Animation2 animation) {
		if (animation instanceof StatefulAnimation && animation.getState() == AnimationState.Idle) {
			((StatefulAnimation) animation).setState(AnimationState.Running);
		}
	}
	
	/**
	 * Writes into initialValue what an animation active at now gives for property, so a new
	 * implicit tween starts from the value on screen rather than the model value. Groups pass
	 * their children a time relative to the group's begin time: now 1500 with a group begin of
	 * 1000 gives the children 500. An animation that is not active but past its end is marked
	 * Finished instead.
	 */
	private static void updateProperty(Animation2 animation, AnimatedProperty property, Object initialValue, long now) {
		if (animation.isActiveAt(now)) {
			startAnimation(animation);
			if (animation instanceof PropertyAnimation) {
				final PropertyAnimation propertyAnimation = (PropertyAnimation) animation;
				if (propertyAnimation.getProperty() == property) {
					propertyAnimation.applyValue(now, initialValue);
				}
			} else if (animation instanceof AnimationGroup) {
				final AnimationGroup animationGroup = (AnimationGroup) animation;
				final long relativeTime = now - animationGroup.getBeginTime();
				for (Iterator i = animationGroup.getChildren().iterator(); i.hasNext();) {
					updateProperty((Animation2) i.next(), property, initialValue, relativeTime);
				}
			}
		} else if (animation.isFinishedAt(now)) {
			finishAnimation(animation);
		}
	}
	
	/**
	 * Writes the animation's value at now into the presentation field matching its property; a
	 * null target skips that property. Groups recurse with group-relative time, and an animation
	 * no longer active but finished is marked Finished.
	 */
	private static void applyValues(Animation2 animation, final float[] opacity, final float[] bounds, final float[] anchorPoint, final float[] position, final float[] scale, final Matrix4 transform, final Matrix4 sublayerTransform, long now) {
		if (animation.isActiveAt(now)) {
			startAnimation(animation);
			if (animation instanceof PropertyAnimation) {
				final PropertyAnimation propertyAnimation = (PropertyAnimation) animation;
				switch (propertyAnimation.getProperty()) {
				case ALPHA:
					if (opacity != null) {
						propertyAnimation.applyValue(now, opacity);
					}
					break;
				case BOUNDS:
					if (bounds != null) {
						propertyAnimation.applyValue(now, bounds);
					}
					break;
				case ANCHOR_POINT:
					if (anchorPoint != null) {
						propertyAnimation.applyValue(now, anchorPoint);
					}
					break;
				case POSITION:
					if (position != null) {
						propertyAnimation.applyValue(now, position);
					}
					break;
				case SCALE:
					if (scale != null) {
						propertyAnimation.applyValue(now, scale);
					}
					break;
				case TRANSFORM:
					if (transform != null) {
						propertyAnimation.applyValue(now, transform);
					}
					break;
				case SUBLAYER_TRANSFORM:
					if (sublayerTransform != null) {
						propertyAnimation.applyValue(now, sublayerTransform);
					}
					break;
				}
			} else if (animation instanceof AnimationGroup) {
				final AnimationGroup animationGroup = (AnimationGroup) animation;
				final long relativeTime = now - animationGroup.getBeginTime();
				for (Iterator i = animationGroup.getChildren().iterator(); i.hasNext();) {
					applyValues((Animation2) i.next(), opacity, bounds, anchorPoint, position, scale, transform, sublayerTransform, relativeTime);
				}
			}
		} else if (animation.isFinishedAt(now)) {
			finishAnimation(animation);
		}
	}
	
	/**
	 * Must run before the model transform is overwritten, since the tween's start is read from it.
	 * With an enabled transaction, the start is the model transform adjusted by any animation
	 * active at the transaction's begin time; the tween then replaces and cancels any earlier
	 * implicit transform tween.
	 */
	private void addTransformAnimation(Matrix4 toTransform) {
		final Transaction transaction = Transaction.current();
		if (transaction.isEnabled()) {
			final Matrix4 fromTransform = new Matrix4(modelState.transform);
			updateProperties(animations, AnimatedProperty.TRANSFORM, fromTransform, transaction.getBeginTime());
			Tween tween = new Tween(
					AnimatedProperty.TRANSFORM,
					TransformState.FACTORY,
					transaction.getBeginTime(),
					transaction.getDuration(),
					fromTransform,
					toTransform,
					transaction.getTimingFunction());
			putAnimation(animations, "ImplicitTransformAnimationKey", tween);
		}
	}
	
	/**
	 * Replaces an entry with the same key in its current slot, keeping its place in the apply
	 * order, and cancels the old animation; otherwise appends.
	 */
	private static void putAnimation(ObjectList animations, String key, Animation2 animation) {
		final int n = animations.getSize();
		final Pair[] data = (Pair[]) animations.getElements();
		for (int i = 0; i < n; i++) {
			final Pair pair = data[i];
			if (key.equals(pair.first)) {
				data[i] = new Pair(key, animation);
				cancelAnimation((Animation2) pair.second);
				return;
			}
		}
		animations.add(new Pair(key, animation));
	}
	
	/**
	 * Runs updateProperty for each stored animation in list order, so later ones act on the value
	 * left by earlier ones.
	 */
	private static void updateProperties(ObjectList animations, AnimatedProperty property, Object initialValue, long now) {
		final int n = animations.getSize();
		final Pair[] data = (Pair[]) animations.getElements();
		for (int i = 0; i < n; i++) {
			updateProperty((Animation2) data[i].second, property, initialValue, now);
		}
	}
	
	/**
	 * Per-frame recursion: prunes finished animations and rebuilds presentation state. It then
	 * updates children in insertion order, passing localTransform, which by then holds this
	 * layer's sublayer transform, as their parent transform.
	 */
	private void updateLayerTree(Matrix4 parentTransform, long now) {
		removeFinishedAnimations(now);
		updateRenderState(parentTransform, now);
		for (LayerNode node = sublayerList.next; node != sublayerList; node = node.next) {
			final Layer sublayer = (Layer) node.value;
			sublayer.updateLayerTree(localTransform, now);
		}
		final int n = sublayers.getSize();
		final LayerNode[] data = (LayerNode[]) sublayers.getElements();
		// Sorting only reorders the draw array; the linked list keeps insertion order for updates
		// and getSublayers.
		Arrays.sort(data, 0, n, zOrderComparator);
	}
	
	/**
	 * Same pattern as addTransformAnimation for the four bounds values x, y, width and height,
	 * copied into a fresh array before setBounds overwrites them.
	 */
	private void addBoundsAnimation(float[] toBounds) {
		final Transaction transaction = Transaction.current();
		if (transaction.isEnabled()) {
			final float[] fromBounds = {
					modelState.bounds[0],
					modelState.bounds[1],
					modelState.bounds[2],
					modelState.bounds[3]
			};
			updateProperties(animations, AnimatedProperty.BOUNDS, fromBounds, transaction.getBeginTime());
			Tween tween = new Tween(
					AnimatedProperty.BOUNDS,
					FloatArrayValue.FACTORY,
					transaction.getBeginTime(),
					transaction.getDuration(),
					fromBounds,
					toBounds,
					transaction.getTimingFunction());
			putAnimation(animations, "ImplicitBoundsAnimationKey", tween);
		}
	}
	
	// Takes the 2D affine part of a column-major 4x4 matrix as 3x3 values for android.graphics.Matrix.
	private static void copyMatrixValues(float[] values, Matrix4 matrix) {
		// Column-major index is column times four plus row: m[12] and m[13] are x and y
		// translation, m[3], m[7] and m[15] form the bottom projective row, and the z row and
		// column are dropped.
		final float[] m = matrix.getValues();
		values[0] = m[0];
		values[1] = m[4];
		values[2] = m[12];
		
		values[3] = m[1];
		values[4] = m[5];
		values[5] = m[13];
		
		values[6] = m[3];
		values[7] = m[7];
		values[8] = m[15];
	}
	
	/**
	 * Start opacity is the model value adjusted by in-flight alpha animations; the tween receives
	 * its own one-element arrays for start and end.
	 */
	private void addAlphaAnimation(float toOpacity) {
		final Transaction transaction = Transaction.current();
		if (transaction.isEnabled()) {
			final float[] fromOpacity = {modelState.opacity[0]};
			updateProperties(animations, AnimatedProperty.ALPHA, fromOpacity, transaction.getBeginTime());
			Tween tween = new Tween(
					AnimatedProperty.ALPHA,
					FloatArrayValue.FACTORY,
					transaction.getBeginTime(),
					transaction.getDuration(),
					new float[]{fromOpacity[0]},
					new float[]{toOpacity},
					transaction.getTimingFunction());
			putAnimation(animations, "ImplicitAlphaAnimationKey", tween);
		}
	}
	
	/**
	 * Applies every stored animation in list order to the given presentation fields, so a later
	 * entry acts after earlier ones on the same field.
	 */
	private static void applyAllValues(ObjectList animations, float[] opacity, float[] bounds, float[] anchorPoint, float[] position, float[] scale, Matrix4 transform, Matrix4 sublayerTransform, long now) {
		final int n = animations.getSize();
		final Pair[] data = (Pair[]) animations.getElements();
		for (int i = 0; i < n; i++) {
			applyValues((Animation2) data[i].second, opacity, bounds, anchorPoint, position, scale, transform, sublayerTransform, now);
		}
	}
	
	/**
	 * Sets Idle or Running animations to Canceled, while Finished and Canceled ones keep their
	 * state; group children are canceled recursively whether or not the group itself is stateful.
	 */
	private static void cancelAnimation(Animation2 animation) {
		if (animation instanceof StatefulAnimation) {
			switch (animation.getState()) {
			case Idle:
			case Running:
				((StatefulAnimation) animation).setState(AnimationState.Canceled);
				break;
			}
		}
		if (animation instanceof AnimationGroup) {
			for (Iterator i = ((AnimationGroup) animation).getChildren().iterator(); i.hasNext();) {
				cancelAnimation((Animation2) i.next());
			}
		}
	}
	
	/**
	 * Sets Idle or Running animations to Finished, leaving other states alone, and recurses into
	 * group children the same way.
	 */
	private static void finishAnimation(Animation2 animation) {
		if (animation instanceof StatefulAnimation) {
			switch (animation.getState()) {
			case Idle:
			case Running:
				((StatefulAnimation) animation).setState(AnimationState.Finished);
				break;
			}
		}
		if (animation instanceof AnimationGroup) {
			for (Iterator i = ((AnimationGroup) animation).getChildren().iterator(); i.hasNext();) {
				finishAnimation((Animation2) i.next());
			}
		}
	}
	
	/**
	 * Removes and finishes each animation whose end has passed. After a removal the index stays
	 * put and n shrinks, so slot i is read again for the entry that moved down.
	 */
	private static void removeFinished(ObjectList animations, long now) {
		int n = animations.getSize();
		final Pair[] data = (Pair[]) animations.getElements();
		for (int i = 0; i < n;) {
			final Animation2 animation = (Animation2) data[i].second;
			if (animation.isFinishedAt(now)) {
				animations.removeAt(i);
				--n;
				finishAnimation(animation);
			} else {
				++i;
			}
		}
	}
	
	/**
	 * Links the parent first, then queues a fade-in from zero, then calls the onAttached hook.
	 */
	private void attachToSuperlayer(Layer superlayer) {
		this.superlayer = superlayer;
		addInitialAlphaAnimation();
		onAttached(superlayer);
	}
	
	private Layer asLayer() {
		return this;
	}
	
	/**
	 * Rebuilds presentation state from the model plus all animations at now, then derives the
	 * matrices from it. Starting from a fresh copy of the model each frame means an animation's
	 * effect disappears once it is removed.
	 */
	private void updateRenderState(Matrix4 parentTransform, long now) {
		presentationState.opacity[0] = modelState.opacity[0];
		System.arraycopy(modelState.bounds, 0, presentationState.bounds, 0, 4);
		System.arraycopy(modelState.anchorPoint, 0, presentationState.anchorPoint, 0, 3);
		System.arraycopy(modelState.position, 0, presentationState.position, 0, 3);
		System.arraycopy(modelState.scale, 0, presentationState.scale, 0, 3);
		presentationState.transform.set(modelState.transform);
		presentationState.sublayerTransform.set(modelState.sublayerTransform);
		applyAllValues(animations, presentationState.opacity, presentationState.bounds, presentationState.anchorPoint, presentationState.position, presentationState.scale, presentationState.transform, presentationState.sublayerTransform, now);
		
		final float anchorX = presentationState.bounds[0] + presentationState.bounds[2] * presentationState.anchorPoint[0];
		final float anchorY = presentationState.bounds[1] + presentationState.bounds[3] * presentationState.anchorPoint[1];
		final float anchorZ = presentationState.anchorPoint[2];
		
		localTransform.set(presentationState.transform);
		localTransform.scale(presentationState.scale[0], presentationState.scale[1], presentationState.scale[2]);
		localTransform.translate(-anchorX, -anchorY, -anchorZ);
		localTransform.translateLocal(
				presentationState.position[0],
				presentationState.position[1],
				presentationState.position[2]);
		
		// absoluteTransform combines parentTransform with the local matrix and feeds renderMatrix
		// and renderedPosition.
		absoluteTransform.multiplyInto(parentTransform, localTransform);
		// localTransform is reused for the sublayer transform between the anchor offsets;
		// updateLayerTree hands it to each child.
		localTransform.set(presentationState.sublayerTransform);
		localTransform.translate(-anchorX, -anchorY, -anchorZ);
		localTransform.translateLocal(anchorX, anchorY, anchorZ);
		
		copyMatrixValues(renderMatrixValues, absoluteTransform);
		renderMatrix.setValues(renderMatrixValues);
		
		// Divides the translation column by w: with m[15] = 2 and m[12] = 10 the rendered x is 5.
		final float[] m = absoluteTransform.getValues();
		renderedPosition[0] = m[12] / m[15];
		renderedPosition[1] = m[13] / m[15];
		renderedPosition[2] = m[14] / m[15];
	}
	
	/**
	 * Three-component version of the same implicit-tween pattern, including z.
	 */
	private void addAnchorPointAnimation(float[] toAnchorPoint) {
		final Transaction transaction = Transaction.current();
		if (transaction.isEnabled()) {
			final float[] fromAnchorPoint = {
					modelState.anchorPoint[0],
					modelState.anchorPoint[1],
					modelState.anchorPoint[2]
			};
			updateProperties(animations, AnimatedProperty.ANCHOR_POINT, fromAnchorPoint, transaction.getBeginTime());
			Tween tween = new Tween(
					AnimatedProperty.ANCHOR_POINT,
					FloatArrayValue.FACTORY,
					transaction.getBeginTime(),
					transaction.getDuration(),
					fromAnchorPoint,
					toAnchorPoint,
					transaction.getTimingFunction());
			putAnimation(animations, "ImplicitAnchorPointAnimationKey", tween);
		}
	}
	
	/**
	 * Depth-first check that stops at the first layer, this one or a descendant, with an animation
	 * active at now.
	 */
	private boolean hasAnimationsAtOrBelow(long now) {
		if (!hasAnimationsAt(now)) {
			for (LayerNode node = sublayerList.next; node != sublayerList; node = node.next) {
				final Layer sublayer = (Layer) node.value;
				if (sublayer.hasAnimationsAtOrBelow(now)) {
					return true;
				}
			}
			return false;
		}
		return true;
	}
	
	/**
	 * Only top-level entries are asked; a group answers for its children through its own
	 * isActiveAt.
	 */
	private static boolean hasActiveAnimation(ObjectList animations, long now) {
		final int n = animations.getSize();
		final Pair[] data = (Pair[]) animations.getElements();
		boolean result = false;
		for (int i = 0; i < n; i++) {
			final Animation2 animation = (Animation2) data[i].second;
			if (animation.isActiveAt(now)) {
				result = true;
				break;
			}
		}
		return result;
	}
	
	private void removeFinishedAnimations(long now) {
		removeFinished(animations, now);
	}
	
	/**
	 * Draws this layer and its subtree with renderMatrix concatenated onto the parent's canvas
	 * matrix, so transforms accumulate through nesting.
	 */
	private void drawTree(FrameClock c, Canvas canvas) {
		final int n = canvas.save(Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG);
		try {
			canvas.concat(renderMatrix);
			// An offscreen layer applies partial opacity to content and sublayers together. It is
			// made only when the bounds have positive width and height, and alpha is truncated, so
			// 0.5 gives 127.
			if (presentationState.opacity[0] < 1f && presentationState.bounds[2] > 0f && presentationState.bounds[3] > 0f) {
				canvas.saveLayerAlpha(
						presentationState.bounds[0],
						presentationState.bounds[1],
						presentationState.bounds[0] + presentationState.bounds[2],
						presentationState.bounds[1] + presentationState.bounds[3],
						(int) (0xFF * presentationState.opacity[0]),
						Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
			}
			// Children draw after the content, in the sorted array order.
			drawContent(c, canvas);
			final int m = sublayers.getSize();
			final LayerNode[] data = (LayerNode[]) sublayers.getElements();
			for (int i = 0; i < m; i++) {
				final Layer sublayer = (Layer) data[i].value;
				sublayer.drawTree(c, canvas);
			}
		} finally {
			// Restoring to the first save count also undoes the saveLayerAlpha, even if drawing
			// throws.
			canvas.restoreToCount(n);
		}
	}
	
	/**
	 * Same implicit-tween pattern for position.
	 */
	private void addPositionAnimation(float[] toPosition) {
		final Transaction transaction = Transaction.current();
		if (transaction.isEnabled()) {
			final float[] fromPosition = {
					modelState.position[0],
					modelState.position[1],
					modelState.position[2]
			};
			updateProperties(animations, AnimatedProperty.POSITION, fromPosition, transaction.getBeginTime());
			Tween tween = new Tween(
					AnimatedProperty.POSITION,
					FloatArrayValue.FACTORY,
					transaction.getBeginTime(),
					transaction.getDuration(),
					fromPosition,
					toPosition,
					transaction.getTimingFunction());
			putAnimation(animations, "ImplicitPositionAnimationKey", tween);
		}
	}
	
	/**
	 * Calls onDetached while superlayer is still set, then unlinks the layer and cancels and drops
	 * every animation.
	 */
	private void detach() {
		onDetached();
		superlayer = null;
		removeAllAnimations();
	}
	
	/**
	 * Fade-in on attach, from 0 to the model opacity, made only when opacity is above zero and the
	 * transaction is enabled. It replaces any pending implicit alpha tween and, unlike the
	 * setters, does not sample in-flight values.
	 */
	private void addInitialAlphaAnimation() {
		if (modelState.opacity[0] > 0f) {
			final Transaction transaction = Transaction.current();
			if (transaction.isEnabled()) {
				final Tween tween = new Tween(
						AnimatedProperty.ALPHA,
						FloatArrayValue.FACTORY,
						transaction.getBeginTime(),
						transaction.getDuration(),
						new float[]{0f},
						new float[]{modelState.opacity[0]},
						transaction.getTimingFunction());
				putAnimation(animations, "ImplicitAlphaAnimationKey", tween);
			}
		}
	}
	
	/**
	 * Hook called after the superlayer is set and the fade-in is queued.
	 */
	protected void onAttached(Layer superlayer) {
	}
	
	/**
	 * Hook called before the superlayer reference is cleared.
	 */
	protected void onDetached() {
	}
	
	/**
	 * Returns the model value, not the animated one.
	 */
	public Vector3 getPosition() {
		return modelState.getPosition();
	}
	
	public Rect2 getBounds() {
		return modelState.getBounds();
	}
	
	public Layer getSuperlayer() {
		return superlayer;
	}
	
	/**
	 * Recurses up the parent chain; a layer without a superlayer is its own root.
	 */
	public Layer getRootLayer() {
		return superlayer != null ? superlayer.getRootLayer() : asLayer();
	}
	
	/**
	 * Returns a new list in insertion order, which can differ from drawing order after depth
	 * sorting.
	 */
	public List getSublayers() {
		final List result = new ArrayList(sublayers.getSize());
		for (LayerNode node = sublayerList.next; node != sublayerList; node = node.next) {
			final Layer sublayer = (Layer) node.value;
			result.add(sublayer);
		}
		return result;
	}
	
	public Animation2 getAnimation(String key) {
		return findAnimation(animations, key);
	}
	
	/**
	 * The clock is not used; this returns the live presentation state from the last update, which
	 * the next update overwrites.
	 */
	public PresentationSource getPresentation(FrameClock clock) {
		return presentationState;
	}
	
	/**
	 * Maps p from dstLayer's coordinates up to the root through dstLayer's model transforms, then
	 * into this layer's coordinates through the inverse of this layer's chain. If that chain
	 * cannot be inverted, Matrix.invert leaves inverseMatrix as identity and the point stays in
	 * root coordinates.
	 */
	public Vector2 convertPointToLayer(Vector2 p, Layer dstLayer) {
		final float[] matrixValues = new float[2];
		matrixValues[0] = p.getX();
		matrixValues[1] = p.getY();
		final Matrix tempMatrix = new Matrix();
		dstLayer.appendRenderTransform(tempMatrix);
		tempMatrix.mapPoints(matrixValues);
		// Reset so that this layer's chain is not appended onto dstLayer's.
		tempMatrix.reset();
		
		appendRenderTransform(tempMatrix);
		Matrix inverseMatrix = new Matrix();
		tempMatrix.invert(inverseMatrix);
		inverseMatrix.mapPoints(matrixValues);
		return new Vector2(matrixValues[0], matrixValues[1]);
	}
	
	/**
	 * Reverse direction: maps from this layer's coordinates up to the root, then into srcLayer's
	 * coordinates through the inverse of its chain.
	 */
	public Vector2 convertPointFromLayer(Vector2 p, Layer srcLayer) {
		final float[] matrixValues = new float[2];
		matrixValues[0] = p.getX();
		matrixValues[1] = p.getY();
		final Matrix tempMatrix = new Matrix();
		appendRenderTransform(tempMatrix);
		tempMatrix.mapPoints(matrixValues);
		tempMatrix.reset();
		
		srcLayer.appendRenderTransform(tempMatrix);
		Matrix inverseMatrix = new Matrix();
		tempMatrix.invert(inverseMatrix);
		inverseMatrix.mapPoints(matrixValues);
		return new Vector2(matrixValues[0], matrixValues[1]);
	}
	
	/**
	 * Finds the child by identity in the draw array, removes it from both the array and the linked
	 * list, and detaches it; returns false if the layer is not a child.
	 */
	public boolean removeSublayer(Layer sublayer) {
		final int n = sublayers.getSize();
		final LayerNode[] data = (LayerNode[]) sublayers.getElements();
		boolean result = false;
		for (int i = 0; i < n; i++) {
			final LayerNode node = data[i];
			if (node.value == sublayer) {
				sublayers.removeAt(i);
				node.previous.next = node.next;
				node.next.previous = node.previous;
				sublayer.detach();
				result = true;
				break;
			}
		}
		return result;
	}
	
	/**
	 * The tween is added before the model changes so that its start is the old value; an equal
	 * value adds nothing.
	 */
	public void setOpacity(float opacity) {
		if (modelState.opacity[0] != opacity) {
			addAlphaAnimation(opacity);
			modelState.opacity[0] = opacity;
		}
	}
	
	/**
	 * Copies the components into a new array that the tween receives, then into the model; an
	 * unchanged position adds no tween.
	 */
	public void setPosition(Vector3 position) {
		final float[] newValue = {
				position.getX(),
				position.getY(),
				position.getZ()
		};
		if (modelState.position[0] != newValue[0]
				|| modelState.position[1] != newValue[1]
				|| modelState.position[2] != newValue[2]) {
			addPositionAnimation(newValue);
			System.arraycopy(newValue, 0, modelState.position, 0, 3);
		}
	}
	
	/**
	 * The z component is always set to 0.
	 */
	public void setAnchorPoint(Vector2 anchorPoint) {
		final float[] newValue = {
				anchorPoint.getX(),
				anchorPoint.getY(),
				0f
		};
		if (modelState.anchorPoint[0] != newValue[0]
				|| modelState.anchorPoint[1] != newValue[1]
				|| modelState.anchorPoint[2] != newValue[2]) {
			addAnchorPointAnimation(newValue);
			System.arraycopy(newValue, 0, modelState.anchorPoint, 0, 3);
		}
	}
	
	/**
	 * Bounds are stored as x, y, width and height; a change in any one of the four triggers a
	 * tween.
	 */
	public void setBounds(Rect2 bounds) {
		final float[] newValue = {
				bounds.getPosition().getX(),
				bounds.getPosition().getY(),
				bounds.getSize().getWidth(),
				bounds.getSize().getHeight()
		};
		if (modelState.bounds[0] != newValue[0]
				|| modelState.bounds[1] != newValue[1]
				|| modelState.bounds[2] != newValue[2]
				|| modelState.bounds[3] != newValue[3]) {
			addBoundsAnimation(newValue);
			System.arraycopy(newValue, 0, modelState.bounds, 0, 4);
		}
	}
	
	/**
	 * A null transform means identity; a tween is added only when the matrix actually changes.
	 */
	public void setTransform(MatrixBase transform) {
		if (transform != null) {
			final Matrix4 matrix = new Matrix4(transform.toArray());
			if (!modelState.transform.equals(matrix)) {
				addTransformAnimation(matrix);
				modelState.transform.set(matrix);
			}
		} else {
			if (!modelState.transform.isIdentity()) {
				addTransformAnimation(new Matrix4());
				modelState.transform.reset();
			}
		}
	}
	
	/**
	 * Entry point for drawing a root: it shifts the canvas by minus the bounds origin so that this
	 * origin lands at the canvas origin, and bounds at (10, 20) draw at (0, 0). This layer's own
	 * renderMatrix and opacity are not applied here, only its children's through drawTree.
	 */
	public void draw(FrameClock c, Canvas canvas) {
		final int n = canvas.save(Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG);
		try {
			canvas.translate(
					-presentationState.bounds[0],
					-presentationState.bounds[1]);
			drawContent(c, canvas);
			final int m = sublayers.getSize();
			final LayerNode[] data = (LayerNode[]) sublayers.getElements();
			for (int i = 0; i < m; i++) {
				final Layer sublayer = (Layer) data[i].value;
				sublayer.drawTree(c, canvas);
			}
		} finally {
			canvas.restoreToCount(n);
		}
	}
	
	/**
	 * A begin time of 0 is replaced by the current animation clock; an existing animation with the
	 * same key is replaced and canceled.
	 */
	public void addAnimation(String key, Animation2 animation) {
		final long now = AnimationUtils.currentAnimationTimeMillis();
		if (animation.getBeginTime() == 0) {
			animation.setBeginTime(now);
		}
		putAnimation(animations, key, animation);
	}
	
	/**
	 * Overridable check used by hasAnimationsAtOrBelow.
	 */
	protected boolean hasAnimationsAt(long now) {
		return hasActiveAnimation(animations, now);
	}
	
	/**
	 * Detaches the layer from any current parent first, so re-adding a child moves it to the end.
	 * The node is then appended to both the draw array and the tail of the linked list before
	 * attaching.
	 */
	public void addSublayer(Layer sublayer) {
		sublayer.removeFromSuperlayer();
		final LayerNode node = new LayerNode(
				sublayer,
				sublayerList.previous,
				sublayerList);
		sublayers.add(node);
		sublayerList.previous.next = node;
		sublayerList.previous = node;
		sublayer.attachToSuperlayer(asLayer());
	}
	
	/**
	 * Places the node at index in the draw array but still at the tail of the linked list, so
	 * update order and getSublayers ignore index; the next depth sort can reorder the array again.
	 */
	public void insertSublayer(Layer sublayer, int index) {
		sublayer.removeFromSuperlayer();
		final LayerNode node = new LayerNode(
				sublayer,
				sublayerList.previous,
				sublayerList);
		sublayers.insert(index, node);
		sublayerList.previous.next = node;
		sublayerList.previous = node;
		sublayer.attachToSuperlayer(asLayer());
	}
	
	/**
	 * removeSublayer normally detaches this layer and clears superlayer; the second check detaches
	 * it directly when the parent did not list it.
	 */
	public void removeFromSuperlayer() {
		if (superlayer != null) {
			superlayer.removeSublayer(asLayer());
			if (superlayer != null) {
				detach();
			}
		}
	}
	
	/**
	 * Cancels each animation before clearing the list.
	 */
	public void removeAllAnimations() {
		final int n = animations.getSize();
		final Pair[] data = (Pair[]) animations.getElements();
		for (int i = 0; i < n; i++) {
			cancelAnimation((Animation2) data[i].second);
		}
		animations.clear();
	}
	
	/**
	 * Per-frame driver for a root layer: drops this thread's transaction stack, updates the tree
	 * from identity, and returns whether any animation in the tree is still active at the same
	 * time.
	 */
	public boolean advanceAnimations() {
		final long now = AnimationUtils.currentAnimationTimeMillis();
		Transaction.discardAll();
		updateLayerTree(IDENTITY_MATRIX, now);
		return hasAnimationsAtOrBelow(now);
	}
	
	/**
	 * Same check that advanceAnimations returns, without updating any state.
	 */
	public boolean hasActiveAnimations() {
		return hasAnimationsAtOrBelow(
				AnimationUtils.currentAnimationTimeMillis());
	}
	
	/**
	 * Subclass hook, called with the canvas already in this layer's coordinates and before
	 * sublayers are drawn.
	 */
	protected void drawContent(FrameClock c, Canvas canvas) {
	}
}
