/*
 * Interface with two ways to change a ByteBuffer: in place, or returning a buffer.
 */
package org.webrtc;

import java.nio.ByteBuffer;

public interface LPByteBufferModifier {
    void modifyInPlace(ByteBuffer buffer);

    ByteBuffer modify(ByteBuffer in);
}
