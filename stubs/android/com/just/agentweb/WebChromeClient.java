// Stand-in for AgentWeb (com.just.agentweb:agentweb) WebChromeClient, which no registry here serves: only the members this app calls.
// The app subclasses it and overrides android.webkit.WebChromeClient callbacks (onReceivedTitle).
package com.just.agentweb;

public class WebChromeClient extends android.webkit.WebChromeClient {
}
