// Stand-in for the host platform: metadata by number; the stand-in's ids are the numbers.
package kd.bos.metadata.dao;

import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.form.FormMetadata;
import standin.Meta;

public final class MetadataDao {
    private MetadataDao() {
    }

    public static String getIdByNumber(String number, MetaCategory category) {
        return Meta.exists(number) ? number : null;
    }

    public static String getNumberById(String id) {
        return Meta.exists(id) ? id : null;
    }

    public static AbstractMetadata readRuntimeMeta(String id, MetaCategory category) {
        return id == null || !Meta.exists(id) ? null : new FormMetadata(id, Meta.form(id).getJSONArray("items"));
    }
}
