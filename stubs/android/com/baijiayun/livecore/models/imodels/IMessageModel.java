// Stand-in for the BaiJiaYun live SDK (com.baijiayun.livecore, vendor SDK no registry here serves): only the members this app calls.
package com.baijiayun.livecore.models.imodels;

import com.baijiayun.livecore.context.LPConstants;
import java.util.Date;

public interface IMessageModel {
    IUserModel getFrom();
    String getContent();
    LPConstants.MessageType getMessageType();
    Date getTime();
    String getUrl();
}
