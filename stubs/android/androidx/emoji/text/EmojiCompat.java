// Stand-in for androidx.emoji:emoji 1.1.0 (EmojiCompat), which no registry here serves: only the members this app calls.
// init() keeps the instance and reports onInitialized to the callbacks registered on the config.
package androidx.emoji.text;

import java.util.LinkedHashSet;
import java.util.Set;

public class EmojiCompat {
    private static volatile EmojiCompat sInstance;

    public static EmojiCompat init(Config config) {
        EmojiCompat compat = new EmojiCompat();
        sInstance = compat;
        for (InitCallback callback : config.mInitCallbacks) callback.onInitialized();
        return compat;
    }

    public abstract static class Config {
        final Set<InitCallback> mInitCallbacks = new LinkedHashSet<>();
        boolean mReplaceAll;

        protected Config() {
        }

        public Config setReplaceAll(boolean replaceAll) {
            mReplaceAll = replaceAll;
            return this;
        }

        public Config registerInitCallback(InitCallback initCallback) {
            mInitCallbacks.add(initCallback);
            return this;
        }
    }

    public abstract static class InitCallback {
        public void onInitialized() {
        }

        public void onFailed(Throwable throwable) {
        }
    }
}
