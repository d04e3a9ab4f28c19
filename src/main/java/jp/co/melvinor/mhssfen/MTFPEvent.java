package jp.co.melvinor.mhssfen;

/**
 * An event for the native engine, handed over by MTFPJNI.notifyEvent. The engine reads name and
 * parameters, and each parameter's value, as fields.
 */
public class MTFPEvent {
    public final String name;
    public final Parameter[] parameters;

    public MTFPEvent(String name, int count) {
        this.name = name;
        this.parameters = new Parameter[count];
    }

    /**
     * index must be in 0..count-1 of the constructor's count.
     */
    public void setParameter(int index, Parameter parameter) {
        parameters[index] = parameter;
    }

    public abstract class Parameter {
    }

    public class IntParameter extends Parameter {
        public final int value;

        public IntParameter(int value) {
            this.value = value;
        }
    }

    public class StringParameter extends Parameter {
        public final String value;

        public StringParameter(String value) {
            this.value = value;
        }
    }

    public class BoolParameter extends Parameter {
        public final boolean value;

        public BoolParameter(boolean value) {
            this.value = value;
        }
    }

    public class BytesParam extends Parameter {
        public final byte[] value;

        public BytesParam(byte[] value) {
            this.value = value;
        }
    }
}
