// Stand-in for the BaiJiaYun playback SDK (com.baijiayun.playback, vendor SDK no registry here serves): only the members this app calls.
package com.baijiayun.playback.context;

public class PBConstants {
    public enum LPUserType {
        Student,
        Teacher,
        Assistant,
        Visitor
    }

    public enum MessageType {
        Text,
        Emoji,
        EmojiWithName,
        Image
    }
}
