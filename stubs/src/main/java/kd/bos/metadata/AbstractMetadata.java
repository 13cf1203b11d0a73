// Stand-in for the host platform: runtime metadata.
package kd.bos.metadata;

public abstract class AbstractMetadata {
}
