/*
 * Extends HttpRequest's event listener with upload progress as sent and total counts.
 */
package com.bralaro.sdks.upload;

import com.bralaro.common.http.HttpRequest;

public interface UploadHttpEventListener extends HttpRequest.HttpEventListener
{
	void onUploadPercent(HttpRequest pending, long sent, long total);
}
