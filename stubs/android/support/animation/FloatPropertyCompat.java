// Stand-in for the support library's dynamic-animation, which no registry here serves: a property
// that a spring animates, read and written through getValue and setValue.
package android.support.animation;

public abstract class FloatPropertyCompat<T> {
    public FloatPropertyCompat(String name) {
    }

    public abstract float getValue(T object);

    public abstract void setValue(T object, float value);
}
