package androidx.databinding;

/**
 * Stand-in for AndroidX Data Binding's {@code Observable} (not served by Maven Central): adds and
 * removes a property-change callback.
 */
public interface Observable {
    void addOnPropertyChangedCallback(OnPropertyChangedCallback callback);

    void removeOnPropertyChangedCallback(OnPropertyChangedCallback callback);

    abstract class OnPropertyChangedCallback {
        public abstract void onPropertyChanged(Observable sender, int propertyId);
    }
}
