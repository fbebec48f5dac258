/*
 * Base for render jobs on a MuPdfCore: execute takes a fresh cookie from the provider and hands it
 * to the subclass's doInBackground. pause and release act on that cookie and do nothing before
 * execute.
 */
package com.pellemex.pdf;

import com.velnovio.proxy.MuPdfCore;

public abstract class AsyncPdfTask<Params, Result> implements RenderJob<Params,Result> {
	private MuPdfCore provider;
	private MuPdfCore.RenderCookie token;

	public AsyncPdfTask(MuPdfCore provider) {
		this.provider = provider;
	}

	@Override
	public void pause() {
		if (null == token) return;
		token.progress();
	}

	@Override
	public void release() {
		if (null == token) return;
		token.abort();
		token = null;
	}


	@Override
	public final Result execute(Params... params) {
		token = provider.newCookie();
		// A cookie value of -1 returns null without calling doInBackground, but the cookie stays
		// set.
		if (token.getValue() == -1) return null;
		return doInBackground(token, params);
	}

	public abstract Result doInBackground(MuPdfCore.RenderCookie token, Params... params);

}
