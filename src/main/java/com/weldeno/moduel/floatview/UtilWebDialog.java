/*
 * General web dialog for an arbitrary link, given as a configured entry or a bare URL, that always
 * shows the title bar. initLoadUrl runs once from BaseWebDialog.onStart. It asks the optional
 * action interface for POST parameters and sets an empty method to "post" when some are returned.
 * For that reason setActionInterface must be called before the dialog first starts.
 */
package com.weldeno.moduel.floatview;

import android.app.Activity;
import android.text.TextUtils;

import com.weldeno.http.Params;
import com.weldeno.moduel.web.WebActionInterface;

public class UtilWebDialog extends BaseWebDialog {
	private FloatConfigure.TypeLinkEntry linkEntry;
	private WebActionInterface actionInterface;

	public UtilWebDialog(Activity activity, FloatConfigure.TypeLinkEntry linkEntry) {
		super(activity);
		this.linkEntry = linkEntry;
	}

	public UtilWebDialog(Activity activity, String urlLink) {
		super(activity);
		// A bare URL is wrapped in an entry with only linkUrl set and no method.
		this.linkEntry = new FloatConfigure.TypeLinkEntry();
		this.linkEntry.linkUrl = urlLink;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, including a reshow after hide, so the title bar is shown again each
		// time.
		showTitleView(true);
	}

	@Override
	protected void initLoadUrl() {
		Params postParams = null;
		if (actionInterface != null) {
			postParams = actionInterface.getPostParams();
		}
		// An explicit method on the entry is kept even when POST parameters exist.
		if (postParams != null && TextUtils.isEmpty(linkEntry.method)) {
			linkEntry.method = "post";
		}
		webViewMgr.openUrl(linkEntry, postParams);
		webViewMgr.setActionInterface(actionInterface);
	}

	public void setActionInterface(WebActionInterface actionInterface) {
		this.actionInterface = actionInterface;
	}
}
