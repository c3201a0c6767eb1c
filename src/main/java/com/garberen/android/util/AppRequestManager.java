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
	public AppRequestBuilder<Bitmap> e() {
		return (AppRequestBuilder<Bitmap>) super.e();
	}

	@Override
	public AppRequestBuilder<Drawable> g() {
		return (AppRequestBuilder<Drawable>) super.g();
	}

	public AppRequestBuilder<Drawable> loadBitmap(Bitmap bitmap) {
		return (AppRequestBuilder<Drawable>) super.load(bitmap);
	}

	public AppRequestBuilder<Drawable> loadDrawable(Drawable drawable) {
		return (AppRequestBuilder<Drawable>) super.load(drawable);
	}

	public AppRequestBuilder<Drawable> loadUri(Uri uri) {
		return (AppRequestBuilder<Drawable>) super.load(uri);
	}

	public AppRequestBuilder<Drawable> loadFile(File file) {
		return (AppRequestBuilder<Drawable>) super.load(file);
	}

	public AppRequestBuilder<Drawable> loadString(String str) {
		return (AppRequestBuilder<Drawable>) super.load(str);
	}

	@Override
	protected void v(com.bumptech.glide.q.f_2 options) {
		if (options instanceof AppRequestOptions) {
			super.v(options);
		} else {
			super.v(new AppRequestOptions().a(options));
		}
	}

	@Override
	public <ResourceType> AppRequestBuilder<ResourceType> as(Class<ResourceType> resourceClass) {
		return new AppRequestBuilder<ResourceType>(a, this, resourceClass, b);
	}
}
