/*
 * Handles tags Html skips: each opening li starts a new line with a bullet.
 */
package app.wechat

import android.text.Editable
import android.text.Html
import org.xml.sax.XMLReader

/**
 * 富文本中 Html 不支持的标签：列表项另起一行并加圆点
 */
class TagHandler : Html.TagHandler {
    override fun handleTag(opening: Boolean, tag: String, output: Editable, xmlReader: XMLReader) {
        if (opening && tag.equals("li", true)) output.append("\n• ")
    }
}
