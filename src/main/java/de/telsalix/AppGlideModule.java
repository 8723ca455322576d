package de.telsalix;

import com.bumptech.glide.annotation.GlideModule;

/**
 * This class allows to configure Glide during creation. The interface arranges all methods used to control Glide's options.
 * Moreover, it is necessary to generate a Java API (Generated Api) for applications
 * Generated Api is a unique set of options (AppGlideOptions), RequestBuilder (GlideRequest), and RequestManager (GlideRequests).
 */
@GlideModule
public class AppGlideModule extends com.bumptech.glide.module.AppGlideModule {
}
