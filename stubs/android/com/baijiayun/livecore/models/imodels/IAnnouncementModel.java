// Stand-in for the BaiJiaYun live SDK (com.baijiayun.livecore, vendor SDK no registry here serves): only the members this app calls.
package com.baijiayun.livecore.models.imodels;

public interface IAnnouncementModel {
    String getContent();
    String getLink();
}
