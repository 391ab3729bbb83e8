// Stand-in for AppUpdate (com.github.azhon:AppUpdate 3.0.x), which no registry here serves: only the members this app calls or implements.
package com.azhon.appupdate.listener;

public interface OnButtonClickListener {
    /** id of the "update" button. */
    int UPDATE = 0;

    void onButtonClick(int id);
}
