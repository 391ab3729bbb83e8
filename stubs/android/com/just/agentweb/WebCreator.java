// Stand-in for AgentWeb (com.just.agentweb:agentweb) WebCreator, which no registry here serves: only the members this app calls.
package com.just.agentweb;

import android.webkit.WebView;

public interface WebCreator {
    WebView getWebView();
}
