// Stand-in for the Audience Network SDK ad type (only used as a type).
package com.facebook.ads;

public interface Ad {
}
