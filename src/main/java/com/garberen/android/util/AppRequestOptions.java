/*
 * Narrows Glide's request options so each overridden setter returns AppRequestOptions, keeping the
 * app type through a chain of calls. AppRequestManager stores options of this type and wraps plain
 * ones through apply. Each override lets the parent do the work; most cast the parent's result,
 * which holds when the parent returns this object or a copy made by clone. lock instead returns
 * this object after locking it.
 */
package com.garberen.android.util;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;

public final class AppRequestOptions extends com.bumptech.glide.request.RequestOptions implements Cloneable {
	@Override
	public AppRequestOptions override(int overrideWidth, int overrideHeight) {
		return (AppRequestOptions) super.override(overrideWidth, overrideHeight);
	}

	@Override
	public AppRequestOptions placeholder(int resourceId) {
		return (AppRequestOptions) super.placeholder(resourceId);
	}

	@Override
	public AppRequestOptions placeholder(Drawable resourceDrawable) {
		return (AppRequestOptions) super.placeholder(resourceDrawable);
	}

	@Override
	public AppRequestOptions priority(Priority priority) {
		return (AppRequestOptions) super.priority(priority);
	}

	@Override
	public <Y> AppRequestOptions set(Option<Y> option, Y value) {
		return (AppRequestOptions) super.set(option, value);
	}

	@Override
	public AppRequestOptions signature(com.bumptech.glide.load.Key key) {
		return (AppRequestOptions) super.signature(key);
	}

	@Override
	public AppRequestOptions sizeMultiplier(float v) {
		return (AppRequestOptions) super.sizeMultiplier(v);
	}

	@Override
	public AppRequestOptions skipMemoryCache(boolean canRetry) {
		return (AppRequestOptions) super.skipMemoryCache(canRetry);
	}

	@Override
	public AppRequestOptions transform(Transformation<Bitmap> transformation) {
		return (AppRequestOptions) super.transform(transformation);
	}

	@Override
	public AppRequestOptions useAnimationPool(boolean skip) {
		return (AppRequestOptions) super.useAnimationPool(skip);
	}

	@Override
	public AppRequestOptions apply(com.bumptech.glide.request.BaseRequestOptions<?> options) {
		// Merges the given options into this object; AppRequestManager calls this on a fresh
		// instance to convert plain options into this type.
		return (AppRequestOptions) super.apply(options);
	}

	@Override
	public AppRequestOptions autoClone() {
		// After autoClone, later setters work on a copy; the casts still hold because that copy is
		// made through clone and keeps this class.
		return (AppRequestOptions) super.autoClone();
	}

	@Override
	public AppRequestOptions clone() {
		return (AppRequestOptions) super.clone();
	}

	@Override
	public AppRequestOptions decode(Class<?> resourceClass) {
		return (AppRequestOptions) super.decode(resourceClass);
	}

	@Override
	public AppRequestOptions diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy diskCache) {
		return (AppRequestOptions) super.diskCacheStrategy(diskCache);
	}

	@Override
	public AppRequestOptions downsample(com.bumptech.glide.load.resource.bitmap.DownsampleStrategy strategy) {
		return (AppRequestOptions) super.downsample(strategy);
	}

	@Override
	public AppRequestOptions lock() {
		// Locks through the parent and returns this object itself rather than a cast of the
		// parent's result.
		super.lock();
		return this;
	}

	@Override
	public AppRequestOptions optionalCenterCrop() {
		return (AppRequestOptions) super.optionalCenterCrop();
	}

	@Override
	public AppRequestOptions optionalCenterInside() {
		return (AppRequestOptions) super.optionalCenterInside();
	}

	@Override
	public AppRequestOptions optionalFitCenter() {
		return (AppRequestOptions) super.optionalFitCenter();
	}
}
