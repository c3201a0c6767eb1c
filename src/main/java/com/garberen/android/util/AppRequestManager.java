/*
 * Makes Glide's request manager hand out AppRequestBuilder and AppRequestOptions instead of the
 * base types. The as override creates the builders, so the casts in asBitmap, asDrawable and load
 * succeed as long as the parent obtains its builders through as. setRequestOptions converts plain
 * options into AppRequestOptions before storing them.
 */
package com.garberen.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;

import java.io.File;

public class AppRequestManager extends RequestManager {
	public AppRequestManager(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode, Context context) {
		super(glide, lifecycle, treeNode, context);
	}

	@Override
	public AppRequestBuilder<Bitmap> asBitmap() {
		return (AppRequestBuilder<Bitmap>) super.asBitmap();
	}

	@Override
	public AppRequestBuilder<Drawable> asDrawable() {
		return (AppRequestBuilder<Drawable>) super.asDrawable();
	}

	@Override
	public AppRequestBuilder<Drawable> load(Bitmap bitmap) {
		return (AppRequestBuilder<Drawable>) super.load(bitmap);
	}

	@Override
	public AppRequestBuilder<Drawable> load(Drawable drawable) {
		return (AppRequestBuilder<Drawable>) super.load(drawable);
	}

	@Override
	public AppRequestBuilder<Drawable> load(Uri uri) {
		return (AppRequestBuilder<Drawable>) super.load(uri);
	}

	@Override
	public AppRequestBuilder<Drawable> load(File file) {
		return (AppRequestBuilder<Drawable>) super.load(file);
	}

	@Override
	public AppRequestBuilder<Drawable> load(String str) {
		return (AppRequestBuilder<Drawable>) super.load(str);
	}

	@Override
	protected void setRequestOptions(com.bumptech.glide.request.RequestOptions options) {
		// A plain RequestOptions is merged into a fresh AppRequestOptions through apply, so the
		// stored options always have the app type; options already of that type are stored as
		// given.
		if (options instanceof AppRequestOptions) {
			super.setRequestOptions(options);
		} else {
			super.setRequestOptions(new AppRequestOptions().apply(options));
		}
	}

	@Override
	public <ResourceType> AppRequestBuilder<ResourceType> as(Class<ResourceType> resourceClass) {
		// Uses the glide and context fields inherited from the parent and ties the new builder to
		// this manager.
		return new AppRequestBuilder<ResourceType>(glide, this, resourceClass, context);
	}
}
