/*
 * A byte-array HTTP entity whose writeTo sends the array in pieces of at most 4096 bytes, flushing
 * the output stream after each piece.
 */
package com.priribex.common.http;

import android.content.Context;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.ByteArrayEntity;

/**
 * A byte array entity that is written out in fixed-size pieces.
 */
public class ProgressCallbackEntity extends ByteArrayEntity {

    private static final int DEFAULT_PIECE_SIZE = 4096;

    /**
     * Kept so writeTo can walk the same array handed to the superclass.
     */
    private byte[] mBytes = null;

    public ProgressCallbackEntity(final Context context, final byte[] b) {
        super(b);
        mBytes = b;
    }

    @Override
    public void writeTo(final OutputStream outstream) throws IOException {
        if (outstream == null) {
            throw new IllegalArgumentException("Output stream may not be null");
        }

        final int total = mBytes.length;

        int position = 0;

        // Each pass writes the smaller of the remaining count and 4096, so 10000 bytes go out as
        // 4096, 4096 and 1808; an empty array writes nothing.
        while (position < total) {
            int pieceSize = total - position;
            if (pieceSize > DEFAULT_PIECE_SIZE) {
                pieceSize = DEFAULT_PIECE_SIZE;
            }

            outstream.write(mBytes, position, pieceSize);
            outstream.flush();

            position += pieceSize;

        }
    }
}
