// Stand-in for the host platform: a long field, also the `<field>_id` mirror of a base data field.
package kd.bos.entity.property;

public class LongProp extends FieldProp {
    private final String mirrorOf;

    public LongProp(String name, String mirrorOf) {
        super(name, "long");
        this.mirrorOf = mirrorOf;
    }

    /** the base data field this property mirrors the id of, or null */
    public String getMirrorOf() {
        return mirrorOf;
    }
}
