package core.bus;

import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Observer;

import java.util.HashMap;
import java.util.Map;

/**
 * App-wide LiveData channels by key: one screen posts, another observes. A channel forgets its
 * value when its last observer goes, so a later observer does not get an old value at once.
 */
public class LiveDataBus {
    private static final Map<String, MutableLiveData<Object>> CHANNELS = new HashMap<>();

    @SuppressWarnings("unchecked")
    public static synchronized <T> MutableLiveData<T> get(String key, Class<T> type) {
        MutableLiveData<Object> channel = CHANNELS.get(key);
        if (channel == null) {
            channel = new MutableLiveData<Object>() {
                @Override
                public void removeObserver(Observer<Object> observer) {
                    super.removeObserver(observer);
                    if (!hasObservers()) {
                        setValue(null);
                    }
                }
            };
            CHANNELS.put(key, channel);
        }
        return (MutableLiveData<T>) (MutableLiveData<?>) channel;
    }
}
