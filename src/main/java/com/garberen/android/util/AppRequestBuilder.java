/*
 * Narrows Glide's fluent request builder so the overridden option calls hand back an
 * AppRequestBuilder instead of the base RequestBuilder, which keeps the app's type across a whole
 * chain of calls. Each override lets the parent do the real work and only changes what is
 * returned. Most overrides cast the parent's result, which works when the parent returns this
 * builder or a copy made by clone, since such a copy keeps the runtime class. Six overrides ignore
 * the parent's result and return this builder directly. Instances are created by
 * AppRequestManager.as, which passes its own Glide, manager and context.
 */
package com.garberen.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;

import java.io.File;

public class AppRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {
	/**
	 * Package-private, so only code in this package can create one; the transcode class sets the
	 * resource type the finished request delivers, such as Bitmap or Drawable.
	 */
	AppRequestBuilder(Glide glide, RequestManager requestManager, Class<TranscodeType> transcodeClass, Context context) {
		super(glide, requestManager, transcodeClass, context);
	}

	/**
	 * Adds the listener through the parent and returns this builder itself, not the parent's
	 * result, so the chain continues on the same object.
	 */
	@Override
	public AppRequestBuilder<TranscodeType> addListener(com.bumptech.glide.request.RequestListener<TranscodeType> requestListener) {
		super.addListener(requestListener);
		return this;
	}

	/**
	 * Merges the given options into this builder; the cast assumes the parent hands back an
	 * instance of this class and throws ClassCastException otherwise.
	 */
	@Override
	public AppRequestBuilder<TranscodeType> apply(com.bumptech.glide.request.BaseRequestOptions<?> options) {
		return (AppRequestBuilder<TranscodeType>) super.apply(options);
	}

	@Override
	public AppRequestBuilder<TranscodeType> centerCrop() {
		return (AppRequestBuilder<TranscodeType>) super.centerCrop();
	}

	/**
	 * The parent's copy keeps this class at runtime, so the cast succeeds, and one configured
	 * builder can be varied without touching the original.
	 */
	@Override
	public AppRequestBuilder<TranscodeType> clone() {
		return (AppRequestBuilder<TranscodeType>) super.clone();
	}

	@Override
	public AppRequestBuilder<TranscodeType> decode(Class<?> resourceClass) {
		return (AppRequestBuilder<TranscodeType>) super.decode(resourceClass);
	}

	@Override
	public AppRequestBuilder<TranscodeType> diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy diskCache) {
		return (AppRequestBuilder<TranscodeType>) super.diskCacheStrategy(diskCache);
	}

	@Override
	public AppRequestBuilder<TranscodeType> dontAnimate() {
		return (AppRequestBuilder<TranscodeType>) super.dontAnimate();
	}

	@Override
	public AppRequestBuilder<TranscodeType> downsample(com.bumptech.glide.load.resource.bitmap.DownsampleStrategy strategy) {
		return (AppRequestBuilder<TranscodeType>) super.downsample(strategy);
	}

	@Override
	public AppRequestBuilder<TranscodeType> fitCenter() {
		return (AppRequestBuilder<TranscodeType>) super.fitCenter();
	}

	@Override
	public AppRequestBuilder<TranscodeType> listener(com.bumptech.glide.request.RequestListener<TranscodeType> requestListener) {
		return (AppRequestBuilder<TranscodeType>) super.listener(requestListener);
	}

	@Override
	public AppRequestBuilder<TranscodeType> load(Bitmap bitmap) {
		return (AppRequestBuilder<TranscodeType>) super.load(bitmap);
	}

	@Override
	public AppRequestBuilder<TranscodeType> load(Drawable drawable) {
		return (AppRequestBuilder<TranscodeType>) super.load(drawable);
	}

	/**
	 * The Uri, File, Object and String loads all return this builder rather than the parent's
	 * result, while the Bitmap and Drawable loads cast what the parent returns.
	 */
	@Override
	public AppRequestBuilder<TranscodeType> load(Uri uri) {
		super.load(uri);
		return this;
	}

	@Override
	public AppRequestBuilder<TranscodeType> load(File file) {
		super.load(file);
		return this;
	}

	@Override
	public AppRequestBuilder<TranscodeType> load(Object o) {
		super.load(o);
		return this;
	}

	@Override
	public AppRequestBuilder<TranscodeType> load(String s) {
		super.load(s);
		return this;
	}

	@Override
	public AppRequestBuilder<TranscodeType> optionalCenterCrop() {
		return (AppRequestBuilder<TranscodeType>) super.optionalCenterCrop();
	}

	@Override
	public AppRequestBuilder<TranscodeType> optionalCenterInside() {
		return (AppRequestBuilder<TranscodeType>) super.optionalCenterInside();
	}

	@Override
	public AppRequestBuilder<TranscodeType> optionalFitCenter() {
		return (AppRequestBuilder<TranscodeType>) super.optionalFitCenter();
	}

	@Override
	public AppRequestBuilder<TranscodeType> override(int overrideWidth, int overrideHeight) {
		return (AppRequestBuilder<TranscodeType>) super.override(overrideWidth, overrideHeight);
	}

	@Override
	public AppRequestBuilder<TranscodeType> placeholder(int resourceId) {
		return (AppRequestBuilder<TranscodeType>) super.placeholder(resourceId);
	}

	@Override
	public AppRequestBuilder<TranscodeType> placeholder(Drawable resourceDrawable) {
		return (AppRequestBuilder<TranscodeType>) super.placeholder(resourceDrawable);
	}

	@Override
	public AppRequestBuilder<TranscodeType> priority(Priority priority) {
		return (AppRequestBuilder<TranscodeType>) super.priority(priority);
	}

	/**
	 * The type parameter Y ties the value to the option's declared type, so a value of the wrong
	 * type fails at compile time.
	 */
	@Override
	public <Y> AppRequestBuilder<TranscodeType> set(Option<Y> option, Y value) {
		return (AppRequestBuilder<TranscodeType>) super.set(option, value);
	}

	@Override
	public AppRequestBuilder<TranscodeType> signature(com.bumptech.glide.load.Key key) {
		return (AppRequestBuilder<TranscodeType>) super.signature(key);
	}

	@Override
	public AppRequestBuilder<TranscodeType> sizeMultiplier(float v) {
		return (AppRequestBuilder<TranscodeType>) super.sizeMultiplier(v);
	}

	@Override
	public AppRequestBuilder<TranscodeType> skipMemoryCache(boolean canRetry) {
		return (AppRequestBuilder<TranscodeType>) super.skipMemoryCache(canRetry);
	}

	@Override
	public AppRequestBuilder<TranscodeType> transform(Transformation<Bitmap> transformation) {
		return (AppRequestBuilder<TranscodeType>) super.transform(transformation);
	}

	/**
	 * Sets the transition through the parent, then returns this builder itself, like the load and
	 * addListener overrides.
	 */
	@Override
	public AppRequestBuilder<TranscodeType> transition(TransitionOptions<?, ? super TranscodeType> transitionOptions) {
		super.transition(transitionOptions);
		return this;
	}

	@Override
	public AppRequestBuilder<TranscodeType> useAnimationPool(boolean skip) {
		return (AppRequestBuilder<TranscodeType>) super.useAnimationPool(skip);
	}
}
