/*
 * Imitates androidx.webkit's user-agent metadata, but its constructor and builder setters ignore
 * their arguments, unlike the library, which keeps them.
 */
package androidx.webkit;

import java.util.List;

/** Stand-in for androidx.webkit's user-agent metadata and its brand versions. */
public class UserAgentMetadata {
    public UserAgentMetadata(List brandVersionList, List extras) {
    }

    public static class BrandVersion {
        public static class Builder {
            public void setBrand(String brand) {
            }

            public void setMajorVersion(String majorVersion) {
            }

            public void setFullVersion(String fullVersion) {
            }

            public BrandVersion build() {
                return new BrandVersion();
            }
        }
    }
}
