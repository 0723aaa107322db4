// Stand-in for the host IDE's option for how much of the iOS object tree to show.
package com.kms.katalon.core.model;

public enum MobileDisplayObjectTreeOption {
    Full,
    Compact
}
