// What Glide's annotation processor would generate: hands out AppRequestManager instead of RequestManager.
package com.bumptech.glide;

import android.content.Context;

import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerRetriever;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.garberen.android.util.AppRequestManager;

/**
 * Glide calls build for each RequestManager it needs. Every manager this factory makes is an
 * AppRequestManager built from the same four arguments, so callers can cast it to
 * AppRequestManager.
 */
final class GeneratedRequestManagerFactory implements RequestManagerRetriever.RequestManagerFactory {
	@Override
	public RequestManager build(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode, Context context) {
		return new AppRequestManager(glide, lifecycle, treeNode, context);
	}
}
