// Stand-in for the BaiJiaYun live SDK LPConstants (com.baijiayun.livecore, vendor SDK no registry here serves): only the members this app calls.
package com.baijiayun.livecore.context;

public class LPConstants {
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
