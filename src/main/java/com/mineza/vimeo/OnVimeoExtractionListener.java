package com.mineza.vimeo;

/**
 * Result of {@link VimeoExtractor#fetchVideoWithURL}.
 */
public interface OnVimeoExtractionListener {

	void onSuccess(VimeoVideo video);

	void onFailure(Throwable throwable);
}
