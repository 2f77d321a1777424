package core.bus;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Observer;

import java.util.HashMap;
import java.util.Map;

/**
 * App-wide LiveData channels by key: one screen posts, another observes. A channel that nobody
 * observes drops its old value when one starts observing, so the observer does not get it at once.
 */
public class LiveDataBus {
    private static final Map<String, MutableLiveData<Object>> CHANNELS = new HashMap<>();

    @SuppressWarnings("unchecked")
    public static synchronized <T> MutableLiveData<T> get(String key, Class<T> type) {
        MutableLiveData<Object> channel = CHANNELS.get(key);
        if (channel == null) {
            channel = new MutableLiveData<Object>() {
                @Override
                public void observe(LifecycleOwner owner, Observer<Object> observer) {
                    if (!hasObservers()) {
                        setValue(null);
                    }
                    super.observe(owner, observer);
                }
            };
            CHANNELS.put(key, channel);
        }
        return (MutableLiveData<T>) (MutableLiveData<?>) channel;
    }
}
