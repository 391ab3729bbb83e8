// Stand-in for ENViews' ENDownloadView (moe.codeest:enviews, GSYVideoPlayer's loading animation), which no registry here serves: only the members this app calls; it draws nothing.
package moe.codeest.enviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class ENDownloadView extends View {
    public ENDownloadView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void start() {
    }

    public void stop() {
    }
}
