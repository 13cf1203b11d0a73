// Stand-in for the host platform: builds the metadata of a vector icon.
package kd.hr.hbp.common.control;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.metadata.form.control.VectorAp;

public class HRVectorAp extends VectorAp {

    /** the builder; the stand-in keeps only the key, the look has no effect without a client */
    public static class Builder {
        private final String key;

        public Builder(String key) {
            this.key = key;
        }

        public Builder setfontClass(String fontClass) {
            return this;
        }

        public Builder setWidth(LocaleString width) {
            return this;
        }

        public Builder setHeight(LocaleString height) {
            return this;
        }

        public Builder setMarginLeft(String marginLeft) {
            return this;
        }

        public Builder setAlignSelf(String alignSelf) {
            return this;
        }

        public VectorAp build() {
            VectorAp ap = new HRVectorAp();
            ap.setKey(key);
            return ap;
        }
    }
}
