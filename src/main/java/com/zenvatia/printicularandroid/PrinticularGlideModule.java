package com.zenvatia.printicularandroid;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/**
 * Glide's annotation processor generates GlideApp and GlideRequests from this module.
 */
@GlideModule
public final class PrinticularGlideModule extends AppGlideModule {
}
