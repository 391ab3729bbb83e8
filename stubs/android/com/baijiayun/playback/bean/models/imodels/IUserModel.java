// Stand-in for the BaiJiaYun playback SDK (com.baijiayun.playback, vendor SDK no registry here serves): only the members this app calls.
package com.baijiayun.playback.bean.models.imodels;

import com.baijiayun.playback.context.PBConstants;

public interface IUserModel {
    String getName();

    PBConstants.LPUserType getType();
}
