// Stand-in for the BaiJiaYun playback SDK (com.baijiayun.playback, vendor SDK no registry here serves): only the members this app calls.
package com.baijiayun.playback.bean.models.imodels;

import com.baijiayun.playback.context.PBConstants;
import java.util.Date;

public interface IMessageModel {
    IUserModel getFrom();

    String getContent();

    PBConstants.MessageType getMessageType();

    Date getTime();

    String getUrl();
}
