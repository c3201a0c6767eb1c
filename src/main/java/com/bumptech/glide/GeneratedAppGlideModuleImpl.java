// What Glide's annotation processor would generate for the @GlideModule com.garberen.android.util.GlideModule.
package com.bumptech.glide;

import android.content.Context;

import java.util.Collections;
import java.util.Set;

@SuppressWarnings("deprecation")
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
	/**
	 * The app's own GlideModule; the options, component and manifest calls below forward to it
	 * unchanged.
	 */
	private final com.garberen.android.util.GlideModule appGlideModule;

	/**
	 * The context is not used here. The module is created once, when this class is constructed.
	 */
	public GeneratedAppGlideModuleImpl(Context context) {
		appGlideModule = new com.garberen.android.util.GlideModule();
	}

	@Override
	public void applyOptions(Context context, GlideBuilder builder) {
		appGlideModule.applyOptions(context, builder);
	}

	@Override
	public void registerComponents(Context context, Glide glide, Registry registry) {
		appGlideModule.registerComponents(context, glide, registry);
	}

	@Override
	public boolean isManifestParsingEnabled() {
		return appGlideModule.isManifestParsingEnabled();
	}

	@Override
	public Set<Class<?>> getExcludedModuleClasses() {
		// No manifest-declared modules are excluded.
		return Collections.emptySet();
	}

	@Override
	GeneratedRequestManagerFactory getRequestManagerFactory() {
		// Each call returns a new factory, so Glide builds AppRequestManager instances in place of
		// plain RequestManager ones.
		return new GeneratedRequestManagerFactory();
	}
}
