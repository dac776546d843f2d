// Stand-in for the Prebid Mobile SDK (not the real SDK): the SDK's own creative renderer, as a
// plugin the app registers.
package org.prebid.mobile.api.rendering;

public class PrebidRenderer {
}
