/*
 * Builds a URL string from a scheme, host, an already-encoded path and query pairs using Android's
 * Uri.Builder.
 */
package com.obvobex.info.androidtracker.utils

import android.net.Uri

class ApiUtils {
	companion object {
		fun buildUrl(
			scheme: String,
			server: String,
			path: String,
			vararg params: Pair<String, String>
		): String {
			return buildUrl(scheme, server, path, params.toList())
		}

		private fun buildUrl(
			scheme: String,
			server: String,
			path: String,
			params: List<Pair<String, String>>? = null
		): String {
			val uri = Uri.Builder()
				.scheme(scheme)
				.authority(server)
				.appendEncodedPath(path)
			// Each pair is encoded and appended in order; an empty vararg adds no query.
			params?.forEach {
				uri.appendQueryParameter(it.first, it.second)
			}
			return uri.build().toString()
		}
	}
}
