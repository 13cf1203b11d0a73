// Stand-in for the host platform: a base data field referring to another entity.
package kd.bos.entity.property;

public class BasedataProp extends FieldProp {
    private final String baseEntityId;
    private DefValue defValue2;

    public BasedataProp(String name, String baseEntityId) {
        super(name, "basedata");
        this.baseEntityId = baseEntityId;
    }

    public String getBaseEntityId() {
        return baseEntityId;
    }

    public DefValue getDefValue2() {
        return defValue2;
    }

    public void setDefValue2(DefValue defValue2) {
        this.defValue2 = defValue2;
    }

    @Override
    public Object convert(Object v) {
        return v;
    }

    /** a default given as a function parameter, here `{"id":...}` */
    public static class DefValue {
        private final String funcParameter;

        public DefValue(String funcParameter) {
            this.funcParameter = funcParameter;
        }

        public String getFuncParameter() {
            return funcParameter;
        }
    }
}
