// Stand-in for the BaiJiaYun SDK's shaded Glide (com.baijiayun.glide, vendor SDK no registry here serves): only the members this app calls.
// The same Glide the app uses (com.bumptech.glide) under the SDK's name.
package com.baijiayun.glide;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.RequestManager;

public class Glide {
    public static RequestManager with(Fragment fragment) {
        return com.bumptech.glide.Glide.with(fragment);
    }
}
