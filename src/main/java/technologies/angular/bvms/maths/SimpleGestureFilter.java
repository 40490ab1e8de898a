package technologies.angular.bvms.maths;

import android.app.Activity;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Turns the touch events an activity hands over into swipes and double taps for its listener.
 * Directions: 1 up, 2 down, 3 left (finger moves to the left), 4 right.
 */
public class SimpleGestureFilter extends GestureDetector.SimpleOnGestureListener {

	public final static int SWIPE_UP = 1;
	public final static int SWIPE_DOWN = 2;
	public final static int SWIPE_LEFT = 3;
	public final static int SWIPE_RIGHT = 4;

	/**
	 * Both thresholds are in pixels, the second in pixels per second. A swipe must pass both in
	 * its main direction.
	 */
	private final static int SWIPE_MIN_DISTANCE = 100;
	private final static int SWIPE_MIN_VELOCITY = 100;

	private GestureDetector m_detector;
	private SimpleGestureListener m_listener;

	public SimpleGestureFilter(Activity context, SimpleGestureListener listener) {
		m_detector = new GestureDetector(context, this);
		m_listener = listener;
	}

	/**
	 * The owning activity must forward every touch event here, or no gesture is detected.
	 */
	public void onTouchEvent(MotionEvent event) {
		m_detector.onTouchEvent(event);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// A fling without both its start and end events is ignored.
		if (e1 == null || e2 == null)
			return false;
		float xDistance = Math.abs(e1.getX() - e2.getX());
		float yDistance = Math.abs(e1.getY() - e2.getY());
		velocityX = Math.abs(velocityX);
		velocityY = Math.abs(velocityY);

		// The larger movement decides whether it is a horizontal or a vertical swipe
		if (xDistance >= yDistance) {
			if (xDistance < SWIPE_MIN_DISTANCE || velocityX < SWIPE_MIN_VELOCITY)
				return false;
			if (e1.getX() > e2.getX())
				m_listener.onSwipe(SWIPE_LEFT);
			else
				m_listener.onSwipe(SWIPE_RIGHT);
		} else {
			if (yDistance < SWIPE_MIN_DISTANCE || velocityY < SWIPE_MIN_VELOCITY)
				return false;
			if (e1.getY() > e2.getY())
				m_listener.onSwipe(SWIPE_UP);
			else
				m_listener.onSwipe(SWIPE_DOWN);
		}
		// Returns true only after a swipe has been reported.
		return true;
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		m_listener.onDoubleTap();
		return true;
	}

	public interface SimpleGestureListener {
		void onSwipe(int direction);

		void onDoubleTap();
	}
}
