// Stand-in for the BaiJiaYun LiveShow UI kit (com.baijiayun.liveshow.ui, vendor SDK no registry here serves): only the members this app calls.
// The selling room's base screen. An app puts its own product panel in shopFragment before the screen
// starts; the room hands it the room and a close listener and shows it when the shop button is tapped.
package com.baijiayun.liveshow.ui.base;

import androidx.appcompat.app.AppCompatActivity;

import sx.baiJia.ui.liveShow.ShopFragment2;

public class LiveRoomBaseActivity extends AppCompatActivity {
    public static ShopFragment2 shopFragment;
}
