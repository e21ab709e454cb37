package app.cache;

import android.content.Context;

import app.crypto.KeyProvider;
import app.storage.ValueStore;

/**
 * Both reads fetch the storage key from KeyProvider on every call; callers pass only path and key.
 */
public class CacheHelper {
    public static String readValue(String path, String key, Context context) {
        ValueStore cache = ValueStore.getInstance(context);
        return cache.read(path, key, getStorageKey(context));
    }

    public static void readValueAsync(String path, String key, Context context, ResultCallback callback) {
        ValueStore cache = ValueStore.getInstance(context);
        cache.readAsync(path, key, getStorageKey(context), callback);
    }

    public static String getStorageKey(Context ctx) {
        return KeyProvider.getKey(ctx);
    }

}
