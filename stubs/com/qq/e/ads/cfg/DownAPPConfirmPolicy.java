// Stand-in for the GDT ad SDK, written from how this project calls it; not the SDK's code.
package com.qq.e.ads.cfg;

public enum DownAPPConfirmPolicy {
    Default
}
