// Stand-in for ExoPlayer 2.8's ParserException (not served): media or a manifest that can't be read.
package com.google.android.exoplayer2;

import java.io.IOException;

public class ParserException extends IOException {
    public ParserException(String message) {
        super(message);
    }
}
