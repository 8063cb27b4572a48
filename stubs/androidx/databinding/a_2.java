package androidx.databinding;

/**
 * Stand-in for AndroidX Data Binding's {@code Observable} (not served by Maven Central), under the
 * name the files use: {@code a} adds and {@code b} removes a property-change callback.
 */
public interface a_2 {
    void a(OnPropertyChangedCallback callback);

    void b(OnPropertyChangedCallback callback);

    abstract class OnPropertyChangedCallback {
        public abstract void onPropertyChanged(a_2 sender, int propertyId);
    }
}
