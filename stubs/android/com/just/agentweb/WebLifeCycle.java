// Stand-in for AgentWeb (com.just.agentweb:agentweb) WebLifeCycle, which no registry here serves: only the members this app calls.
package com.just.agentweb;

public interface WebLifeCycle {
    void onResume();

    void onPause();

    void onDestroy();
}
