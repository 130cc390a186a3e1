/*
 * Holder with no behaviour of its own; it inherits AdHolder's placeholder methods.
 */
package com.lanroRel;

public class SimpleAd extends AdHolder {

    public SimpleAd(AdConfig config) {
        super(config);
    }
}
