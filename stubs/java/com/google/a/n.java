// Stand-in for ZXing's shrunk Result: wraps com.google.zxing.Result.
package com.google.a;

import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import java.util.EnumMap;
import java.util.Map;

public final class n {
    private final Result real;

    public n(Result real) {
        this.real = real;
    }

    /** The result's metadata, keyed by the shrunk types that exist (entries ZXing did not set are absent). */
    public Map<o, Object> a() {
        Map<o, Object> m = new EnumMap<>(o.class);
        Map<ResultMetadataType, Object> r = real.getResultMetadata();
        for (o t : o.values()) {
            Object v = r == null ? null : r.get(ResultMetadataType.valueOf(t.name()));
            if (v != null) {
                m.put(t, v);
            }
        }
        return m;
    }
}
