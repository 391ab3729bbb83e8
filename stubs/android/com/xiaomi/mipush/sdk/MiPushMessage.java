// Stand-in for the Xiaomi MiPush SDK MiPushMessage (vendor jar, never on a registry): the app reads none of its members.
package com.xiaomi.mipush.sdk;

public class MiPushMessage {
}
