// Stand-in for the protobuf-nano runtime's InvalidProtocolBufferNanoException (ProGuard name aj), thrown when
// the bytes being parsed are not a valid message.
package com.google.android.gms.b;

import java.io.IOException;

public class aj extends IOException {
    public aj(String description) {
        super(description);
    }

    static aj of(IOException cause) {
        if (cause instanceof aj) {
            return (aj) cause;
        }
        aj e = new aj(cause.getMessage());
        e.initCause(cause);
        return e;
    }
}
