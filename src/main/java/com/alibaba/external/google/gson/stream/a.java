/*
 * Turns a pending name token into a value token. A JsonTreeReader does this itself. For other
 * readers the peeked code in b is remapped, and a name the reader is not at fails.
 */
package com.alibaba.external.google.gson.stream;

import com.alibaba.external.google.gson.internal.JsonReaderInternalAccess;
import com.alibaba.external.google.gson.internal.bind.JsonTreeReader;

import java.io.IOException;

final class a extends JsonReaderInternalAccess {
    @Override
    public final void promoteNameToValue(JsonReader reader) throws IOException {
        if (reader instanceof JsonTreeReader) {
            ((JsonTreeReader) reader).promoteNameToValue();
            return;
        }
        // A zero in b means nothing has been peeked yet, so access$12100 computes the code first.
        // Only codes 12, 13 and 14 are accepted; anything else throws with the reader position.
        int peeked = reader.b == 0 ? JsonReader.access$12100(reader) : reader.b;
        if (peeked == 13) {
            reader.b = 9;
        } else if (peeked == 12) {
            reader.b = 8;
        } else if (peeked == 14) {
            reader.b = 10;
        } else {
            throw new IllegalStateException("Expected a name but was " + reader.peek() + "  at line " + JsonReader.access$12200(reader) + " column " + reader.e());
        }
    }
}
