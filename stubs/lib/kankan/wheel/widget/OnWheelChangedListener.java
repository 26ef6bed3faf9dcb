// Part of a small working replacement for kankan's android-wheel (not served as a jar).
package kankan.wheel.widget;

public interface OnWheelChangedListener {
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
