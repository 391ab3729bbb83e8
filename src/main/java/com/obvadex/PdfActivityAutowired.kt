/*
 * Copies the path and file_name extras from the activity's intent into PdfActivity when init calls
 * ARouter inject. When the intent has no extras or lacks a key, the field keeps its current value.
 * Each call also looks up a SerializationService.
 */
package com.obvadex

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `PdfActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null

    override fun inject(`object`: Any?) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        val pdfActivity = `object` as PdfActivity
        val bundle = pdfActivity.intent.extras
        pdfActivity.path = if (null == bundle) pdfActivity.path else bundle.getString("path", pdfActivity.path)
        val bundle2 = pdfActivity.intent.extras
        pdfActivity.fileName = if ((null == bundle2)) pdfActivity.fileName else bundle2.getString("file_name", pdfActivity.fileName)
    }
}
