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
	AppRequestBuilder(Glide glide, RequestManager requestManager, Class<TranscodeType> transcodeClass, Context context) {
		super(glide, requestManager, transcodeClass, context);
	}

	@Override
	public AppRequestBuilder<TranscodeType> n0(com.bumptech.glide.q.e_2<TranscodeType> requestListener) {
		super.n0(requestListener);
		return this;
	}

	@Override
	public AppRequestBuilder<TranscodeType> a(com.bumptech.glide.q.a<?> options) {
		return (AppRequestBuilder<TranscodeType>) super.a(options);
	}

	public AppRequestBuilder<TranscodeType> applyH() {
		return (AppRequestBuilder<TranscodeType>) super.h();
	}

	@Override
	public AppRequestBuilder<TranscodeType> clone() {
		return (AppRequestBuilder<TranscodeType>) super.clone();
	}

	@Override
	public AppRequestBuilder<TranscodeType> decode(Class<?> resourceClass) {
		return (AppRequestBuilder<TranscodeType>) super.decode(resourceClass);
	}

	@Override
	public AppRequestBuilder<TranscodeType> k(com.bumptech.glide.load.o.j_2 diskCache) {
		return (AppRequestBuilder<TranscodeType>) super.k(diskCache);
	}

	public AppRequestBuilder<TranscodeType> applyL() {
		return (AppRequestBuilder<TranscodeType>) super.l();
	}

	@Override
	public AppRequestBuilder<TranscodeType> m(com.bumptech.glide.load.q.d.l_2 strategy) {
		return (AppRequestBuilder<TranscodeType>) super.m(strategy);
	}

	public AppRequestBuilder<TranscodeType> applyN() {
		return (AppRequestBuilder<TranscodeType>) super.n();
	}

	public AppRequestBuilder<TranscodeType> withListener(com.bumptech.glide.q.e_2<TranscodeType> requestListener) {
		return (AppRequestBuilder<TranscodeType>) super.A0(requestListener);
	}

	@Override
	public AppRequestBuilder<TranscodeType> load(Bitmap bitmap) {
		return (AppRequestBuilder<TranscodeType>) super.load(bitmap);
	}

	@Override
	public AppRequestBuilder<TranscodeType> C0(Drawable drawable) {
		return (AppRequestBuilder<TranscodeType>) super.C0(drawable);
	}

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
	public AppRequestBuilder<TranscodeType> R() {
		return (AppRequestBuilder<TranscodeType>) super.R();
	}

	@Override
	public AppRequestBuilder<TranscodeType> S() {
		return (AppRequestBuilder<TranscodeType>) super.S();
	}

	@Override
	public AppRequestBuilder<TranscodeType> T() {
		return (AppRequestBuilder<TranscodeType>) super.T();
	}

	@Override
	public AppRequestBuilder<TranscodeType> override(int overrideWidth, int overrideHeight) {
		return (AppRequestBuilder<TranscodeType>) super.override(overrideWidth, overrideHeight);
	}

	@Override
	public AppRequestBuilder<TranscodeType> X(int resourceId) {
		return (AppRequestBuilder<TranscodeType>) super.X(resourceId);
	}

	@Override
	public AppRequestBuilder<TranscodeType> Y(Drawable resourceDrawable) {
		return (AppRequestBuilder<TranscodeType>) super.Y(resourceDrawable);
	}

	@Override
	public AppRequestBuilder<TranscodeType> priority(Priority priority) {
		return (AppRequestBuilder<TranscodeType>) super.priority(priority);
	}

	@Override
	public <Y> AppRequestBuilder<TranscodeType> set(Option<Y> option, Y value) {
		return (AppRequestBuilder<TranscodeType>) super.set(option, value);
	}

	@Override
	public AppRequestBuilder<TranscodeType> f0(com.bumptech.glide.load.g_2 key) {
		return (AppRequestBuilder<TranscodeType>) super.f0(key);
	}

	@Override
	public AppRequestBuilder<TranscodeType> g0(float v) {
		return (AppRequestBuilder<TranscodeType>) super.g0(v);
	}

	@Override
	public AppRequestBuilder<TranscodeType> h0(boolean canRetry) {
		return (AppRequestBuilder<TranscodeType>) super.h0(canRetry);
	}

	@Override
	public AppRequestBuilder<TranscodeType> i0(Transformation<Bitmap> transformation) {
		return (AppRequestBuilder<TranscodeType>) super.i0(transformation);
	}

	public AppRequestBuilder<TranscodeType> withTransition(TransitionOptions<?, ? super TranscodeType> transitionOptions) {
		super.transition(transitionOptions);
		return this;
	}

	@Override
	public AppRequestBuilder<TranscodeType> m0(boolean skip) {
		return (AppRequestBuilder<TranscodeType>) super.m0(skip);
	}
}
