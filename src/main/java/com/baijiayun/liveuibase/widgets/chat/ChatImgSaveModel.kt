/*
 * Carries a chat image for saving, either as GIF source text or as bitmap bytes; the GIF
 * constructor leaves bitmapSrc null.
 */
package com.baijiayun.liveuibase.widgets.chat

class ChatImgSaveModel {

    var gifSrc = ""
    var isGif: Boolean
    var bitmapSrc: ByteArray?


    constructor(isGif: Boolean, bitmapSrc: ByteArray?) {
        this.isGif = isGif
        this.bitmapSrc = bitmapSrc
    }

    constructor(isGif: Boolean, gifSrc: String) {
        this.isGif = isGif
        this.bitmapSrc = null
        this.gifSrc = gifSrc
    }

}
