package jp.co.melvinor.mhssfen;

import android.util.Log;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the native game engine (not rebuilt here): a Robolectric shadow of MTFPJNI whose
 * notifyEvent keeps every event the Java side hands the engine, in order, and logs it.
 */
@Implements(MTFPJNI.class)
public class ShadowMTFPJNI {
    /** What the engine received; nothing clears it but its reader. */
    public static final List<MTFPEvent> events = new ArrayList<>();

    @Implementation
    protected static void notifyEvent(MTFPEvent event) {
        events.add(event);
        Log.i("Engine", event.name + " " + values(event));
    }

    /** The parameter's value: Integer, String, Boolean or byte[]. */
    public static Object value(MTFPEvent.Parameter parameter) {
        if (parameter instanceof MTFPEvent.IntParameter) {
            return ((MTFPEvent.IntParameter) parameter).value;
        }
        if (parameter instanceof MTFPEvent.StringParameter) {
            return ((MTFPEvent.StringParameter) parameter).value;
        }
        if (parameter instanceof MTFPEvent.BoolParameter) {
            return ((MTFPEvent.BoolParameter) parameter).value;
        }
        return parameter == null ? null : ((MTFPEvent.BytesParam) parameter).value;
    }

    /** The event's parameter values, for logs and readers. */
    public static List<Object> values(MTFPEvent event) {
        List<Object> values = new ArrayList<>();
        for (MTFPEvent.Parameter parameter : event.parameters) {
            Object value = value(parameter);
            values.add(value instanceof byte[] ? Arrays.toString((byte[]) value) : value);
        }
        return values;
    }
}
