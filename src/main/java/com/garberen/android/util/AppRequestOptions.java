package com.garberen.android.util;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;

public final class AppRequestOptions extends com.bumptech.glide.q.f_2 implements Cloneable {
	@Override
	public AppRequestOptions override(int overrideWidth, int overrideHeight) {
		return (AppRequestOptions) super.override(overrideWidth, overrideHeight);
	}

	@Override
	public AppRequestOptions X(int resourceId) {
		return (AppRequestOptions) super.X(resourceId);
	}

	@Override
	public AppRequestOptions Y(Drawable resourceDrawable) {
		return (AppRequestOptions) super.Y(resourceDrawable);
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
	public AppRequestOptions f0(com.bumptech.glide.load.g_2 key) {
		return (AppRequestOptions) super.f0(key);
	}

	@Override
	public AppRequestOptions g0(float v) {
		return (AppRequestOptions) super.g0(v);
	}

	@Override
	public AppRequestOptions h0(boolean canRetry) {
		return (AppRequestOptions) super.h0(canRetry);
	}

	@Override
	public AppRequestOptions i0(Transformation<Bitmap> transformation) {
		return (AppRequestOptions) super.i0(transformation);
	}

	@Override
	public AppRequestOptions m0(boolean skip) {
		return (AppRequestOptions) super.m0(skip);
	}

	@Override
	public AppRequestOptions a(com.bumptech.glide.q.a<?> options) {
		return (AppRequestOptions) super.a(options);
	}

	@Override
	public AppRequestOptions d() {
		return (AppRequestOptions) super.d();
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
	public AppRequestOptions k(com.bumptech.glide.load.o.j_2 diskCache) {
		return (AppRequestOptions) super.k(diskCache);
	}

	@Override
	public AppRequestOptions m(com.bumptech.glide.load.q.d.l_2 strategy) {
		return (AppRequestOptions) super.m(strategy);
	}

	@Override
	public AppRequestOptions Q() {
		super.Q();
		return this;
	}

	@Override
	public AppRequestOptions R() {
		return (AppRequestOptions) super.R();
	}

	@Override
	public AppRequestOptions S() {
		return (AppRequestOptions) super.S();
	}

	@Override
	public AppRequestOptions T() {
		return (AppRequestOptions) super.T();
	}
}
