// Stand-in for the old AdMob SDK, which no registry serves: only what NovelReader calls.
package com.google.ads;

public interface Ad {
}
