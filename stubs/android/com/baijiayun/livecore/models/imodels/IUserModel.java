// Stand-in for the BaiJiaYun live SDK (com.baijiayun.livecore, vendor SDK no registry here serves): only the members this app calls.
package com.baijiayun.livecore.models.imodels;

import com.baijiayun.livecore.context.LPConstants;

public interface IUserModel {
    String getUserId();
    String getName();
    LPConstants.LPUserType getType();
}
