/*
 * Builds a playback room for a video, preferring a finished local download over streaming, and
 * turns bracketed emoticon tokens in chat text into inline images. createPlaybackRoom reads the
 * downloaded-file record by dutyId. Only when a record exists does it ask createOfflineRoom, which
 * returns null on any miss so that createOnlineRoom is used instead. Both highlight functions run
 * the same regex scan and differ only in where they look up image URLs.
 */
package app.video

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.DynamicDrawableSpan
import android.widget.TextView
import com.baijiayun.BJYPlayerSDK
import com.baijiayun.download.constant.TaskStatus
import com.baijiayun.liveuibase.widgets.chat.CenterImageSpan
import com.baijiayun.liveuibase.widgets.chat.URLImageParser
import com.baijiayun.livecore.models.imodels.IExpressionModel
import com.baijiayun.playback.PBRoom
import java.util.regex.Matcher
import java.util.regex.Pattern
import app.base.ext.logWithTag
import sx.common.bean.video.Video
import sx.common.download.BaiJiaDownloader
import sx.common.download.findTask
import sx.common.room.AppDatabase
import sx.common.room.bean.FileInfo
import toast.ToastUtil


fun Video.createPlaybackRoom(context: Context): PBRoom {
    (this.domain + " - " + roomId + " - " + sessionId).logWithTag("BaiJia")
    //查询是否已下载
    val fileInfo: FileInfo? = AppDatabase.getInstance().fileDao().get(dutyId)
    // No stored record means the video was never downloaded, so streaming is the only option.
    return if (fileInfo == null) {
        createOnlineRoom(context)
    } else {
        // The elvis fallback also covers a record whose state isn't 5, a missing task or an
        // unfinished task.
        createOfflineRoom(fileInfo, context) ?: createOnlineRoom(context)
    }
}

private fun createOfflineRoom(fileInfo: FileInfo, context: Context): PBRoom? {
    // 5: 已下载完成
    if (fileInfo.downloadState == 5) {
        val downloadTask = BaiJiaDownloader.getInstance().findTask(
            fileInfo.roomId?.toLong() ?: 0L,
            fileInfo.sessionId
        )
        downloadTask?.let {
            // A record marked complete can still have a task that isn't Finish; that case shows a
            // toast and falls through to null.
            if (it.taskStatus == TaskStatus.Finish) {
                return BJYPlayerSDK.newPlaybackRoom(
                    context,
                    it.videoDownloadInfo,
                    it.signalDownloadInfo
                )
            } else {
                ToastUtil.show("缓存加载失败")
            }
        }
    }
    return null
}

/**
 * Streams from the server using the video's roomId (0 when null), sessionId and token.
 */
private fun Video.createOnlineRoom(context: Context): PBRoom {
    return BJYPlayerSDK.newPlaybackRoom(
        context,
        roomId?.toLong() ?: 0,
        sessionId,
        token
    )
}


/**
 * 把文本中与表情匹配的占位符替换为表情图片
 * @param expressions List<IExpressionModel>
 * @param content String
 * @param textView TextView
 * @return SpannableStringBuilder
 */
fun highlightExpressions(
    expressions: List<IExpressionModel>,
    content: String,
    textView: TextView
): SpannableStringBuilder {
    // Matches '[' then one or more ASCII letters, digits or CJK ideographs then ']'; in "hi
    // [smile]!" the token "[smile]" spans indices 3 to 10.
    val p: Pattern = Pattern.compile("\\[[a-zA-Z0-9\u4e00-\u9fa5]+]")
    val m: Matcher = p.matcher(content)
    val builder = SpannableStringBuilder(content)
    while (m.find()) {
        val tempText = m.group()
        for (expressionModel in expressions) {
            // Containment, not equality: a key that is only part of the token still matches. The
            // first matching model in list order sets the span.
            if (tempText.contains(expressionModel.key) || tempText.contains(expressionModel.name) || tempText.contains(
                    expressionModel.nameEn
                )
            ) {
                val imageParser2 = URLImageParser(textView, textView.textSize)
                val drawable = imageParser2.getDrawable(expressionModel.url)
                // The span covers the whole token, brackets included, so the placeholder is drawn
                // as the picture; drawable!! throws if the parser yields null.
                builder.setSpan(
                    CenterImageSpan(drawable!!,
                        DynamicDrawableSpan.ALIGN_BASELINE),
                    m.start(),
                    m.end(),
                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE
                )

                builder.removeSpan(tempText)
                break
            }
        }
    }
    return builder
}

fun highlightExpressionsByMap(
    expressions: Map<String, String>,
    content: String,
    textView: TextView
): SpannableStringBuilder {
    val p: Pattern = Pattern.compile("\\[[a-zA-Z0-9\u4e00-\u9fa5]+]")
    val m: Matcher = p.matcher(content)
    val builder = SpannableStringBuilder(content)
    while (m.find()) {
        val tempText = m.group()
        // Keys are tried in the map's iteration order, and a key found anywhere inside the token
        // wins, so overlapping keys depend on that order.
        for (key in expressions.keys) {
            if (tempText.contains(key)) {
                val imageParser2 = URLImageParser(textView, textView.textSize)
                val drawable = imageParser2.getDrawable(expressions[key])
                builder.setSpan(
                    CenterImageSpan(drawable!!,
                        DynamicDrawableSpan.ALIGN_BASELINE),
                    m.start(),
                    m.end(),
                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE
                )

                builder.removeSpan(tempText)
                break
            }
        }
    }
    return builder
}
