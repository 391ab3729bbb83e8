// Stand-in for androidx.emoji:emoji-bundled 1.1.0 (BundledEmojiCompatConfig), which no registry here serves: only the members this app calls.
package androidx.emoji.bundled;

import android.content.Context;
import androidx.emoji.text.EmojiCompat;

public class BundledEmojiCompatConfig extends EmojiCompat.Config {
    public BundledEmojiCompatConfig(Context context) {
        super();
    }
}
