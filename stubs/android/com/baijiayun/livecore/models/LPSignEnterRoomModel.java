// Stand-in for the BaiJiaYun live SDK LPSignEnterRoomModel (com.baijiayun.livecore, vendor SDK no registry here serves): only the members this app calls.
// A plain Serializable holder of the signed room-entry parameters.
package com.baijiayun.livecore.models;

import com.baijiayun.livecore.context.LPConstants;
import java.io.Serializable;

public class LPSignEnterRoomModel implements Serializable {
    private static final long serialVersionUID = 1L;

    private final long roomId;
    private final String userNumber;
    private final String userName;
    private final String userAvatar;
    private final int groupId;
    private final LPConstants.LPUserType userType;
    private final String sign;

    public LPSignEnterRoomModel(long roomId, String userNumber, String userName, String userAvatar,
                                int groupId, LPConstants.LPUserType userType, String sign) {
        this.roomId = roomId;
        this.userNumber = userNumber;
        this.userName = userName;
        this.userAvatar = userAvatar;
        this.groupId = groupId;
        this.userType = userType;
        this.sign = sign;
    }

    public String getUserNumber() {
        return userNumber;
    }

    public String getUserName() {
        return userName;
    }

    public LPConstants.LPUserType getUserType() {
        return userType;
    }
}
